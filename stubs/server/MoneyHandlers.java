package server;

import com.fendabex.android.invest.model.AddBankCardModel;
import com.fendabex.android.invest.model.CreateJXAccountModel;
import com.fendabex.android.invest.model.OpenBankModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.PayAuthInfoModel;
import com.fendabex.android.invest.model.SMSModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.model.ThirdPartyPaymentModel;
import com.fendabex.android.invest.model.WithdrawModel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.State.Customer;
import server.StubServer.Ctx;
import server.StubServer.Fail;

/**
 * Endpoints of the API server stand-in for the bank depository account and money: opening the
 * account, binding and unbinding the card, the pay password and its reset, payment authorisation,
 * the reserved phone, deposit and withdraw, and the depository and payment-authorisation
 * agreements as plain pages. Where the bank would show its own page, the answer carries a plain
 * form (see {@link StubServer#bankPage}); submitting it completes the step.
 */
final class MoneyHandlers {
    private static final double BRANCH_THRESHOLD = 50000;

    private final StubServer server;
    private final State s;

    MoneyHandlers(StubServer server) {
        this.server = server;
        s = server.state;
        server.auth("/api/thirdPartyPayment/createMemberInfo", this::memberInfo);
        server.auth("/api/thirdPartyPayment/createMember", this::createMember);
        server.auth("/api/thirdPartyPayment/depositInfo", this::depositInfo);
        server.auth("/api/thirdPartyPayment/deposit", this::deposit);
        server.auth("/api/depositOrder/detail", this::depositDetail);
        server.auth("/api/thirdpartypayment/withdrawinfo", this::withdrawData);
        server.auth("/api/thirdpartypayment/withdraw", this::withdraw);
        server.auth("/api/thirdpartypayment/bankNumber", this::bankNumber);
        server.auth("/api/jxbPay/sendValidationCode", this::sendCode);
        server.auth("/api/jxbPay/checkVerificationCode", c -> {
            checkCode(c.me(), c.need("verificationCode"));
            return CustomerHandlers.success();
        });
        server.auth("/api/jxbPay/resetMobile", this::resetMobile);
        server.auth("/api/jxbPay/queryaccount", this::queryAccount);
        server.auth("/api/jxbPay/setpassword", c -> page(passwordPage(c, "设置交易密码")));
        server.auth("/api/jxbPay/creatememberpage", this::openAccountPage);
        server.auth("/api/jxbpay/addbankcardpageinfo", this::addCardInfo);
        server.auth("/api/jxbpay/addbankcardpage", this::addCardPage);
        server.auth("/api/jxbPay/addBankCard", this::addCard);
        server.auth("/api/jxbPay/deletebankcardpage", this::deleteCardPage);
        server.auth("/api/jxbPay/paymentauthinfo", this::authInfo);
        server.auth("/api/jxbPay/paymentauth", this::paymentAuth);
        server.auth("/api/jxbpay/updatepaypassword", this::resetPayPassword);
        server.auth("/api/jxbpay/resetpaypassword", this::resetPayPassword);
        server.open("/agreement/depository", c -> StubServer.page("银行存管账户服务协议",
                "出借人的充值、出借、回款与提现资金均存管于本人的银行存管账户。每月前" + s.seed.settings.freeWithdrawCountPerMonth
                        + "笔提现免费，此后每笔提现收取手续费" + State.money(s.seed.settings.withdrawFee) + "元。"));
        server.open("/agreement/payment-auth", c -> StubServer.page("缴费授权协议",
                "出借人授权银行在授权额度与期限内，从其银行存管账户直接扣收转让手续费（成交额的"
                        + State.percent(s.seed.settings.transferFeeRate) + "）与提现手续费（每笔"
                        + State.money(s.seed.settings.withdrawFee) + "元）。"));
    }

    static State.Bank bank(State s, String code) {
        for (State.Bank b : s.seed.banks) {
            if (b.bankCode.equalsIgnoreCase(code)) {
                return b;
            }
        }
        throw new Fail(400, "不支持该银行");
    }

