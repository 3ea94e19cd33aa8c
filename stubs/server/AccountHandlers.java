/*
 * Binds each account, repayment, voucher, message, document and transfer path to a handler, most
 * through server.auth and a few through server.open, and every handler reads or changes the shared
 * State taken from the server. Repayment figures come from State.schedule of each paid order: dues
 * sorts them by date for the calendar and month lists, while remaining and receivedPerShare sum
 * the unpaid and paid parts per held share. createTransfer adds a Transfer after the count and the
 * ±10% price checks pass; cancelTransfer sets status 3 only while nothing is reserved. The
 * contract and agreement lines are written by pdf into a one-page PDF.
 */
package server;

import com.fendabex.android.invest.model.AssetDetailModel;
import com.fendabex.android.invest.model.BalanceRecordModel;
import com.fendabex.android.invest.model.CalendarDetModel;
import com.fendabex.android.invest.model.CouponsModel;
import com.fendabex.android.invest.model.FixedAssetsModel;
import com.fendabex.android.invest.model.FloatInvestmentModel;
import com.fendabex.android.invest.model.GearDetModel;
import com.fendabex.android.invest.model.InvestEarnModel;
import com.fendabex.android.invest.model.InvestPrjDetModel;
import com.fendabex.android.invest.model.InvestProjectsModel;
import com.fendabex.android.invest.model.OrderRepaymentDetailModel;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.model.ProjectRepaymentModel;
import com.fendabex.android.invest.model.RepaymentListNewModel;
import com.fendabex.android.invest.model.RepaymentModel;
import com.fendabex.android.invest.model.SubmitTransferModel;
import com.fendabex.android.invest.model.SysMsgModel;
import com.fendabex.android.invest.model.TransactionsModel;
import com.fendabex.android.invest.model.TransferApplyDataModel;
import com.fendabex.android.invest.model.TransferApplyModel;
import com.fendabex.android.invest.model.TransferAppliesModel;
import com.fendabex.android.invest.model.TransferDetModel;
import com.fendabex.android.invest.model.TransferRateModel;
import com.fendabex.android.invest.model.TransferableProductsModel;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.State.Customer;
import server.State.Order;
import server.State.Product;
import server.State.Project;
import server.State.Repay;
import server.State.Transfer;
import server.State.Txn;
import server.StubServer.Ctx;
import server.StubServer.Fail;

/**
 * Endpoints of the API server stand-in for the customer's records: assets and profit, the
 * depository ledger by month, investments and their repayment plans (computed from each order's
 * amount, rate and term), vouchers, messages, the order contract as a small PDF, and transfers
 * of held shares (create, list, details, buyers, cancel; buying goes through the checkout), and the
 * project and transfer agreements as small PDFs.
 */
final class AccountHandlers {
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final State s;

    AccountHandlers(StubServer server) {
        s = server.state;
        server.auth("/api/account/totalassetdetails", this::assets);
        server.auth("/api/account/investprofitdetails", this::profit);
        server.auth("/api/account/getCustomerFloatInvestment", this::floatInvestment);
        server.auth("/api/account/investmentProjectList", this::investments);
        server.auth("/api/account/transactionList", this::transactions);
        server.auth("/api/account/jxbTransaction", this::balanceRecords);
        server.auth("/api/customer/getCustomerBalanceDetail", this::fixedAssets);
        server.auth("/api/account/repaymentCalendar", this::calendar);
        server.auth("/api/account/repaymentList", this::repaymentList);
        server.auth("/api/account/repaymentlistnew", this::repaymentListNew);
        server.auth("/api/account/projectrepaymentlist", this::projectRepayments);
        server.auth("/api/account/orderrepaymentdetails", this::orderRepayments);
        server.auth("/api/account/voucherList", this::vouchers);
        server.auth("/api/account/messageList", this::messages);
        server.auth("/api/account/downloadContract", this::contract);
        server.open("/agreement/project", this::projectAgreement);
        server.open("/agreement/transfer", this::transferAgreement);
        server.auth("/api/investment/transferableproductlist", this::transferable);
        server.auth("/api/project/investManagementProjectDetails", this::managedProject);
        server.auth("/api/project/investManagementProductDetails", this::managedProduct);
        server.auth("/api/project/productTransferRateByCustomeize", this::transferRate);
        server.auth("/api/transfer/createTransferApplyInfo", this::transferInfo);
        server.auth("/api/transfer/createTransferApply", this::createTransfer);
        server.open("/api/transfer/transferApplies", this::transferApplies);
        server.auth("/api/transfer/myTransferApplies", c ->
                transferList(c, transfersOf(s, c.me(), c.str("state") == null ? 0 : Math.max(1, c.integer("state", 0)))));
        server.open("/api/transfer/transferApply/details", c -> transferData(c, transfer(c), false));
        server.auth("/api/transfer/cancelTransferApply", this::cancelTransfer);
        server.auth("/api/transfer/orders", this::transferOrders);
        server.open("/api/project/transferMarketProjectDetails", this::marketDetails);
    }

    /** The four amounts of the several InvestAndRepaymentAmountInfo classes, for the given orders. */
    static <T> T amounts(List<Order> orders, Class<T> type) {
        State.Summary sum = State.summary(orders);
        Map<String, Double> m = new LinkedHashMap<>();
        m.put("totalInvestAmount", State.r2(sum.invested));
        m.put("totalRealPayAmount", State.r2(sum.realPaid));
        m.put("totalWaitRepaymentAmount", State.r2(sum.toCome));
        m.put("totalAlreadyRepaymentAmount", State.r2(sum.received));
        return StubServer.copy(m, type);
    }

