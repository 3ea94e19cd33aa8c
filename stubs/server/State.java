/*
 * Holds the stub server's catalogue and runtime records in memory and derives what its answers
 * show from them. The constructor reads the seed with Gson, places each project's start and end
 * relative to today, links products back to their project, and registers the seeded customers.
 * Customers are keyed by phone, sessions by token, and orders and transfers by numbers taken from
 * one shared counter. The investment summary, member level and order phase are all worked out from
 * the repayment schedule. pay moves money through book, awards points, sets the interest start,
 * and for a transfer order pays the seller minus the fee.
 */
package server;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OpenBankModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory state of the API server stand-in: the seed read from seed.json (projects and their
 * products, bulletins, messages, advertisements, banners, vouchers, coupons, member products,
 * banks, settings, customers signed up before) and what the app's requests add to it (customers, sessions, carts, orders,
 * transfers, deposits, ledgers, points, validation codes, logs). Nothing is written to disk.
 */
final class State {
    /** Dates in data, as the app parses them (util.DateUtils) */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Dates in the texts that the app shows as they come */
    static final DateTimeFormatter TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** 支付方式：银行存管 */
    static final int JXB = 32;
    static final String JXB_NAME = "Payments.JxbPay";

    // ---- seed ----
    static final class Seed {
        Settings settings;
        List<Project> projects;
        List<Bulletin> bulletins;
        List<Message> messages;
        List<Ad> advertisements;
        List<Banner> banners;
        List<VoucherKind> vouchers;
        List<Coupon> coupons;
        List<MemberProduct> memberProducts;
        List<Bank> banks;
        List<SignedUp> customers;
    }

    /** A customer signed up before the start: a phone, and a password or none (who logs in by SMS code). */
    static final class SignedUp {
        String phone, password;
    }

    static final class Settings {
        BaseModel.Meta.AppVersion appVersion;
        boolean enabledMutualAuthentication;
        String webBaseUrl;
        int yuanPerPoint;
        double transferFeeRate;
        double withdrawFee;
        int freeWithdrawCountPerMonth;
        int freeDepositCountPerMonth;
        String payeeName, payeeAccount, payeeBankName, branchBank, placeOfBank;
    }

    static final class Project {
        int id, typeId, statusId, startDays, endDays;
        String name, type, imageUrl, address, riskLevel, repaymentType, financierName, financierDescription, description;
        List<Product> products;
        transient LocalDateTime start, end;
    }

    static final class Product {
        String id, name, reward;
        double unitPrice, rate;
        int stock, targetQuantity, minOrderQuantity, maxOrderQuantity, termMonths, interestTypeId;
        transient Project project;
    }

    static final class Bulletin {
        int id, daysAgo;
        String subject, body;
    }

    static final class Message {
        int id, messageTypeId, daysAgo;
        String messageType, title, content;
    }

    static final class Ad {
        int id, displayTime, validDays;
        String pictureUrl, linkUrl;
    }

    static final class Banner {
        int id, projectId, displayOrder;
        String pictureUrl, linkUrl;
    }

    static final class VoucherKind {
        double amount, minOrderAmount;
        int validDays;
        String description;
    }

    static final class Coupon {
        int id;
        String code, name;
        double amount, percentage, minOrderAmount;
    }

    static final class MemberProduct {
        int id, memberProductTypeId, requiredPoints, stock;
        String name, fullDescription, pictureUrl;
    }

    static final class Bank {
        String bankCode, bankName, bankLogoUrl;
        double upperLimitPerTransaction, upperLimitPerDay;
        List<OpenBankModel.OpenBankDetailModel> branches;
    }

    // ---- runtime ----
    static final class Customer {
        String guid, phone, password, realName, idCard, weChat, pushId, avatarUrl, inviteCode, payPassword;
        /** the depository account's number, given when the account is opened */
        String account;
        /** verified, depository account opened, the bank's account page issued and not yet completed */
        boolean verified, member, opening;
        Card card;
        double balance, authAmount;
        String authDeadline;
        LocalDateTime created = LocalDateTime.now();
        final List<Txn> ledger = new ArrayList<>();
        final List<Voucher> vouchers = new ArrayList<>();
        final List<Points> points = new ArrayList<>();
        final Set<Integer> readBulletins = new HashSet<>(), readMessages = new HashSet<>();
        Cart cart;
    }