    /**
     * The depository account under the names that the several account models use (copied into
     * each with {@link StubServer#copy}).
     */
    static Map<String, Object> account(State s, Customer cu) {
        Map<String, Object> a = new HashMap<>();
        a.put("paymentMethodId", State.JXB);
        a.put("paymentMethodSystemName", State.JXB_NAME);
        a.put("paymentMethodName", "银行存管");
        a.put("name", "银行存管");
        a.put("isMemberCreated", cu.member);
        a.put("isIdentityVerified", cu.verified);
        a.put("availableBalance", cu.balance);
        a.put("currentBalance", cu.balance);
        a.put("accountName", cu.realName);
        a.put("isCardBound", cu.card != null);
        a.put("isBindCard", cu.card != null);
        a.put("bankCardCount", cu.card == null ? 0 : 1);
        if (cu.card != null) {
            State.Bank b = bank(s, cu.card.bankCode);
            a.put("bankCardId", cu.card.id);
            a.put("bankCardNumber", State.mask(cu.card.number, 4, 4));
            a.put("bankCode", b.bankCode);
            a.put("bankName", b.bankName);
            a.put("openingBank", b.bankName);
            a.put("bankLogoUrl", b.bankLogoUrl);
            a.put("bankMobile", State.mask(cu.card.mobile, 3, 4));
            a.put("bankRealMobile", cu.card.mobile);
            a.put("mobilePhone", cu.card.mobile);
        }
        return a;
    }

    private static SimpleModel.Data page(String html) {
        SimpleModel.Data d = CustomerHandlers.success();
        d.postHtml = html;
        return d;
    }

    private void checkCode(Customer cu, String code) {
        if (!s.takeCode(cu, code)) {
            throw new Fail(400, "验证码错误或已失效");
        }
    }

    private static Customer member(Ctx c) {
        Customer cu = c.me();
        if (!cu.member) {
            throw new Fail(400, "请先开通银行存管账户");
        }
        return cu;
    }

    private static State.Card card(Customer cu) {
        if (cu.card == null) {
            throw new Fail(400, "请先绑定银行卡");
        }
        return cu.card;
    }

    /** The bank asks for the pay password on its pages for payments, deposits, withdrawals and unbinding. */
    static void checkPayPassword(Customer cu, Map<String, String> form) {
        if (cu.payPassword == null) {
            throw new Fail(400, "请先设置交易密码");
        }
        if (!cu.payPassword.equals(form.get("password"))) {
            throw new Fail(400, "交易密码错误");
        }
    }

    private static final String PASSWORD = StubServer.input("交易密码", "password", "password");

    // ---- account, card, password ----
    /** 0 not opened, 1 the bank's account page issued and not yet completed, 2 opened without a pay password, 3 opened. */
    private int accountState(Customer cu) {
        return !cu.member ? (cu.opening ? 1 : 0) : cu.payPassword == null ? 2 : 3;
    }

    private Object queryAccount(Ctx c) {
        Customer cu = c.me();
        SimpleModel.Data d = CustomerHandlers.success(cu);
        d.accountStateId = accountState(cu);
        return d;
    }

    /** Opening the account binds the first card with it. */
    private void bindCard(Customer cu, String bankCode, String number, String mobile) {
        if (!cu.verified) {
            throw new Fail(400, "请先完成实名认证");
        }
        if (number == null || !number.replace(" ", "").matches("\\d{12,19}")) {
            throw new Fail(400, "银行卡号不正确");
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Fail(400, "手机号不正确");
        }
        State.Card card = new State.Card();
        card.id = String.valueOf(s.id());
        card.bankCode = bank(s, bankCode).bankCode;
        card.number = number.replace(" ", "");
        card.mobile = mobile;
        cu.card = card;
        if (!cu.member) {
            // the depository account that the bank opens for this customer, a number of its own
            cu.account = String.format(Locale.US, "621226%013d", s.id());
        }
        cu.member = true;
    }

