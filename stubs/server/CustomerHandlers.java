package server;

import com.fendabex.android.invest.model.BulletinsModel;
import com.fendabex.android.invest.model.CheckLogin;
import com.fendabex.android.invest.model.CustomerPopProcess;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.LoginModel;
import com.fendabex.android.invest.model.MemberProductsModel;
import com.fendabex.android.invest.model.MyCenterModel;
import com.fendabex.android.invest.model.PointRecordModel;
import com.fendabex.android.invest.model.RedeemModel;
import com.fendabex.android.invest.model.RedemptionDetModel;
import com.fendabex.android.invest.model.ReminderModel;
import com.fendabex.android.invest.model.SevenMoorModel;
import com.fendabex.android.invest.model.ShareDetailModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.model.SslModel;
import com.fendabex.android.invest.model.SysMsgModel;
import com.fendabex.android.invest.model.UserInfoModel;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import server.State.Customer;
import server.StubServer.Ctx;
import server.StubServer.Fail;

/**
 * Endpoints of the API server stand-in for the customer: sign-up and login (by validation code or
 * password, or WeChat), profile and settings, phone change, avatar, points and member products,
 * bulletins and messages, reminders, share details, client logs and the splash profile check.
 */
final class CustomerHandlers {
    private final State s;

    CustomerHandlers(StubServer server) {
        s = server.state;
        server.open("/api/customer/isregistered", this::isRegistered);
        server.open("/api/customer/sendvalidationcode", this::sendCode);
        server.open("/api/customer/sendvalidationcodeupdatemobile", this::sendCode);
        server.open("/api/customer/register", this::register);
        server.open("/api/customer/login", this::login);
        server.open("/api/customer/usernamePwdCheck", this::passwordCheck);
        server.open("/api/customer/resetPassword", this::resetPassword);
        server.open("/api/customer/verifyvalidationcode", this::verifyCode);
        server.auth("/api/customer/logout", c -> {
            s.sessions.remove(c.token);
            return null;
        });
        server.auth("/api/customer/profile", c -> status(c.me()));
        server.auth("/api/customer/home", this::home);
        server.auth("/api/customer/setup", this::setup);
        server.auth("/api/customer/verifyIdentity", this::verifyIdentity);
        server.auth("/api/customer/setupnewmobilephonenumber", this::newPhone);
        server.auth("/api/customer/bindjpushregistrationid", c -> {
            c.me().pushId = c.need("registrationId");
            return null;
        });
        server.auth("/api/customer/customerPopProcess", this::popProcess);
        server.auth("/api/customer/improfile", this::imProfile);
        server.auth("/api/customer/changephotourl", this::changePhoto);
        server.open("/api/wechat/login", this::weChatLogin);
        server.auth("/api/wechat/bindmobile", this::weChatBind);
        server.auth("/api/weChat/unbindMobile", c -> {
            c.me().weChat = null;
            return success();
        });
        server.open("/api/secure/profile", c -> {
            SslModel.Data d = new SslModel.Data();
            d.enabledMutualAuthentication = s.seed.settings.enabledMutualAuthentication;
            return d;
        });
        server.auth("/api/member/product/list", this::memberProducts);
        server.auth("/api/member/product/details", c -> memberProduct(product(c.integer("id", 0))));
        server.auth("/api/member/product/redeem", this::redeem);
        server.auth("/api/memeber/pointsTransaction", this::points);
        server.auth("/api/member/pointsTransaction/details", this::pointsDetails);
        server.open("/api/bulletin/list", this::bulletins);
        server.open("/api/bulletin/details", this::bulletin);
        server.open("/h5/bulletin", c -> {
            BulletinsModel.Bulletin b = bulletin(c);
            return StubServer.page(b.subject, b.body);
        });
        server.auth("/api/reminder/unread", this::unread);
        server.auth("/api/reminder/markAllAsRead", this::markAllAsRead);
        server.open("/api/share/details", this::share);
        server.open("/api/log/create", c -> {
            s.logs.add(c.str("logLevelId") + " " + c.str("shortMessage") + "\n" + c.str("fullMessage"));
            System.out.println("[stub-server] client log #" + s.logs.size() + " level " + c.str("logLevelId") + ": " + c.str("shortMessage"));
            return null;
        });
    }