    static final class Card {
        String id, number, bankCode, mobile, branchName, branchNumber;
    }

    /** 存管账户的一笔收支；amount 为正是收入，为负是支出 */
    static final class Txn {
        int id;
        LocalDateTime time;
        String type, memo;
        double amount, balance;
        Order order;
    }

    static final class Voucher {
        String id;
        VoucherKind kind;
        LocalDateTime granted, expires;
        Order order;
    }

    static final class Points {
        int id, points;
        LocalDateTime time;
        String memo, source;
        Redemption redemption;
    }

    static final class Redemption {
        int id, quantity, points;
        String number, code;
        MemberProduct product;
        LocalDateTime time;
    }

    static final class Cart {
        Product product;
        int quantity;
        Transfer transfer;
        final List<Voucher> vouchers = new ArrayList<>();
        Coupon coupon;
    }

    static final class Order {
        int id, quantity, statusId = 1, sold;
        String number, paymentMethod;
        Customer owner;
        Product product;
        double unitPrice, voucherDiscount, couponDiscount, automaticDiscount;
        LocalDateTime created = LocalDateTime.now(), paid, interestStart;
        Transfer transfer;
        List<Voucher> vouchers = new ArrayList<>();
    }

    static final class Transfer {
        int id, count, reserved, sold, statusId = 1;
        String number;
        Order order;
        double unitPrice, feeRate;
        LocalDateTime created = LocalDateTime.now(), confirmed;
    }

    static final class DepositOrder {
        int id, statusId = 1;
        String number;
        Customer owner;
        double amount;
        LocalDateTime created = LocalDateTime.now();
    }

    /** 一期回款 */
    static final class Repay {
        int n, total;
        LocalDate date;
        double interest, principal;
        boolean paid;
    }

    /** 一位客户的投资汇总，由订单与回款计划算出 */
    static final class Summary {
        double invested, realPaid, received, toCome, interestReceived, interestToCome, principalToCome;
        int paidOrders, unpaidOrders;
    }

    final Seed seed;
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, Customer> sessions = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Transfer> transfers = new LinkedHashMap<>();
    final Map<Integer, DepositOrder> deposits = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verifiedPhones = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> logs = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1000;

    State(Path seedFile) throws IOException {
        seed = new Gson().fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        LocalDateTime today = LocalDate.now().atStartOfDay();
        for (Project p : seed.projects) {
            p.start = today.plusDays(p.startDays).withHour(10);
            p.end = today.plusDays(p.endDays).withHour(22);
            for (Product product : p.products) {
                product.project = p;
            }
        }
        for (SignedUp c : seed.customers) {
            register(c.phone, c.password);
        }
    }

    int id() {
        return ++nextId;
    }

    String number(String prefix) {
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id();
    }