    /** The form fields of a card: bank, card number, reserved phone. */
    private String cardForm() {
        return StubServer.bankSelect(s) + StubServer.input("银行卡号", "bankCardNumber", "text")
                + StubServer.input("预留手机号", "mobilePhoneNumber", "tel");
    }

    private Object openAccountPage(Ctx c) {
        Customer cu = c.me();
        if (cu.member) {
            throw new Fail(400, "已开通银行存管账户");
        }
        cu.opening = true;
        return page(server.bankPage(c, "开通银行存管账户", c.str("returnUrl"), cardForm(),
                form -> bindCard(cu, form.get("bankCode"), form.get("bankCardNumber"), form.get("mobilePhoneNumber"))));
    }

    private String passwordPage(Ctx c, String title) {
        Customer cu = member(c);
        return server.bankPage(c, title, c.str("returnUrl"),
                PASSWORD + StubServer.input("确认交易密码", "confirm", "password"), form -> {
                    String password = form.get("password");
                    if (password == null || !password.matches("\\d{6}")) {
                        throw new Fail(400, "交易密码须为6位数字");
                    }
                    if (!password.equals(form.get("confirm"))) {
                        throw new Fail(400, "两次输入的密码不一致");
                    }
                    cu.payPassword = password;
                });
    }

    private CreateJXAccountModel.Data memberInfo(Ctx c) {
        Customer cu = c.me();
        CreateJXAccountModel.Data d = CustomerHandlers.status(cu, CreateJXAccountModel.Data.class);
        d.idCardNumber = State.mask(cu.idCard, 4, 4);
        d.realName = State.mask(cu.realName, 0, 1);
        d.isMemberCreated = cu.member;
        d.mobilephone = cu.phone;
        d.agreementUrl = c.base + "/agreement/depository";
        d.paymentMethodId = State.JXB;
        d.paymentMethodSystemName = State.JXB_NAME;
        d.openAccountTips = "开户需本人实名的银行卡及其预留手机号";
        d.availableBanks = new ArrayList<>();
        for (State.Bank b : s.seed.banks) {
            CreateJXAccountModel.Data.AvailableBank m = StubServer.copy(b, CreateJXAccountModel.Data.AvailableBank.class);
            m.bankCodeEnum = "JXB".equals(b.bankCode) ? 2 : 1;
            d.availableBanks.add(m);
        }
        return d;
    }

    /** Opens the account with the card (code sent by jxbPay/sendValidationCode to its phone); the answer's page sets the pay password. */
    private Object createMember(Ctx c) {
        Customer cu = c.me();
        String mobile = c.need("mobilePhoneNumber");
        if (!s.takeCode(mobile, c.need("verificationCode"))) {
            throw new Fail(400, "验证码错误或已失效");
        }
        bindCard(cu, c.need("bankCode"), c.need("bankCardNumber"), mobile);
        CreateJXAccountModel.Data d = memberInfo(c);
        d.setPayPasswordPostHtml = passwordPage(c, "设置交易密码");
        return d;
    }

    private Object addCardInfo(Ctx c) {
        Customer cu = c.me();
        AddBankCardModel.Data d = new AddBankCardModel.Data();
        d.isRealNameSet = cu.verified;
        d.maskedRealName = State.mask(cu.realName, 0, 1);
        d.maskedIdCardNumber = State.mask(cu.idCard, 4, 4);
        d.maskedMobilephone = State.mask(cu.phone, 3, 4);
        return d;
    }

    private Object addCardPage(Ctx c) {
        Customer cu = member(c);
        return page(server.bankPage(c, "绑定银行卡", c.str("returnUrl"), cardForm(),
                form -> bindCard(cu, form.get("bankCode"), form.get("bankCardNumber"), form.get("mobilePhoneNumber"))));
    }