    // ---- sign-up and login ----
    private static String phone(Ctx c) {
        String phone = c.str("mobilephone");
        return phone != null ? phone : c.need("mobile");
    }

    private Customer registered(String phone) {
        Customer cu = s.customers.get(phone);
        if (cu == null) {
            throw new Fail(400, "该手机号尚未注册");
        }
        return cu;
    }

    /** The app puts four random digits before a password it sends; a password sent plainly is taken too. */
    private static String password(String sent) {
        return sent == null || sent.length() <= 4 || !sent.substring(0, 4).matches("\\d{4}") ? sent : sent.substring(4);
    }

    private static boolean passwordMatches(Customer cu, String sent) {
        return cu.password != null && sent != null && (cu.password.equals(sent) || cu.password.equals(password(sent)));
    }

    private Object isRegistered(Ctx c) {
        String phone = c.need("mobilephone");
        Customer cu = s.customers.get(phone);
        CheckLogin.Data d = new CheckLogin.Data();
        d.isRegistered = cu != null;
        d.needUserNamePwdCheck = cu == null || cu.password != null;
        d.customProperties = new CheckLogin.CustomProperty();
        // the password check sends its own code; sign-up and login by code use this one
        if (c.bool("needToSendValidationCode") && !(d.isRegistered && d.needUserNamePwdCheck)) {
            s.sendCode(phone);
        }
        return d;
    }

    private Object sendCode(Ctx c) {
        s.sendCode(c.need("mobilephone"));
        return null;
    }

    private void checkCode(String phone, String code) {
        if (!s.takeCode(phone, code)) {
            throw new Fail(400, "验证码错误或已失效");
        }
    }

    private Object register(Ctx c) {
        String phone = c.need("mobilephone");
        if (s.customers.containsKey(phone)) {
            throw new Fail(400, "该手机号已注册");
        }
        checkCode(phone, c.need("validationCode"));
        Customer cu = s.register(phone, c.str("password"));
        if (c.str("weChatUserInfo") != null) {
            bindWeChat(cu, c.str("weChatUserInfo"));
        }
        return loginData(cu, 1);
    }

    /** loginResult 1 logged in; 9 the phone is bound to another WeChat (still logged in, so it can unbind). */
    private Object login(Ctx c) {
        String phone = c.need("mobilephone");
        Customer cu = registered(phone);
        if (c.str("password") != null) {
            if (!passwordMatches(cu, c.str("password"))) {
                throw new Fail(400, "手机号或密码错误");
            }
        } else {
            checkCode(phone, c.need("validationcode"));
        }
        String weChat = c.str("weChatUserInfo");
        if (weChat != null && cu.weChat != null && !cu.weChat.equals(weChat)) {
            return loginData(cu, 9);
        }
        if (weChat != null) {
            bindWeChat(cu, weChat);
        }
        return loginData(cu, 1);
    }

    private LoginModel.Data loginData(Customer cu, int result) {
        LoginModel.Data d = status(cu, LoginModel.Data.class);
        d.loginResult = result;
        d.customerGuid = cu.guid;
        d.mobilephone = cu.phone;
        d.token = s.login(cu);
        return d;
    }

    private Object passwordCheck(Ctx c) {
        Customer cu = s.customers.get(phone(c));
        SimpleModel.Data d = new SimpleModel.Data();
        d.isSuccess = cu != null && passwordMatches(cu, c.str("password"));
        d.success = d.isSuccess;
        d.messages = d.isSuccess ? "验证通过" : "手机号或密码错误";
        // the second factor: the code the app's verify dialog asks for
        if (d.isSuccess) {
            s.sendCode(cu.phone);
        }
        return d;
    }

    private Object verifyCode(Ctx c) {
        String phone = c.need("mobilephone");
        checkCode(phone, c.need("validationcode"));
        s.verifiedPhones.add(phone);
        return success();
    }