    /** “发送”验证码：印在控制台上，只能用一次 */
    String sendCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("[stub-server] validation code for " + phone + ": " + code);
        return code;
    }

    boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** 验证码发到账户手机或存管预留手机，两者都认 */
    boolean takeCode(Customer c, String code) {
        return takeCode(c.phone, code) || (c.card != null && takeCode(c.card.mobile, code));
    }

    Customer register(String phone, String password) {
        Customer c = new Customer();
        c.guid = UUID.randomUUID().toString();
        c.phone = phone;
        c.password = password;
        c.inviteCode = Integer.toString(100000 + customers.size(), 36).toUpperCase(Locale.ROOT);
        for (VoucherKind kind : seed.vouchers) {
            Voucher v = new Voucher();
            v.id = UUID.randomUUID().toString();
            v.kind = kind;
            v.granted = c.created;
            v.expires = c.created.plusDays(kind.validDays);
            c.vouchers.add(v);
        }
        customers.put(phone, c);
        return c;
    }

    String login(Customer c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, c);
        return token;
    }

    // ---- catalogue ----
    Project project(int id) {
        for (Project p : seed.projects) {
            if (p.id == id) {
                return p;
            }
        }
        throw new StubServer.Fail(404, "项目不存在");
    }

    Product product(String id) {
        for (Project p : seed.projects) {
            for (Product product : p.products) {
                if (product.id.equalsIgnoreCase(id)) {
                    return product;
                }
            }
        }
        throw new StubServer.Fail(404, "产品不存在");
    }

    /** 项目状态：种子里的状态，份额售罄的募集中项目为众筹成功 */
    static int status(Project p) {
        if (p.statusId == 40) {
            int stock = 0;
            for (Product product : p.products) {
                stock += product.stock;
            }
            if (stock == 0) {
                return 50;
            }
        }
        return p.statusId;
    }

    static String statusText(int statusId) {
        switch (statusId) {
            case 10: return "预约预热";
            case 20: return "预约中";
            case 30: return "即将开始";
            case 40: return "众筹中";
            case 50: return "众筹成功";
            default: return "已结束";
        }
    }

    static double target(Project p) {
        double sum = 0;
        for (Product product : p.products) {
            sum += product.targetQuantity * product.unitPrice;
        }
        return sum;
    }

    static double raised(Project p) {
        double sum = 0;
        for (Product product : p.products) {
            sum += (product.targetQuantity - product.stock) * product.unitPrice;
        }
        return sum;
    }

    static double maxRate(Project p) {
        double max = 0;
        for (Product product : p.products) {
            max = Math.max(max, product.rate);
        }
        return max;
    }

    static String interestText(Product p) {
        return p.interestTypeId == 1 ? "按月付息，到期还本" : "到期还本付息";
    }

    static String cycleText(Product p) {
        return p.termMonths + "个月";
    }

    // ---- orders and money ----
    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String percent(double rate) {
        return String.format(Locale.US, "%.2f%%", rate * 100);
    }

    static String time(LocalDateTime t) {
        return t == null ? null : t.format(TIME);
    }

    static String text(LocalDateTime t) {
        return t == null ? null : t.format(TEXT);
    }

    static String mask(String s, int head, int tail) {
        if (s == null || s.length() <= head + tail) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            b.append('*');
        }
        return b.append(s.substring(s.length() - tail)).toString();
    }

    static double subtotal(Order o) {
        return r2(o.quantity * o.unitPrice);
    }

    static double total(Order o) {
        return Math.max(0, r2(subtotal(o) - o.voucherDiscount - o.couponDiscount - o.automaticDiscount));
    }

    /** 订单还持有的份数 */
    static int held(Order o) {
        return o.quantity - o.sold;
    }

    /** 还在转让中（挂单未售出）的份数 */
    int inTransfer(Order o) {
        int n = 0;
        for (Transfer t : transfers.values()) {
            if (t.order == o && t.statusId == 1) {
                n += t.count - t.sold;
            }
        }
        return n;
    }

    /**
     * 回款计划：本金为持有份数×产品单价，按月付息的每月付 本金×年化/12、最后一期还本；到期还本付息的
     * 到期一次付 本金×年化×期限/12 与本金。日期从起息日起按月推算，日期已到的算已回款。
     */
    static List<Repay> schedule(Order o) {
        List<Repay> list = new ArrayList<>();
        if (o.interestStart == null) {
            return list;
        }
        Product p = o.product;
        double principal = held(o) * p.unitPrice;
        int total = p.interestTypeId == 1 ? p.termMonths : 1;
        LocalDate start = o.interestStart.toLocalDate();
        for (int n = 1; n <= total; n++) {
            Repay r = new Repay();
            r.n = n;
            r.total = total;
            r.date = start.plusMonths(p.interestTypeId == 1 ? n : p.termMonths);
            r.interest = r2(principal * p.rate * (p.interestTypeId == 1 ? 1 : p.termMonths) / 12);
            r.principal = n == total ? principal : 0;
            r.paid = !r.date.isAfter(LocalDate.now());
            list.add(r);
        }
        return list;
    }

    /** 投资阶段（与 investmentProjectSearchTypeId 一致）：1 预售中、2 认购中、3 收益中、4 已结束 */
    static int phase(Order o) {
        int status = status(o.product.project);
        if (status < 40) {
            return 1;
        }
        if (status == 40) {
            return 2;
        }
        for (Repay r : schedule(o)) {
            if (!r.paid) {
                return 3;
            }
        }
        return 4;
    }

    /** 投资阶段的名称，即订单所在标签页的名称 */
    static String phaseText(Order o) {
        return new String[]{"预售中", "认购中", "收益中", "已结束"}[phase(o) - 1];
    }

    static LocalDateTime maturity(Order o) {
        return o.interestStart == null ? null : o.interestStart.plusMonths(o.product.termMonths);
    }

    List<Order> ordersOf(Customer c) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.owner == c) {
                list.add(0, o);
            }
        }
        return list;
    }

    List<Order> paidOrdersOf(Customer c) {
        List<Order> list = new ArrayList<>();
        for (Order o : ordersOf(c)) {
            if (o.statusId == 3) {
                list.add(o);
            }
        }
        return list;
    }

    Order order(Customer c, int id) {
        Order o = orders.get(id);
        if (o == null || o.owner != c) {
            throw new StubServer.Fail(404, "订单不存在");
        }
        return o;
    }

    Order order(Customer c, String number) {
        for (Order o : orders.values()) {
            if (o.owner == c && o.number.equals(number)) {
                return o;
            }
        }
        throw new StubServer.Fail(404, "订单不存在");
    }

    Summary summary(Customer c) {
        return summary(ordersOf(c));
    }

    static Summary summary(List<Order> orders) {
        Summary s = new Summary();
        for (Order o : orders) {
            if (o.statusId == 1) {
                s.unpaidOrders++;
            }
            if (o.statusId != 3) {
                continue;
            }
            s.paidOrders++;
            s.invested += held(o) * o.product.unitPrice;
            s.realPaid += total(o);
            for (Repay r : schedule(o)) {
                if (r.paid) {
                    s.received += r.interest + r.principal;
                    s.interestReceived += r.interest;
                } else {
                    s.toCome += r.interest + r.principal;
                    s.interestToCome += r.interest;
                    s.principalToCome += r.principal;
                }
            }
        }
        return s;
    }

    /** 会员等级：按持有本金，1 万起为 2 级，10 万起为 3 级 */
    int level(Customer c) {
        double invested = summary(c).invested;
        return invested >= 100000 ? 3 : invested >= 10000 ? 2 : 1;
    }

    static String daysAgo(int days) {
        return time(LocalDate.now().minusDays(days).atTime(9, 30));
    }

    Txn book(Customer c, double amount, String type, String memo, Order order) {
        c.balance = r2(c.balance + amount);
        Txn t = new Txn();
        t.id = id();
        t.time = LocalDateTime.now();
        t.amount = r2(amount);
        t.balance = c.balance;
        t.type = type;
        t.memo = memo;
        t.order = order;
        c.ledger.add(0, t);
        return t;
    }

    void addPoints(Customer c, int points, String memo, String source, Redemption redemption) {
        Points p = new Points();
        p.id = id();
        p.time = LocalDateTime.now();
        p.points = points;
        p.memo = memo;
        p.source = source;
        p.redemption = redemption;
        c.points.add(0, p);
    }

    static int points(Customer c) {
        int sum = 0;
        for (Points p : c.points) {
            sum += p.points;
        }
        return sum;
    }

    /**
     * 从存管余额支付待支付订单：扣款、记账、送积分、起息；承接订单另把转让款（扣手续费）付给转让人、
     * 从转让人的订单里划出份数，卖完的转让即为已转让。
     */
    void pay(Order o) {
        if (o.statusId == 3) {
            return;
        }
        if (o.statusId != 1) {
            throw new StubServer.Fail(400, "订单不是待支付状态");
        }
        Customer c = o.owner;
        double total = total(o);
        if (!c.member) {
            throw new StubServer.Fail(400, "请先开通银行存管账户");
        }
        if (c.balance < total) {
            throw new StubServer.Fail(400, "存管余额不足");
        }
        book(c, -total, o.transfer == null ? "投资" : "承接", o.product.project.name + " " + o.product.name, o);
        o.statusId = 3;
        o.paid = LocalDateTime.now();
        o.interestStart = o.transfer == null ? o.paid : o.transfer.order.interestStart;
        int points = (int) (total / seed.settings.yuanPerPoint);
        if (points > 0) {
            addPoints(c, points, "投资 " + o.product.project.name, "订单 " + o.number, null);
        }
        Transfer t = o.transfer;
        if (t != null) {
            double amount = o.quantity * t.unitPrice;
            book(t.order.owner, r2(amount - amount * t.feeRate), "转让", "转让 " + t.number, t.order);
            t.order.sold += o.quantity;
            t.reserved -= o.quantity;
            t.sold += o.quantity;
            if (t.sold >= t.count) {
                t.statusId = 2;
                t.confirmed = LocalDateTime.now();
            }
        }
    }
}