    private Object addCard(Ctx c) {
        Customer cu = member(c);
        String mobile = c.need("mobilePhoneNumber");
        if (!s.takeCode(mobile, c.need("verificationCode"))) {
            throw new Fail(400, "验证码错误或已失效");
        }
        bindCard(cu, c.need("bankCode"), c.need("bankCardNumber"), mobile);
        return CustomerHandlers.success();
    }

    private Object deleteCardPage(Ctx c) {
        Customer cu = member(c);
        State.Card card = card(cu);
        // the app sends the card number of its payment account, as this server shows it (masked)
        String id = c.need("bankCardId");
        if (!card.id.equals(id) && !State.mask(card.number, 4, 4).equals(id)) {
            throw new Fail(404, "银行卡不存在");
        }
        return page(server.bankPage(c, "解绑银行卡 " + State.mask(card.number, 4, 4), c.str("returnUrl"), PASSWORD, form -> {
            checkPayPassword(cu, form);
            cu.card = null;
        }));
    }

    /** Pay password update and reset: the id card number and a code first, then the bank's password page. */
    private Object resetPayPassword(Ctx c) {
        Customer cu = member(c);
        if (!c.need("idCardNumber").equalsIgnoreCase(cu.idCard)) {
            throw new Fail(400, "身份证号不正确");
        }
        checkCode(cu, c.need("verificationCode"));
        return page(passwordPage(c, "重置交易密码"));
    }

    private Object sendCode(Ctx c) {
        String phone = c.need("mobilePhone");
        s.sendCode(phone);
        SMSModel.Data d = new SMSModel.Data();
        d.smsSeq = String.valueOf(s.id());
        d.mobilePhone = phone;
        d.validTime = "60";
        return d;
    }

    /** The card's reserved phone, with a code sent to the new one. */
    private Object resetMobile(Ctx c) {
        State.Card card = card(member(c));
        String mobile = c.need("mobile");
        if (!s.takeCode(mobile, c.need("verificationCode"))) {
            throw new Fail(400, "验证码错误或已失效");
        }
        card.mobile = mobile;
        return CustomerHandlers.success();
    }

    // ---- payment authorisation ----
    static WithdrawModel.JxbAuthResult authResult(State s, Ctx c, Customer cu) {
        WithdrawModel.JxbAuthResult r = new WithdrawModel.JxbAuthResult();
        r.authTypeId = 1;
        r.isAuthed = cu.authAmount > 0;
        r.authAmount = State.money(r.isAuthed ? cu.authAmount : 100000);
        r.authDeadline = r.isAuthed ? cu.authDeadline : LocalDate.now().plusYears(1).format(State.DAY);
        r.authTip = "授权后，转让与提现的手续费在授权额度内由存管账户直接扣收";
        r.authPolicyUrl = c.base + "/agreement/payment-auth";
        return r;
    }

    private Object authInfo(Ctx c) {
        return StubServer.copy(authResult(s, c, c.me()), PayAuthInfoModel.Data.class);
    }

    private Object paymentAuth(Ctx c) {
        Customer cu = member(c);
        double amount = c.number("authAmount");
        String deadline = c.need("authDeadline");
        return page(server.bankPage(c, "缴费授权 " + State.money(amount) + "元，至" + deadline, c.str("returnUrl"), PASSWORD, form -> {
            checkPayPassword(cu, form);
            cu.authAmount = amount;
            cu.authDeadline = deadline;
        }));
    }

    // ---- deposit ----
    private int countThisMonth(Customer cu, String type) {
        int n = 0;
        for (State.Txn t : cu.ledger) {
            LocalDateTime now = LocalDateTime.now();
            n += t.type.equals(type) && t.time.getYear() == now.getYear() && t.time.getMonth() == now.getMonth() ? 1 : 0;
        }
        return n;
    }