    /** Needs the phone checked by verifyvalidationcode first. */
    private Object resetPassword(Ctx c) {
        String phone = phone(c);
        Customer cu = registered(phone);
        if (!s.verifiedPhones.remove(phone)) {
            throw new Fail(400, "请先验证手机号");
        }
        cu.password = password(c.need("NewPassword"));
        return success();
    }

    /** Needs the old phone checked by verifyvalidationcode first, and a code sent to the new one. */
    private Object newPhone(Ctx c) {
        Customer cu = c.me();
        String phone = c.need("mobilephone");
        if (s.customers.containsKey(phone)) {
            throw new Fail(400, "该手机号已注册");
        }
        if (!s.verifiedPhones.contains(cu.phone)) {
            throw new Fail(400, "请先验证原手机号");
        }
        checkCode(phone, c.need("validationcode"));
        s.verifiedPhones.remove(cu.phone);
        s.customers.remove(cu.phone);
        cu.phone = phone;
        s.customers.put(phone, cu);
        return success();
    }

    static SimpleModel.Data success() {
        return success(null);
    }

    /** A success answer; with a customer, it carries the customer's status too. */
    static SimpleModel.Data success(Customer cu) {
        SimpleModel.Data d = cu == null ? new SimpleModel.Data() : status(cu, SimpleModel.Data.class);
        d.isSuccess = true;
        d.success = true;
        return d;
    }

    // ---- WeChat: the identity is the weChatUserInfo string that the WeChat stand-in hands back ----
    private void bindWeChat(Customer cu, String weChat) {
        for (Customer other : s.customers.values()) {
            if (weChat.equals(other.weChat)) {
                other.weChat = null;
            }
        }
        cu.weChat = weChat;
    }

    /** loginResult 1 logged in, 8 this WeChat is bound to no phone yet (the app asks for one). */
    private Object weChatLogin(Ctx c) {
        String weChat = c.need("weChatUserInfo");
        for (Customer cu : s.customers.values()) {
            if (weChat.equals(cu.weChat)) {
                return loginData(cu, 1);
            }
        }
        LoginModel.Data d = new LoginModel.Data();
        d.loginResult = 8;
        return d;
    }

    private Object weChatBind(Ctx c) {
        bindWeChat(c.me(), c.need("weChatUserInfo"));
        return success();
    }

    // ---- profile ----
    /** Identity verified (the risk assessment, a web page of the platform, counts as done with it) and depository account opened. */
    static CustomerStatusModel.Data status(Customer cu) {
        CustomerStatusModel.Data d = new CustomerStatusModel.Data();
        d.isIdentityVerified = cu.verified;
        d.isAssessmented = cu.verified;
        d.isJxbPayMemberCreated = cu.member;
        return d;
    }

    /** The status flags in a new object of another model that carries them. */
    static <T> T status(Customer cu, Class<T> to) {
        return StubServer.copy(status(cu), to);
    }

    private Object home(Ctx c) {
        Customer cu = c.me();
        State.Summary sum = s.summary(cu);
        MyCenterModel.Data d = status(cu, MyCenterModel.Data.class);
        d.avatarUrl = cu.avatarUrl;
        d.customerLevelId = s.level(cu);
        d.currentMemberLevelName = "V" + d.customerLevelId;
        d.nickName = State.mask(cu.phone, 3, 4);
        d.assessmentsStr = cu.verified ? "稳健型" : "未评测";
        d.unPaidOrderCount = sum.unpaidOrders;
        d.availableDiscountVoucherCount = ShopHandlers.usableVouchers(cu, 0).size();
        d.dividendProfit = State.money(sum.interestReceived);
        d.totalProfit = State.money(sum.interestReceived);
        d.inTransferCount = AccountHandlers.transfersOf(s, cu, 1).size();
        d.transactionCount = cu.ledger.size();
        d.availableBalance = cu.balance;
        d.totalUnDividendAmount = State.r2(sum.principalToCome);
        d.currentMemberPoints = State.points(cu);
        d.investmentCount = sum.paidOrders;
        d.investmentAmount = State.r2(sum.invested);
        d.totalAssets = State.money(cu.balance + sum.principalToCome);
        d.inviteCode = cu.inviteCode;
        d.paymentAccounts = Collections.singletonList(StubServer.copy(MoneyHandlers.account(s, cu), MyCenterModel.PaymentAccount.class));
        return d;
    }