    private List<Order> paidOrders(Customer cu, Project p) {
        List<Order> list = new ArrayList<>();
        for (Order o : s.paidOrdersOf(cu)) {
            if (p == null || o.product.project == p) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- assets and profit ----

    /** Paid orders of projects still raising: money floating until the project closes. */
    private List<Order> floating(Customer cu) {
        List<Order> list = new ArrayList<>();
        for (Order o : s.paidOrdersOf(cu)) {
            if (State.status(o.product.project) == 40) {
                list.add(o);
            }
        }
        return list;
    }

    private Object assets(Ctx c) {
        Customer cu = c.me();
        State.Summary sum = s.summary(cu);
        AssetDetailModel.Data d = new AssetDetailModel.Data();
        d.totalAssets = State.money(cu.balance + sum.principalToCome);
        d.freezingAmount = State.money(0);
        d.totalFloatAmount = State.money(State.summary(floating(cu)).realPaid);
        d.floatWarnContent = "募集期内的投资款由银行存管";
        d.totalUnDividendAmountVailid = sum.principalToCome > 0;
        d.totalUnDividendAmount = d.totalUnDividendAmountVailid ? State.money(sum.toCome) : null;
        AssetDetailModel.PaymentAccount a = new AssetDetailModel.PaymentAccount();
        a.id = 1;
        a.systemName = State.JXB_NAME;
        a.isMemberCreated = cu.member;
        a.isIdentityVerified = cu.verified;
        a.availableBalance = cu.balance;
        a.availableBalanceName = "存管账户可用余额";
        a.availableBalanceText = State.money(cu.balance);
        d.paymentAccounts = Collections.singletonList(a);
        return d;
    }

    private static double ledgerSum(Customer cu, String type) {
        double sum = 0;
        for (Txn t : cu.ledger) {
            sum += t.type.equals(type) ? Math.abs(t.amount) : 0;
        }
        return sum;
    }

    private Object profit(Ctx c) {
        Customer cu = c.me();
        State.Summary sum = s.summary(cu);
        InvestEarnModel.Data d = new InvestEarnModel.Data();
        d.totalInvestAmount = State.money(sum.invested);
        d.totalProfit = State.money(sum.interestReceived);
        d.totalDepositAmount = State.money(ledgerSum(cu, "充值"));
        d.totalWithdrawAmount = State.money(ledgerSum(cu, "提现"));
        d.dividendProfit = State.money(sum.interestReceived);
        d.unDividendProfit = State.money(sum.interestToCome);
        d.totalDividendAmount = State.money(sum.received);
        d.totalUnDividendAmount = State.money(sum.toCome);
        return d;
    }

    private Object floatInvestment(Ctx c) {
        FloatInvestmentModel.Data d = new FloatInvestmentModel.Data();
        d.results = StubServer.page(c, d, floating(c.me()), o -> {
            FloatInvestmentModel.FloatInvestmentModelDetail m = new FloatInvestmentModel.FloatInvestmentModelDetail();
            m.orderId = String.valueOf(o.id);
            m.orderNumber = o.number;
            m.projectId = String.valueOf(o.product.project.id);
            m.projectName = o.product.project.name;
            m.amount = State.money(State.total(o));
            m.createdOn = State.time(o.created);
            m.quantity = o.quantity;
            m.unitPrice = State.money(o.unitPrice);
            m.projectIncomTypeTips = "预期年化";
            m.interestTypeId = o.product.interestTypeId == 1 ? 1 : 2;
            m.investmentCycle = o.product.termMonths;
            m.investmentCycleText = State.cycleText(o.product);
            return m;
        });
        return d;
    }

    /** Projects with paid orders, by phase (investmentProjectSearchTypeId), each with its orders. */
    private Object investments(Ctx c) {
        Customer cu = c.me();
        int phase = c.integer("investmentProjectSearchTypeId", 0);
        boolean withTransfers = c.str("isShowTransferProject") == null || c.bool("isShowTransferProject");
        Map<Project, List<Order>> byProject = new LinkedHashMap<>();
        for (Order o : s.paidOrdersOf(cu)) {
            if ((phase == 0 || State.phase(o) == phase) && (withTransfers || o.transfer == null)) {
                byProject.computeIfAbsent(o.product.project, k -> new ArrayList<>()).add(o);
            }
        }
        InvestProjectsModel.Data d = new InvestProjectsModel.Data();
        d.investments = new ArrayList<>();
        for (Map.Entry<Project, List<Order>> e : StubServer.page(c, d, new ArrayList<>(byProject.entrySet()))) {
            Project p = e.getKey();
            State.Summary sum = State.summary(e.getValue());
            InvestProjectsModel.Investment inv = new InvestProjectsModel.Investment();
            InvestProjectsModel.InvestmentProjectInfo info = new InvestProjectsModel.InvestmentProjectInfo();
            info.id = p.id;
            info.projectId = p.id;
            info.projectName = p.name;
            info.projectStatusId = State.status(p);
            info.projectStatus = State.statusText(info.projectStatusId);
            info.statusInfo = info.projectStatus;
            info.projectIncomTypeTips = "预期年化";
            info.imageUrl = p.imageUrl;
            info.isShowDetail = true;
            info.amount = State.r2(sum.invested);
            info.totalRealPayAmount = State.r2(sum.realPaid);
            info.totalWaitRepaymentAmountStr = State.money(sum.toCome);
            info.totalAlreadyRepaymentAmount = State.r2(sum.received);
            for (Order o : s.ordersOf(cu)) {
                info.orderCount += o.product.project == p ? 1 : 0;
            }
            info.canShare = true;
            LocalDateTime start = null, end = null;
            for (Order o : e.getValue()) {
                start = start == null || o.interestStart.isBefore(start) ? o.interestStart : start;
                end = end == null || State.maturity(o).isAfter(end) ? State.maturity(o) : end;
            }
            info.startAndEndDate = start.format(State.DAY) + " ~ " + end.format(State.DAY);
            info.remainingTimeText = ShopHandlers.daysUntil(end) + "天";
            info.projectFinancier = new InvestProjectsModel.ProjectFinancier();
            info.projectFinancier.financierName = p.financierName;
            inv.investmentProjectInfo = info;
            d.investments.add(inv);
        }
        return d;
    }

    // ---- ledger ----

    /** transactionSearchTypeId 0 all, 3 the depository account (every record here), 2 other channels (none). */
    private Object transactions(Ctx c) {
        Customer cu = c.me();
        TransactionsModel.Data d = new TransactionsModel.Data();
        List<Txn> list = c.integer("transactionSearchTypeId", 0) == 2 ? new ArrayList<Txn>() : cu.ledger;
        d.transactions = StubServer.page(c, d, list, t -> {
            TransactionsModel.Data.Transaction m = new TransactionsModel.Data.Transaction();
            m.id = String.valueOf(t.id);
            m.createdOn = State.time(t.time);
            m.amount = Math.abs(t.amount);
            m.changeDirection = t.amount < 0 ? "-" : "+";
            m.transactionType = t.type;
            m.memo = t.memo;
            return m;
        });
        return d;
    }

    /** Ledger records of the month, grouped by day (newest first). */
    private Map<String, List<Txn>> byDay(List<Txn> ledger, Ctx c) {
        int year = c.integer("year", LocalDate.now().getYear());
        int month = c.integer("month", LocalDate.now().getMonthValue());
        Map<String, List<Txn>> days = new LinkedHashMap<>();
        for (Txn t : ledger) {
            if (t.time.getYear() == year && t.time.getMonthValue() == month) {
                days.computeIfAbsent(t.time.format(State.DAY), k -> new ArrayList<>()).add(t);
            }
        }
        return days;
    }

    private Object balanceRecords(Ctx c) {
        BalanceRecordModel.Data d = new BalanceRecordModel.Data();
        d.jxbTransactionListByDay = new ArrayList<>();
        int row = 0;
        for (Map.Entry<String, List<Txn>> e : byDay(c.me().ledger, c).entrySet()) {
            BalanceRecordModel.JxbTransactionListByDay day = new BalanceRecordModel.JxbTransactionListByDay();
            day.rowNum = ++row;
            day.dateStr = e.getKey();
            day.jxbPayTransactionList = new ArrayList<>();
            for (Txn t : e.getValue()) {
                BalanceRecordModel.JxbTransactionList m = new BalanceRecordModel.JxbTransactionList();
                m.rowNum = day.jxbPayTransactionList.size() + 1;
                m.txFlag = t.amount < 0 ? "-" : "+";
                m.inpDatTimeText = t.time.format(CLOCK);
                m.amountText = State.money(Math.abs(t.amount));
                m.balanceText = State.money(t.balance);
                m.customizeDescribe = t.type;
                day.jxbPayTransactionList.add(m);
            }
            d.jxbTransactionListByDay.add(day);
        }
        return d;
    }

    /**
     * Money moving into (buying) and out of (selling shares) investments, from the ledger records
     * that name an order; balanceText is what is invested after each.
     */
    private Object fixedAssets(Ctx c) {
        Customer cu = c.me();
        List<Txn> moves = new ArrayList<>();
        Map<Txn, Double> after = new LinkedHashMap<>();
        double invested = 0;
        for (int i = cu.ledger.size() - 1; i >= 0; i--) {
            Txn t = cu.ledger.get(i);
            if (t.order != null) {
                invested = State.r2(invested - t.amount);
                after.put(t, invested);
                moves.add(0, t);
            }
        }
        FixedAssetsModel.Data d = new FixedAssetsModel.Data();
        d.details = new ArrayList<>();
        for (Map.Entry<String, List<Txn>> e : byDay(moves, c).entrySet()) {
            FixedAssetsModel.Detail day = new FixedAssetsModel.Detail();
            day.dateStr = e.getKey();
            day.items = new ArrayList<>();
            for (Txn t : e.getValue()) {
                FixedAssetsModel.Item m = new FixedAssetsModel.Item();
                m.orderId = t.order.id;
                m.orderNumber = t.order.number;
                m.transactionTitle = t.memo;
                m.projectId = t.order.product.project.id;
                m.projectName = t.order.product.project.name;
                m.productId = t.order.product.id;
                m.productName = t.order.product.name;
                m.transactionType = t.type;
                m.customerBalanceDetailTranscationType = t.amount < 0 ? 1 : 2;
                m.txFlag = t.amount < 0 ? "+" : "-";
                m.inpDatTimeText = t.time.format(CLOCK);
                m.amountText = State.money(Math.abs(t.amount));
                m.balanceText = State.money(after.get(t));
                day.items.add(m);
            }
            d.details.add(day);
        }
        return d;
    }

    // ---- repayments ----

    /** One repayment of one order. */
    private static final class Due {
        final Order order;
        final Repay repay;

        Due(Order order, Repay repay) {
            this.order = order;
            this.repay = repay;
        }

        double amount() {
            return repay.interest + repay.principal;
        }
    }

    private List<Due> dues(Customer cu, Project p) {
        List<Due> list = new ArrayList<>();
        for (Order o : paidOrders(cu, p)) {
            for (Repay r : State.schedule(o)) {
                list.add(new Due(o, r));
            }
        }
        list.sort((a, b) -> a.repay.date.compareTo(b.repay.date));
        return list;
    }

    private Object calendar(Ctx c) {
        Customer cu = c.me();
        int year = c.integer("year", LocalDate.now().getYear());
        List<Due> dues = dues(cu, null);
        CalendarDetModel.Data d = new CalendarDetModel.Data();
        d.calendarDetails = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            CalendarDetModel.CalendarDet m = new CalendarDetModel.CalendarDet();
            m.year = year;
            m.month = month;
            for (Due due : dues) {
                m.hasRepayment |= due.repay.date.getYear() == year && due.repay.date.getMonthValue() == month;
            }
            d.calendarDetails.add(m);
        }
        d.totalUnDividendAmount = State.money(s.summary(cu).toCome);
        d.projectIncomTypeTips = "预期年化";
        return d;
    }

    private static RepaymentModel.Project repaymentProject(Project p) {
        RepaymentModel.Project m = new RepaymentModel.Project();
        m.id = p.id;
        m.name = p.name;
        m.imageUrl = p.imageUrl;
        m.revenueType = p.repaymentType;
        return m;
    }

    /** The month's repayments by project, paid and to come. */
    private Object repaymentList(Ctx c) {
        int year = c.integer("year", LocalDate.now().getYear());
        int month = c.integer("month", LocalDate.now().getMonthValue());
        Map<Project, RepaymentModel.Repayment> paid = new LinkedHashMap<>(), unpaid = new LinkedHashMap<>();
        RepaymentModel.Data d = new RepaymentModel.Data();
        double unpaidSum = 0;
        for (Due due : dues(c.me(), null)) {
            if (due.repay.date.getYear() != year || due.repay.date.getMonthValue() != month) {
                continue;
            }
            Project p = due.order.product.project;
            RepaymentModel.Repayment r = (due.repay.paid ? paid : unpaid).computeIfAbsent(p, k -> {
                RepaymentModel.Repayment m = new RepaymentModel.Repayment();
                m.project = repaymentProject(k);
                m.repaymentDetails = new ArrayList<>();
                return m;
            });
            RepaymentModel.RepaymentDetail detail = new RepaymentModel.RepaymentDetail();
            detail.repaymentDate = State.time(due.repay.date.atStartOfDay());
            detail.repaymentAmountStr = State.money(due.amount());
            detail.projectIncomTypeTips = "预期年化";
            r.repaymentDetails.add(detail);
            if (due.repay.paid) {
                r.project.totalPaidRepaymentAmount = State.r2(r.project.totalPaidRepaymentAmount + due.amount());
                d.totalPaidAmountThisMonth = State.r2(d.totalPaidAmountThisMonth + due.amount());
            } else {
                r.project.totalUnpaidRepaymentAmount = State.r2(r.project.totalUnpaidRepaymentAmount + due.amount());
                unpaidSum += due.amount();
            }
        }
        d.totalPaidAmountThisMonthStr = State.money(d.totalPaidAmountThisMonth);
        d.totalUnpaidAmountThisMonthStr = State.money(unpaidSum);
        d.projectIncomTypeTips = "预期年化";
        d.paidRepayments = new ArrayList<>(paid.values());
        d.unpaidRepayments = new ArrayList<>(unpaid.values());
        return d;
    }

    /** Every repayment by month (type 1 paid, 2 to come). */
    private Object repaymentListNew(Ctx c) {
        Map<String, RepaymentListNewModel.PaymentResult> months = new LinkedHashMap<>();
        for (Due due : dues(c.me(), null)) {
            RepaymentListNewModel.PaymentResult m = months.computeIfAbsent(due.repay.date.format(DateTimeFormatter.ofPattern("yyyy-MM")), k -> {
                RepaymentListNewModel.PaymentResult r = new RepaymentListNewModel.PaymentResult();
                r.time = k;
                r.projectIncomTypeTips = "预期年化";
                r.details = new ArrayList<>();
                return r;
            });
            Project p = due.order.product.project;
            RepaymentListNewModel.PaidRepayment r = new RepaymentListNewModel.PaidRepayment();
            r.projectInfo = StubServer.copy(repaymentProject(p), RepaymentListNewModel.Project.class);
            r.amountStr = State.money(due.amount());
            r.rePaymentTime = State.time(due.repay.date.atStartOfDay());
            r.projectIncomTypeTips = "预期年化";
            r.type = due.repay.paid ? 1 : 2;
            m.details.add(r);
            if (due.repay.paid) {
                m.totalPayAmount += (float) due.amount();
                m.totalPayAmountCount++;
            } else {
                m.totalUnPayAmount += (float) due.amount();
                m.totalUnPayAmountCount++;
            }
        }
        RepaymentListNewModel.Data d = new RepaymentListNewModel.Data();
        d.result = new ArrayList<>(months.values());
        return d;
    }

    /** One project's repayments, on the day (year, month, day) or month given, or all. */
    private Object projectRepayments(Ctx c) {
        Project p = s.project(c.integer("projectId", 0));
        int year = c.integer("year", 0), month = c.integer("month", 0), day = c.integer("day", 0);
        List<Due> list = new ArrayList<>();
        double unpaid = 0;
        for (Due due : dues(c.me(), p)) {
            LocalDate date = due.repay.date;
            unpaid += due.repay.paid ? 0 : due.amount();
            if ((year == 0 || date.getYear() == year) && (month == 0 || date.getMonthValue() == month)
                    && (day == 0 || date.getDayOfMonth() == day)) {
                list.add(due);
            }
        }
        ProjectRepaymentModel.Data d = new ProjectRepaymentModel.Data();
        d.project = new ProjectRepaymentModel.ProjectDetail();
        d.project.isShowDetail = true;
        d.project.id = p.id;
        d.project.name = p.name;
        d.project.imageUrl = p.imageUrl;
        d.project.totalUnpaidRepaymentAmountStr = State.money(unpaid);
        d.project.projectIncomTypeTips = "预期年化";
        d.project.revenueType = p.repaymentType;
        d.orderRepaymentDetails = StubServer.page(c, d, list, due -> {
            ProjectRepaymentModel.OrderRepaymentDetail m = new ProjectRepaymentModel.OrderRepaymentDetail();
            m.orderNumber = due.order.number;
            m.productName = due.order.product.name;
            m.originalOrderTotal = BigDecimal.valueOf(State.subtotal(due.order));
            m.repaymentStatusId = due.repay.paid ? 1 : 2;
            m.repaymentStatus = due.repay.paid ? "已回款" : "待回款";
            m.repaymentDate = State.time(due.repay.date.atStartOfDay());
            m.repaymentAmountStr = State.money(due.amount());
            m.projectIncomTypeTips = "预期年化";
            return m;
        });
        return d;
    }

    /**
     * One order's plan; the path is asked in two spellings that read two models
     * (OrderRepaymentDetailModel, OrderRepaymentsModel), so the answer carries the fields of both.
     */
    private Object orderRepayments(Ctx c) {
        Order o = s.order(c.me(), c.need("orderNumber"));
        Product p = o.product;
        OrderRepaymentDetailModel.Data d = new OrderRepaymentDetailModel.Data();
        d.isShowDetail = true;
        d.projectIncomTypeTips = "预期年化";
        d.projectId = p.project.id;
        d.projectName = p.project.name;
        d.projectImageUrl = p.project.imageUrl;
        d.orderNumber = o.number;
        d.productName = p.name;
        d.productRevenueType = State.interestText(p);
        d.productRevenueTypeId = p.interestTypeId;
        d.productInvestmentCycleText = State.cycleText(p);
        d.productAnnualizedReturn = BigDecimal.valueOf(p.rate);
        d.productAnnualizedReturnText = State.percent(p.rate);
        d.orderTotal = BigDecimal.valueOf(State.total(o));
        d.originalOrderTotal = BigDecimal.valueOf(State.subtotal(o));
        d.paidRepayments = new ArrayList<>();
        d.unpaidRepayments = new ArrayList<>();
        State.Summary sum = State.summary(Collections.singletonList(o));
        for (Repay r : State.schedule(o)) {
            OrderRepaymentDetailModel.Repayment m = new OrderRepaymentDetailModel.Repayment();
            m.repaymentDate = State.time(r.date.atStartOfDay());
            m.repaymentCurrentNumber = r.n;
            m.repaymentCurrentNumberText = r.n + "/" + r.total;
            m.repaymentTypeId = r.principal > 0 ? 2 : 1;
            m.repaymentType = r.principal > 0 ? "本息" : "利息";
            m.repaymentAmountStr = State.money(r.interest + r.principal);
            m.projectIncomTypeTips = "预期年化";
            (r.paid ? d.paidRepayments : d.unpaidRepayments).add(m);
        }
        d.totalNumberOfRepayments = d.paidRepayments.size() + d.unpaidRepayments.size();
        d.remainingNumberOfRepayments = d.unpaidRepayments.size();
        d.totalAmountOfPaidRepaymentsStr = State.money(sum.received);
        d.totalAmountOfUnpaidRepaymentsStr = State.money(sum.toCome);
        d.unpaidRepaymentsTip = "回款日期以实际到账为准";
        JsonObject json = StubServer.copy(d, JsonObject.class);
        json.addProperty("totalAmountOfPaidRepayments", State.r2(sum.received));
        return json;
    }

    // ---- vouchers, messages, contract, agreements ----

    /** statusId 1 unused, 2 used, 3 expired. */
    private Object vouchers(Ctx c) {
        int status = c.integer("statusId", 1);
        List<State.Voucher> list = new ArrayList<>();
        for (State.Voucher v : c.me().vouchers) {
            int vStatus = v.order != null ? 2 : v.expires.isBefore(LocalDateTime.now()) ? 3 : 1;
            if (vStatus == status) {
                list.add(v);
            }
        }
        CouponsModel.Data d = new CouponsModel.Data();
        d.vouchers = StubServer.page(c, d, list, ShopHandlers::voucher);
        return d;
    }

    /** The system messages; those listed count as read. */
    private Object messages(Ctx c) {
        Customer cu = c.me();
        SysMsgModel.Data d = new SysMsgModel.Data();
        d.messages = StubServer.page(c, d, CustomerHandlers.newestMessages(s), m -> CustomerHandlers.message(m, cu));
        for (SysMsgModel.Message m : d.messages) {
            cu.readMessages.add(m.id);
        }
        return d;
    }

    /** A one-page PDF made for a paid order: its terms and repayment plan (ASCII, the standard font has no CJK). */
    private Object contract(Ctx c) {
        Order o = s.order(c.me(), c.need("orderNumber"));
        if (o.statusId != 3) {
            throw new Fail(400, "订单未支付，暂无合同");
        }
        Product p = o.product;
        List<String> lines = new ArrayList<>();
        lines.add("Investment contract " + o.number);
        lines.add("");
        lines.add("Investor: " + State.mask(o.owner.phone, 3, 4) + "   Date: " + State.time(o.paid));
        lines.add("Project: " + p.project.id + "   Product: " + p.id);
        lines.add("Shares: " + o.quantity + " x " + State.money(o.unitPrice) + " = " + State.money(State.subtotal(o))
                + "   Paid: " + State.money(State.total(o)));
        lines.add("Annual rate: " + State.percent(p.rate) + "   Term: " + p.termMonths + " months   Interest from: "
                + o.interestStart.format(State.DAY) + " to " + State.maturity(o).format(State.DAY));
        lines.add("");
        lines.add("Repayment plan (shares held: " + State.held(o) + ")");
        for (Repay r : State.schedule(o)) {
            lines.add(r.n + "/" + r.total + "  " + r.date.format(State.DAY) + "  interest " + State.money(r.interest)
                    + "  principal " + State.money(r.principal));
        }
        return new StubServer.Raw(200, "application/pdf", pdf(lines));
    }

    /** The project's agreement as a small PDF: the terms of its products. */
    private Object projectAgreement(Ctx c) {
        Project p = s.project(c.integer("projectId", 0));
        List<String> lines = new ArrayList<>();
        lines.add("Project agreement " + p.id);
        lines.add("");
        for (Product product : p.products) {
            lines.add("Product " + product.id + ": " + State.money(product.unitPrice) + " per share, annual rate "
                    + State.percent(product.rate) + ", term " + product.termMonths + " months, "
                    + (product.interestTypeId == 1 ? "interest monthly, principal at maturity" : "interest and principal at maturity"));
        }
        return new StubServer.Raw(200, "application/pdf", pdf(lines));
    }

    /** The transfer agreement as a small PDF: its terms, and with transferApplyId those of that transfer. */
    private Object transferAgreement(Ctx c) {
        List<String> lines = new ArrayList<>();
        lines.add("Transfer agreement");
        lines.add("");
        lines.add("The seller hands the shares, with the repayments still to come, to the buyer at the unit price asked.");
        lines.add("Fee: " + State.percent(s.seed.settings.transferFeeRate) + " of the price, paid by the seller.");
        if (c.str("transferApplyId") != null) {
            Transfer t = transfer(c);
            Remaining r = remaining(t.order);
            lines.add("");
            lines.add("Transfer " + t.number + "   Seller: " + State.mask(t.order.owner.phone, 3, 4) + "   Product: " + t.order.product.id);
            lines.add("Shares: " + t.count + " x " + State.money(t.unitPrice) + " = " + State.money(t.count * t.unitPrice)
                    + "   Fee: " + State.percent(t.feeRate) + "   Repayments to come: " + r.terms + " in " + r.days + " days");
        }
        return new StubServer.Raw(200, "application/pdf", pdf(lines));
    }

    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 790 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- managed investments ----
    private Object transferable(Ctx c) {
        Customer cu = c.me();
        Project p = s.project(c.integer("projectId", 0));
        TransferableProductsModel.Data d = new TransferableProductsModel.Data();
        d.projectId = p.id;
        d.transferableProducts = new ArrayList<>();
        for (Product product : p.products) {
            List<Order> orders = new ArrayList<>();
            TransferableProductsModel.TransferableProduct m = new TransferableProductsModel.TransferableProduct();
            m.jxbPayOrders = new ArrayList<>();
            for (Order o : paidOrders(cu, p)) {
                int free = State.held(o) - s.inTransfer(o);
                if (o.product != product || free <= 0 || remaining(o).terms == 0) {
                    continue;
                }
                orders.add(o);
                m.totalTransferableSharesCount += free;
                TransferableProductsModel.PayOrder po = new TransferableProductsModel.PayOrder();
                po.orderId = o.id;
                po.statementText = o.number + "：可转让" + free + "份";
                po.createdOnText = State.text(o.created);
                m.jxbPayOrders.add(po);
            }
            if (orders.isEmpty()) {
                continue;
            }
            m.totalTransferableSharesCountText = "可转让" + m.totalTransferableSharesCount + "份";
            m.productName = product.name;
            m.productGuid = product.id;
            m.hasJxbPayShares = true;
            m.investAndRepaymentAmountInfo = amounts(orders, TransferableProductsModel.InvestAndRepaymentAmountInfo.class);
            d.transferableProducts.add(m);
        }
        return d;
    }

    private Object managedProject(Ctx c) {
        Customer cu = c.me();
        Project p = s.project(c.integer("projectId", 0));
        List<Order> orders = paidOrders(cu, p);
        InvestPrjDetModel.Data d = StubServer.copy(ShopHandlers.project(s, p), InvestPrjDetModel.Data.class);
        d.investAndRepaymentAmountInfo = amounts(orders, InvestPrjDetModel.InvestAndRepaymentAmountInfo.class);
        d.invesProductStatusInfoList = new ArrayList<>();
        for (Product product : p.products) {
            for (Order o : orders) {
                if (o.product == product) {
                    InvestPrjDetModel.InvestProductStatusInfo m = new InvestPrjDetModel.InvestProductStatusInfo();
                    m.id = d.invesProductStatusInfoList.size() + 1;
                    m.productName = product.name;
                    m.productGuid = product.id;
                    m.dividendType = State.interestText(product);
                    m.investmentCycle = State.cycleText(product);
                    m.statusStr = State.phaseText(o);
                    d.invesProductStatusInfoList.add(m);
                    break;
                }
            }
        }
        for (Order o : orders) {
            d.canTransfer |= State.held(o) - s.inTransfer(o) > 0 && remaining(o).terms > 0;
            String start = o.interestStart.format(State.DAY), end = State.maturity(o).format(State.DAY);
            d.lastEndProductInterestStartDate = start;
            d.lastEndProductInterestEndDate = d.lastEndProductInterestEndDate == null || end.compareTo(d.lastEndProductInterestEndDate) > 0
                    ? end : d.lastEndProductInterestEndDate;
        }
        d.canNotTransferReason = d.canTransfer ? null : "没有可转让的份数";
        d.agreementUrl = c.base + "/agreement/project?projectId=" + p.id;
        d.projectExpectedRateOfReturn = State.percent(State.maxRate(p));
        return d;
    }

    private Object managedProduct(Ctx c) {
        Customer cu = c.me();
        Product product = s.product(c.need("productGUid"));
        List<Order> orders = new ArrayList<>();
        for (Order o : paidOrders(cu, product.project)) {
            if (o.product == product) {
                orders.add(o);
            }
        }
        GearDetModel.Data d = new GearDetModel.Data();
        d.investAndRepaymentAmountInfo = amounts(orders, GearDetModel.InvestAndRepaymentAmountInfo.class);
        d.projectId = product.project.id;
        d.projectName = product.project.name;
        d.productName = product.name;
        d.financierName = product.project.financierName;
        d.currentProductAnnualizedReturn = product.rate;
        d.investOrderInfoModelList = new ArrayList<>();
        long nextDays = Long.MAX_VALUE;
        int inTransfer = 0;
        for (Order o : orders) {
            GearDetModel.InvestOrderInfoModel m = new GearDetModel.InvestOrderInfoModel();
            m.id = o.id;
            m.orderId = o.id;
            m.orderNumber = o.number;
            m.orderCreateOn = o.created.format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
            m.investDateStr = o.paid.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            m.productUnitPrice = o.unitPrice;
            m.investCount = State.held(o);
            m.totalAmount = State.total(o);
            m.statusStr = State.phaseText(o);
            m.orderInfoStr = State.held(o) + "份 × " + State.money(o.unitPrice) + "元";
            for (Transfer t : s.transfers.values()) {
                if (t.order == o && t.statusId == 1) {
                    m.isTransferApply = true;
                    m.transferApplyId = t.id;
                }
            }
            d.investOrderInfoModelList.add(m);
            d.boughtCurrentProductCount += State.held(o);
            inTransfer += s.inTransfer(o);
            for (Repay r : State.schedule(o)) {
                if (!r.paid) {
                    nextDays = Math.min(nextDays, ShopHandlers.daysUntil(r.date.atStartOfDay()));
                    break;
                }
            }
        }
        d.ifProductHasTransferShare = inTransfer > 0;
        d.transferCountStr = inTransfer > 0 ? "含转让中" + inTransfer + "份" : null;
        d.currentProductInterestEndDays = nextDays == Long.MAX_VALUE ? 0 : (int) nextDays;
        return d;
    }

    // ---- transfers ----

    /** What is left of an order's repayments: per share held, how many, and days to the last. */
    static final class Remaining {
        double perShare;
        int terms;
        long days;
    }

    static Remaining remaining(Order o) {
        Remaining r = new Remaining();
        double sum = 0;
        for (Repay repay : State.schedule(o)) {
            if (!repay.paid) {
                sum += repay.interest + repay.principal;
                r.terms++;
            }
        }
        r.perShare = State.r2(sum / Math.max(1, State.held(o)));
        r.days = ShopHandlers.daysUntil(State.maturity(o));
        return r;
    }

    /** The buyer's annualised yield at the transfer price. */
    static double yield(Transfer t) {
        Remaining r = remaining(t.order);
        return (r.perShare - t.unitPrice) / t.unitPrice * 365 / Math.max(1, r.days);
    }

    private static double receivedPerShare(Order o) {
        double sum = 0;
        for (Repay r : State.schedule(o)) {
            sum += r.paid ? r.interest + r.principal : 0;
        }
        return sum / Math.max(1, State.held(o));
    }

    /** statusId 0 all, 1 transferring, 2 transferred, 3 cancelled; newest first. */
    static List<Transfer> transfersOf(State s, Customer cu, int statusId) {
        List<Transfer> list = new ArrayList<>();
        for (Transfer t : s.transfers.values()) {
            if (t.order.owner == cu && (statusId == 0 || t.statusId == statusId)) {
                list.add(0, t);
            }
        }
        return list;
    }

    private Transfer transfer(Ctx c) {
        Transfer t = s.transfers.get(c.integer("transferApplyId", 0));
        if (t == null) {
            throw new Fail(404, "转让不存在");
        }
        return t;
    }

    private Order sellable(Ctx c) {
        Order o = s.order(c.me(), c.integer("orderId", 0));
        if (o.statusId != 3 || State.held(o) - s.inTransfer(o) <= 0 || remaining(o).terms == 0) {
            throw new Fail(400, "该订单没有可转让的份数");
        }
        return o;
    }

    private Object transferInfo(Ctx c) {
        Order o = sellable(c);
        Product p = o.product;
        int free = State.held(o) - s.inTransfer(o);
        double rate = s.seed.settings.transferFeeRate;
        State.Summary sum = State.summary(Collections.singletonList(o));
        SubmitTransferModel.Data d = new SubmitTransferModel.Data();
        d.projectId = p.project.id;
        d.projectName = p.project.name;
        d.paymentMethodId = State.JXB;
        d.minSuggestedPrice = State.r2(p.unitPrice * 0.9);
        d.maxSuggestedPrice = State.r2(p.unitPrice * 1.1);
        d.suggestedPriceText = "建议单价" + State.money(d.minSuggestedPrice) + "~" + State.money(d.maxSuggestedPrice) + "元";
        d.maxAllowedShareCount = free;
        d.maxAllowedShareCountText = "最多可转让" + free + "份";
        d.transferFeeRate = rate;
        d.minTransferFee = State.r2(d.minSuggestedPrice * rate);
        d.maxTransferFee = State.r2(d.maxSuggestedPrice * free * rate);
        d.transferAgreementUrl = c.base + "/agreement/transfer";
        d.productGuid = p.id;
        d.productName = p.name;
        d.orderQuantity = State.held(o);
        d.jxbAuthResult = MoneyHandlers.authResult(s, c, o.owner);
        d.orderId = o.id;
        d.orderRealPayAmount = State.total(o);
        d.orderReturnedAmount = State.r2(sum.received);
        d.orderAnnualizedReturnStr = State.percent(p.rate);
        d.orderWaitingAmountStr = State.money(sum.toCome);
        d.orderRemainingDays = (int) remaining(o).days;
        d.projectIncomTypeTips = "预期年化";
        return d;
    }

    /** The seller's figures at the price asked: fee, what comes in, realised annual return. */
    private Object transferRate(Ctx c) {
        Order o = s.order(c.me(), c.integer("orderId", 0));
        double price = c.number("transferUnitPrice");
        int count = c.integer("transferCount", c.integer("targetQuantity", 1));
        double fee = State.r2(price * count * s.seed.settings.transferFeeRate);
        double paidPerShare = State.total(o) / o.quantity;
        long days = Math.max(1, ChronoUnit.DAYS.between(o.interestStart.toLocalDate(), LocalDate.now()));
        TransferRateModel.Data d = new TransferRateModel.Data();
        d.totalFee = State.money(fee);
        d.totalIndividualIncomeTax = State.money(0);
        d.totalManagementCost = State.money(0);
        d.realizedRateOfReturn = Math.round((price + receivedPerShare(o) - paidPerShare) / paidPerShare * 365 / days * 10000) / 10000.0;
        d.expectedRateOfReturnStr = State.percent(o.product.rate);
        d.realizedRepaymentAmount = State.money(price * count - fee);
        d.productGuid = o.product.id;
        d.projectIncomTypeTips = "预期年化";
        return d;
    }

    private Object createTransfer(Ctx c) {
        Order o = sellable(c);
        Product p = o.product;
        int count = c.integer("targetQuantity", c.integer("transferCount", 0));
        double price = State.r2(c.number("transferUnitPrice"));
        if (count < 1 || count > State.held(o) - s.inTransfer(o)) {
            throw new Fail(400, "转让份数须在1到" + (State.held(o) - s.inTransfer(o)) + "份之间");
        }
        if (price < State.r2(p.unitPrice * 0.9) || price > State.r2(p.unitPrice * 1.1)) {
            throw new Fail(400, "转让单价须在" + State.money(p.unitPrice * 0.9) + "到" + State.money(p.unitPrice * 1.1) + "元之间");
        }
        Transfer t = new Transfer();
        t.id = s.id();
        t.number = s.number("T");
        t.order = o;
        t.count = count;
        t.unitPrice = price;
        t.feeRate = s.seed.settings.transferFeeRate;
        s.transfers.put(t.id, t);
        return transferData(c, t, true);
    }

    private Object cancelTransfer(Ctx c) {
        Transfer t = transfer(c);
        if (t.order.owner != c.me() || t.statusId != 1) {
            throw new Fail(400, "该转让不能撤销");
        }
        if (t.reserved > 0) {
            throw new Fail(400, "有待支付的承接订单，暂不能撤销");
        }
        t.statusId = 3;
        TransferApplyDataModel.Data d = transferData(c, t, false);
        d.isCancelled = true;
        return d;
    }

    private TransferApplyDataModel.Data transferData(Ctx c, Transfer t, boolean created) {
        TransferApplyDataModel.Data d = new TransferApplyDataModel.Data();
        d.isCreated = created;
        d.transferApply = transferApply(t, c.customer);
        return d;
    }

    private static String transferStatusText(Transfer t) {
        return t.statusId == 1 ? "转让中" : t.statusId == 2 ? "已转让" : "已撤销";
    }

    static TransferApplyModel transferApply(Transfer t, Customer viewer) {
        Order o = t.order;
        Product p = o.product;
        Remaining r = remaining(o);
        double received = receivedPerShare(o);
        TransferApplyModel m = new TransferApplyModel();
        m.id = t.id;
        m.transferApplyStatus = t.statusId;
        m.transferApplyStatusId = t.statusId;
        m.transferApplyStatusName = transferStatusText(t);
        m.customerName = State.mask(o.owner.phone, 3, 4);
        m.customerGuid = o.owner.guid;
        m.customerImageUrl = o.owner.avatarUrl;
        m.remainingDividendTerms = r.terms;
        m.remainingDividendDays = (int) r.days;
        m.remainingDividendDateTimeStr = r.days + "天";
        m.remainingTime = r.days + "天";
        m.isShowDetail = true;
        m.expectedRepaymentAmountPerShareStr = State.money(r.perShare);
        m.projectImageUrl = p.project.imageUrl;
        m.projectIncomTypeTips = "预期年化";
        m.annualizedRate = State.percent(yield(t));
        m.canCancel = viewer == o.owner && t.statusId == 1 && t.reserved == 0;
        m.canNotCancelReason = m.canCancel ? null : viewer != o.owner ? "只能撤销自己的转让"
                : t.statusId != 1 ? "转让已结束" : "有待支付的承接订单";
        m.investmentCycle = State.cycleText(p);
        m.projectType = p.project.type;
        m.repaymentType = p.project.repaymentType;
        m.dividendType = State.interestText(p);
        m.projectName = p.project.name;
        m.projectId = p.project.id;
        m.productName = p.name;
        m.productGuid = p.id;
        m.totalAmount = State.r2(t.count * t.unitPrice);
        m.transferAmount = t.unitPrice;
        m.transferCount = t.count;
        m.excess = t.count - t.sold - t.reserved;
        m.transferFeePerShare = State.r2(t.unitPrice * t.feeRate);
        m.originalUnitPrice = p.unitPrice;
        m.realizedRepaymentAmountPerShare = State.r2(received);
        m.realizedRepaymentAmount = State.r2(received * t.count);
        m.dividendTotal = State.r2(r.perShare * t.count);
        m.confirmTime = State.time(t.confirmed);
        return m;
    }

    private Object transferList(Ctx c, List<Transfer> list) {
        TransferAppliesModel.Data d = new TransferAppliesModel.Data();
        d.transferApplyList = StubServer.page(c, d, list, t -> transferApply(t, c.customer));
        return d;
    }

    /**
     * The market (transfers with shares free to buy, filtered by keyWord), or with
     * myTransferApplyStateSearchTypeId the caller's own (0 all, 1 transferring, 2 transferred,
     * 3 cancelled).
     */
    private Object transferApplies(Ctx c) {
        if (c.str("myTransferApplyStateSearchTypeId") != null) {
            return transferList(c, transfersOf(s, c.me(), c.integer("myTransferApplyStateSearchTypeId", 0)));
        }
        String keyWord = c.str("keyWord");
        List<Transfer> list = new ArrayList<>();
        for (Transfer t : s.transfers.values()) {
            Product p = t.order.product;
            if (t.statusId == 1 && t.count - t.sold - t.reserved > 0
                    && (keyWord == null || p.project.name.contains(keyWord) || p.name.contains(keyWord))) {
                list.add(0, t);
            }
        }
        return transferList(c, list);
    }

    /**
     * With transferApplyId: the buyers' paid orders of that transfer. Otherwise the caller's paid
     * orders by orderState: 7 held, 8 transferring, 9 transferred, 3 completed, 15 all.
     */
    private Object transferOrders(Ctx c) {
        List<Order> list = new ArrayList<>();
        if (c.str("transferApplyId") != null) {
            Transfer t = transfer(c);
            for (Order o : s.orders.values()) {
                if (o.transfer == t && o.statusId == 3) {
                    list.add(0, o);
                }
            }
        } else {
            int state = c.integer("orderState", 15);
            for (Order o : s.paidOrdersOf(c.me())) {
                boolean match = state == 7 ? State.held(o) > 0 && State.phase(o) != 4
                        : state == 8 ? s.inTransfer(o) > 0
                        : state == 9 ? o.sold > 0
                        : state != 3 || State.phase(o) == 4;
                if (match) {
                    list.add(o);
                }
            }
        }
        OrdersModel.Data d = new OrdersModel.Data();
        d.orders = StubServer.page(c, d, list, o -> ShopHandlers.orderDetail(s, o));
        return d;
    }

    private Object marketDetails(Ctx c) {
        Transfer t = transfer(c);
        Order o = t.order;
        Remaining r = remaining(o);
        TransferDetModel.Data d = StubServer.copy(ShopHandlers.project(s, o.product.project), TransferDetModel.Data.class);
        d.productName = o.product.name;
        d.annualizedRateOfReturn = yield(t);
        d.roiValue = State.percent(d.annualizedRateOfReturn);
        d.isAvailableForInvestment = t.statusId == 1 && t.count - t.sold - t.reserved > 0;
        d.canNotBuyReason = d.isAvailableForInvestment ? null : "该转让已无可承接份数";
        d.isMyTransferApply = c.customer == o.owner;
        d.agreementUrl = c.base + "/agreement/transfer?transferApplyId=" + t.id;
        TransferApplyModel m = transferApply(t, c.customer);
        TransferDetModel.TransferApplyInProjectDetailModel detail = StubServer.copy(m, TransferDetModel.TransferApplyInProjectDetailModel.class);
        detail.customerPhotoUrl = o.owner.avatarUrl;
        detail.productId = o.product.id;
        detail.transferApplyId = t.id;
        detail.transferApplyNumber = t.number;
        detail.transferFee = (int) Math.round(t.count * m.transferFeePerShare);
        detail.transferAnnualizedRate = m.annualizedRate;
        detail.annualizedReturnStr = State.percent(o.product.rate);
        detail.paymentMethodSystemName = State.JXB_NAME;
        detail.leftDividendTimes = r.terms;
        detail.dividendTimes = o.product.interestTypeId == 1 ? o.product.termMonths : 1;
        detail.agreementUrl = d.agreementUrl;
        d.transferApplyInProjectDetailModel = detail;
        return d;
    }
}