    private Object depositInfo(Ctx c) {
        Customer cu = c.me();
        State.Settings set = s.seed.settings;
        ThirdPartyPaymentModel.Data d = StubServer.copy(account(s, cu), ThirdPartyPaymentModel.Data.class);
        d.availableDepositAmount = cu.card == null ? 0 : bank(s, cu.card.bankCode).upperLimitPerTransaction;
        d.payeeName = set.payeeName;
        d.payeeAccount = set.payeeAccount;
        d.payeeBankName = set.payeeBankName;
        d.branchBank = set.branchBank;
        d.placeOfBank = set.placeOfBank;
        // the transfer tab shows the platform's account under the public* names
        d.publicPayeeName = set.payeeName;
        d.publicPayeeAccount = set.payeeAccount;
        d.publicPayeeBankName = set.payeeBankName;
        d.publicBranchBank = set.branchBank;
        d.publicPlaceOfBank = set.placeOfBank;
        d.depositTips = "充值免手续费";
        d.rechargeInstructions = Arrays.asList("快捷充值实时到账", "转账充值请使用本人绑定的银行卡");
        d.depositCountThisMonth = countThisMonth(cu, "充值");
        d.freeDepositCountPerMonth = set.freeDepositCountPerMonth;
        d.availableFreeDepositCount = Math.max(0, d.freeDepositCountPerMonth - d.depositCountThisMonth);
        if (cu.member && cu.payPassword == null) {
            d.setPayPasswordRedirect = passwordPage(c, "设置交易密码");
        }
        d.availableBanks = new ArrayList<>();
        for (State.Bank b : s.seed.banks) {
            d.availableBanks.add(StubServer.copy(b, ThirdPartyPaymentModel.AvailableBank.class));
        }
        return d;
    }

    /** Quick deposit (with the code of jxbPay/sendValidationCode unless the compliance flow is on); the bank's page credits it. */
    private Object deposit(Ctx c) {
        Customer cu = member(c);
        State.Card card = card(cu);
        double amount = State.r2(c.number("depositAmount"));
        State.Bank b = bank(s, card.bankCode);
        if (amount <= 0 || amount > b.upperLimitPerTransaction) {
            throw new Fail(400, "充值金额须大于0且不超过单笔限额" + State.money(b.upperLimitPerTransaction) + "元");
        }
        // with the compliance flow the bank's page takes the pay password in place of the app's SMS code
        if (!s.seed.settings.appVersion.isJxbPayComplianceEnabled) {
            checkCode(cu, c.need("smsCode"));
        }
        State.DepositOrder dep = new State.DepositOrder();
        dep.id = s.id();
        dep.number = s.number("D");
        dep.owner = cu;
        dep.amount = amount;
        s.deposits.put(dep.id, dep);
        SimpleModel.Data d = CustomerHandlers.success();
        d.depositOrderId = dep.id;
        d.depositOrderNumber = dep.number;
        d.depositRedirectHtml = server.bankPage(c, "充值 " + State.money(amount) + "元", c.str("returnUrl"), PASSWORD, form -> {
            checkPayPassword(cu, form);
            s.book(cu, amount, "充值", "快捷充值 " + dep.number, null);
            dep.statusId = 3;
        });
        return d;
    }

    private Object depositDetail(Ctx c) {
        State.DepositOrder dep = s.deposits.get(c.integer("depositOrderId", 0));
        if (dep == null || dep.owner != c.me()) {
            throw new Fail(404, "充值订单不存在");
        }
        OrderDetailModel m = new OrderDetailModel();
        m.id = dep.id;
        m.orderNumber = dep.number;
        m.orderTotal = dep.amount;
        m.originalOrderTotal = dep.amount;
        m.orderStatusId = dep.statusId;
        m.orderStatus = dep.statusId == 3 ? "充值成功" : "处理中";
        m.investStatusId = dep.statusId == 3 ? 4 : 1;
        m.investStatusText = m.orderStatus;
        m.createdOn = State.time(dep.created);
        m.paymentMethodId = State.JXB;
        m.paymentMethodSystemName = State.JXB_NAME;
        m.customerGuid = dep.owner.guid;
        return m;
    }