    private Object setup(Ctx c) {
        Customer cu = c.me();
        UserInfoModel.Data d = status(cu, UserInfoModel.Data.class);
        d.avatarUrl = cu.avatarUrl;
        d.userName = cu.verified ? State.mask(cu.realName, 0, 1) : State.mask(cu.phone, 3, 4);
        d.mobilephone = State.mask(cu.phone, 3, 4);
        d.mobilephoneNumber = cu.phone;
        d.isAllowModifyJxbPayMobile = cu.member;
        d.isAllowUpdatePayPassword = cu.payPassword != null;
        d.idCardNumber = State.mask(cu.idCard, 4, 4);
        d.isBindWeChat = cu.weChat != null;
        UserInfoModel.PaymentAccount a = StubServer.copy(MoneyHandlers.account(s, cu), UserInfoModel.PaymentAccount.class);
        // the customer's own depository account, and the limits of the card's bank
        a.payeeAccount = cu.account;
        if (cu.card != null) {
            State.Bank b = MoneyHandlers.bank(s, cu.card.bankCode);
            a.depositTips = String.format(Locale.US, "单笔限额%.2f元，单日限额%.2f元", b.upperLimitPerTransaction, b.upperLimitPerDay);
        }
        d.paymentAccounts = Collections.singletonList(a);
        return d;
    }

    private Object verifyIdentity(Ctx c) {
        Customer cu = c.me();
        String id = c.need("idCardNumber").toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            throw new Fail(400, "身份证号格式不正确");
        }
        cu.idCard = id;
        cu.realName = c.need("realName");
        cu.verified = true;
        return success(cu);
    }

    /** The next step after customerPopProcessId that still applies: 1 verify identity, 2 open the depository account; none gives no data. */
    private Object popProcess(Ctx c) {
        Customer cu = c.me();
        int after = c.integer("customerPopProcessId", 0);
        CustomerPopProcess.Data d = new CustomerPopProcess.Data();
        if (after < 1 && !cu.verified) {
            d.customerPopProcessId = 1;
            d.title = "实名认证";
            d.content = "投资前请先完成实名认证。";
        } else if (after < 2 && !cu.member) {
            d.customerPopProcessId = 2;
            d.title = "开通银行存管";
            d.content = "投资资金由银行存管，请先开通存管账户。";
        } else {
            return null;
        }
        return d;
    }

    private Object imProfile(Ctx c) {
        Customer cu = c.me();
        SevenMoorModel.Data d = new SevenMoorModel.Data();
        d.tokenId = cu.guid;
        d.name = State.mask(cu.phone, 3, 4);
        d.avatarUrl = cu.avatarUrl;
        d.customField = new SevenMoorModel.CustomField();
        d.customField.AvailableBalance = State.money(cu.balance);
        d.customField.MobilePhone = cu.phone;
        d.customField.Level = "V" + s.level(cu);
        d.customField.AvailableVoucherCount = String.valueOf(ShopHandlers.usableVouchers(cu, 0).size());
        return d;
    }

    /** The avatar upload (multipart, the picture in any file field): kept in memory and served under /files/. */
    private Object changePhoto(Ctx c) {
        Customer cu = c.me();
        if (c.files.isEmpty()) {
            throw new Fail(400, "没有收到图片");
        }
        String field = c.files.keySet().iterator().next();
        String name = UUID.randomUUID().toString().replace("-", "") + (c.fileNames.get(field).toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        s.files.put(name, c.files.get(field));
        cu.avatarUrl = c.base + "/files/" + name;
        SimpleModel.Data d = success();
        d.photourl = cu.avatarUrl;
        return d;
    }

    // ---- points and member products ----
    private State.MemberProduct product(int id) {
        for (State.MemberProduct p : s.seed.memberProducts) {
            if (p.id == id) {
                return p;
            }
        }
        throw new Fail(404, "商品不存在");
    }

    private static MemberProductsModel.MemberProduct memberProduct(State.MemberProduct p) {
        MemberProductsModel.MemberProduct m = StubServer.copy(p, MemberProductsModel.MemberProduct.class);
        m.originalRequiredPoints = p.requiredPoints;
        m.memberProductStateId = p.stock > 0 ? 0 : 1;
        return m;
    }

    private Object memberProducts(Ctx c) {
        MemberProductsModel.Data d = new MemberProductsModel.Data();
        d.currentPoints = State.points(c.me());
        d.memberProducts = StubServer.page(c, d, s.seed.memberProducts, CustomerHandlers::memberProduct);
        return d;
    }

    private Object redeem(Ctx c) {
        Customer cu = c.me();
        State.MemberProduct p = product(c.integer("id", 0));
        int quantity = Math.max(1, c.integer("quantity", 1));
        if (p.stock < quantity) {
            throw new Fail(400, "库存不足");
        }
        if (State.points(cu) < p.requiredPoints * quantity) {
            throw new Fail(400, "积分不足");
        }
        p.stock -= quantity;
        State.Redemption r = new State.Redemption();
        r.id = s.id();
        r.number = s.number("R");
        r.code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        r.product = p;
        r.quantity = quantity;
        r.points = p.requiredPoints * quantity;
        r.time = LocalDateTime.now();
        s.addPoints(cu, -r.points, "兑换 " + p.name, "积分商城", r);
        return redemption(cu, r);
    }

    private static RedeemModel.Data redemption(Customer cu, State.Redemption r) {
        RedeemModel.Data d = new RedeemModel.Data();
        d.id = r.id;
        d.totalRedeemedPoints = r.points;
        d.orderNumber = r.number;
        d.memberProduct = memberProduct(r.product);
        d.message = "兑换成功";
        d.redemptionCode = r.code;
        d.customerGuid = cu.guid;
        d.createdOn = State.time(r.time);
        d.updatedOn = d.createdOn;
        return d;
    }

    /** transactionTypeId -1 all, 1 used, 2 gained; grouped by month, newest first. */
    private Object points(Ctx c) {
        Customer cu = c.me();
        int type = c.integer("transactionTypeId", -1);
        PointRecordModel.Data d = new PointRecordModel.Data();
        d.currentPoints = State.points(cu);
        d.currentLevelId = s.level(cu);
        d.currentLevelNumber = d.currentLevelId;
        Map<String, PointRecordModel.TransMonthly> months = new LinkedHashMap<>();
        for (State.Points p : cu.points) {
            int pType = p.points < 0 ? 1 : 2;
            if (type != -1 && type != pType) {
                continue;
            }
            String month = p.time.getYear() + "-" + String.format("%02d", p.time.getMonthValue());
            PointRecordModel.TransMonthly m = months.get(month);
            if (m == null) {
                m = new PointRecordModel.TransMonthly();
                m.monthStr = month;
                m.transList = new ArrayList<>();
                months.put(month, m);
            }
            if (pType == 1) {
                m.monthlyUsedPoints -= p.points;
            } else {
                m.monthlyGainPoints += p.points;
            }
            PointRecordModel.Trans t = new PointRecordModel.Trans();
            t.id = p.id;
            t.transMemo = p.memo;
            t.points = Math.abs(p.points);
            t.type = pType;
            t.addTime = State.text(p.time);
            m.transList.add(t);
        }
        d.transMonthlyList = new ArrayList<>(months.values());
        return d;
    }

    private Object pointsDetails(Ctx c) {
        Customer cu = c.me();
        int id = c.integer("id", 0);
        for (State.Points p : cu.points) {
            if (p.id == id) {
                RedemptionDetModel.Data d = new RedemptionDetModel.Data();
                d.pointsTransaction = new RedemptionDetModel.PointsTransaction();
                d.pointsTransaction.id = p.id;
                d.pointsTransaction.source = p.source;
                d.pointsTransaction.points = Math.abs(p.points);
                d.pointsTransaction.memo = p.memo;
                d.pointsTransaction.transactionTypeId = p.points < 0 ? 1 : 2;
                d.pointsTransaction.createTime = State.text(p.time);
                d.rewardOrder = p.redemption == null ? null : redemption(cu, p.redemption);
                return d;
            }
        }
        throw new Fail(404, "积分记录不存在");
    }

    // ---- bulletins, messages, reminders ----
    private List<State.Bulletin> newestBulletins() {
        List<State.Bulletin> list = new ArrayList<>(s.seed.bulletins);
        list.sort((a, b) -> a.daysAgo - b.daysAgo);
        return list;
    }

    private static BulletinsModel.Bulletin bulletin(State.Bulletin b, Customer cu) {
        BulletinsModel.Bulletin m = StubServer.copy(b, BulletinsModel.Bulletin.class);
        m.published = true;
        m.createdOn = State.daysAgo(b.daysAgo);
        m.updatedOn = m.createdOn;
        m.isRead = cu != null && cu.readBulletins.contains(b.id);
        return m;
    }

    static List<State.Message> newestMessages(State s) {
        List<State.Message> list = new ArrayList<>(s.seed.messages);
        list.sort((a, b) -> a.daysAgo - b.daysAgo);
        return list;
    }

    static SysMsgModel.Message message(State.Message m, Customer cu) {
        SysMsgModel.Message d = StubServer.copy(m, SysMsgModel.Message.class);
        d.createdOn = State.daysAgo(m.daysAgo);
        d.isRead = cu.readMessages.contains(m.id);
        return d;
    }

    private Object bulletins(Ctx c) {
        BulletinsModel.Data d = new BulletinsModel.Data();
        d.bulletins = StubServer.page(c, d, newestBulletins(), b -> bulletin(b, c.customer));
        List<State.Message> messages = newestMessages(s);
        if (c.customer != null && !messages.isEmpty()) {
            d.latestMessage = message(messages.get(0), c.customer);
        }
        return d;
    }

    private BulletinsModel.Bulletin bulletin(Ctx c) {
        int id = c.integer("id", 0);
        for (State.Bulletin b : s.seed.bulletins) {
            if (b.id == id) {
                if (c.customer != null) {
                    c.customer.readBulletins.add(id);
                }
                return bulletin(b, c.customer);
            }
        }
        throw new Fail(404, "公告不存在");
    }

    private Object unread(Ctx c) {
        Customer cu = c.me();
        ReminderModel.Data d = new ReminderModel.Data();
        d.bulletin = new ReminderModel.Bulletin();
        for (State.Bulletin b : s.seed.bulletins) {
            d.bulletin.unreadCount += cu.readBulletins.contains(b.id) ? 0 : 1;
        }
        d.bulletin.showReminder = d.bulletin.unreadCount > 0;
        d.message = new ReminderModel.Message();
        for (State.Message m : s.seed.messages) {
            d.message.unreadCount += cu.readMessages.contains(m.id) ? 0 : 1;
        }
        d.message.showReminder = d.message.unreadCount > 0;
        return d;
    }

    private Object markAllAsRead(Ctx c) {
        Customer cu = c.me();
        for (State.Bulletin b : s.seed.bulletins) {
            cu.readBulletins.add(b.id);
        }
        for (State.Message m : s.seed.messages) {
            cu.readMessages.add(m.id);
        }
        return success();
    }

    /** Built from the project named by objectId. */
    private Object share(Ctx c) {
        State.Project p = s.project(c.integer("objectId", c.integer("projectId", 0)));
        ShareDetailModel.Data d = new ShareDetailModel.Data();
        d.shareRedirectUrl = s.seed.settings.webBaseUrl + "/project/" + p.id;
        d.shareTitle = p.name;
        d.shareContent = "预期年化最高" + State.percent(State.maxRate(p)) + "，" + p.description;
        d.shareImageUrl = p.imageUrl;
        return d;
    }
}