    // ---- withdraw ----
    private WithdrawModel.Data withdrawData(Ctx c) {
        Customer cu = c.me();
        State.Settings set = s.seed.settings;
        WithdrawModel.Data d = StubServer.copy(account(s, cu), WithdrawModel.Data.class);
        d.jxbAuthResult = authResult(s, c, cu);
        d.withdrawCountThisMonth = countThisMonth(cu, "提现");
        d.freeWithdrawCountPerMonth = set.freeWithdrawCountPerMonth;
        d.availableFreeWithdrawCount = Math.max(0, set.freeWithdrawCountPerMonth - d.withdrawCountThisMonth);
        d.withdrawFee = d.availableFreeWithdrawCount > 0 ? 0 : set.withdrawFee;
        d.availableWithdrawBalance = Math.max(0, State.r2(cu.balance - d.withdrawFee));
        d.withdrawStatusText = d.availableFreeWithdrawCount > 0 ? null : "本月免费提现次数已用完，每笔收取手续费" + State.money(set.withdrawFee) + "元";
        d.withdrawTips = "本月还可免费提现" + d.availableFreeWithdrawCount + "次";
        d.availableWithdrawNumberToday = 5;
        d.isUsePBCChannel = true;
        d.bankWithdrawThreshold = State.money(BRANCH_THRESHOLD);
        if (cu.card != null) {
            d.branchBank = cu.card.branchName;
            d.bankNumber = cu.card.branchNumber;
            d.isHasBankNumber = cu.card.branchNumber != null;
        }
        if (cu.member && cu.payPassword == null) {
            d.setPayPasswordRedirect = passwordPage(c, "设置交易密码");
        }
        return d;
    }

    /** The bank's page takes the money off the balance (with the fee once the free withdrawals are used up). */
    private Object withdraw(Ctx c) {
        Customer cu = member(c);
        State.Card card = card(cu);
        WithdrawModel.Data d = withdrawData(c);
        double amount = State.r2(c.number("withdrawAmount"));
        double fee = d.withdrawFee;
        if (amount <= 0 || amount > d.availableWithdrawBalance) {
            throw new Fail(400, "提现金额须大于0且不超过可提现金额" + State.money(d.availableWithdrawBalance) + "元");
        }
        if (amount > BRANCH_THRESHOLD && c.str("bankNumber") == null && card.branchNumber == null) {
            throw new Fail(400, "大额提现请选择开户行");
        }
        if (c.str("bankNumber") != null) {
            card.branchNumber = c.str("bankNumber");
            card.branchName = c.str("bankBranchName");
        }
        d.withdrawRedirectHtml = server.bankPage(c, "提现 " + State.money(amount) + "元" + (fee > 0 ? "，手续费" + State.money(fee) + "元" : ""),
                c.str("returnUrl"), PASSWORD, form -> {
                    checkPayPassword(cu, form);
                    if (cu.balance < amount + fee) {
                        throw new Fail(400, "存管余额不足");
                    }
                    s.book(cu, -amount, "提现", "提现到" + State.mask(card.number, 4, 4), null);
                    if (fee > 0) {
                        s.book(cu, -fee, "提现手续费", "提现手续费", null);
                    }
                });
        return d;
    }

    /** Branches of the bound card's bank, filtered by keyWord. */
    private Object bankNumber(Ctx c) {
        State.Card card = card(member(c));
        String keyWord = c.str("keyWord");
        List<OpenBankModel.OpenBankDetailModel> list = new ArrayList<>();
        for (OpenBankModel.OpenBankDetailModel b : bank(s, card.bankCode).branches) {
            if (keyWord == null || b.branchName.contains(keyWord) || b.address.contains(keyWord)) {
                list.add(b);
            }
        }
        OpenBankModel.Data d = new OpenBankModel.Data();
        d.bankNumberList = StubServer.page(c, d, list);
        return d;
    }
}
