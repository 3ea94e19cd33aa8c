package server;

import java.util.List;
import java.util.UUID;

/**
 * A customer already signed up on the server stand-in, with a session token, as a user who logged
 * in earlier would have.
 */
public final class Sessions {

    private Sessions() {
    }

    public static String signedIn(StubServer server, String phone) {
        return server.state.login(server.state.register(phone, "abc12345"));
    }

    /** A customer signed up on the stand-in, not logged in; with a null password one logs in by SMS code. */
    public static void signedUp(StubServer server, String phone, String password) {
        server.state.register(phone, password);
    }

    /** The validation code the stand-in last sent to this phone and has not yet taken. */
    public static String lastCode(StubServer server, String phone) {
        return server.state.codes.get(phone);
    }

    /**
     * A signed-in customer who has verified the identity, opened the depository account (trade
     * password 123456) and deposited this balance, as one who has bought before would have.
     */
    public static String investor(StubServer server, String phone, double balance) {
        State.Customer c = server.state.register(phone, "abc12345");
        c.realName = "张三";
        c.idCard = "360102199001011234";
        c.verified = true;
        c.member = true;
        c.payPassword = "123456";
        server.state.book(c, balance, "充值", "充值", null);
        return server.state.login(c);
    }

    /**
     * A paid order of an investor: shares of the transfer with this id, or with 0 of the first
     * product on sale. With sellShares above 0 that many of its shares are put on the market and
     * the transfer's id is returned; otherwise the order's id.
     */
    public static int paidOrder(StubServer server, String phone, int transferId, int shares, int sellShares) {
        State s = server.state;
        State.Order o = new State.Order();
        o.id = s.id();
        o.number = s.number("O");
        o.owner = s.customers.get(phone);
        o.transfer = s.transfers.get(transferId);
        o.product = o.transfer != null ? o.transfer.order.product : s.seed.projects.get(0).products.get(0);
        o.quantity = shares;
        o.unitPrice = o.transfer != null ? o.transfer.unitPrice : o.product.unitPrice;
        if (o.transfer != null) {
            o.transfer.reserved += shares;
        } else {
            o.product.stock -= shares;
        }
        s.orders.put(o.id, o);
        s.pay(o);
        if (sellShares == 0) {
            return o.id;
        }
        State.Transfer t = new State.Transfer();
        t.id = s.id();
        t.number = s.number("T");
        t.order = o;
        t.count = sellShares;
        t.unitPrice = o.product.unitPrice;
        t.feeRate = s.seed.settings.transferFeeRate;
        s.transfers.put(t.id, t);
        return t.id;
    }

    /**
     * An order of the signed-in customer for a seed product, as checkout leaves it (unpaid, stock
     * lowered); a paid one is paid from a depository balance topped up to its total.
     */
    public static int order(StubServer server, String token, String productId, int quantity, boolean paid) {
        State s = server.state;
        State.Order o = new State.Order();
        o.id = s.id();
        o.number = s.number("O");
        o.owner = s.sessions.get(token);
        o.product = s.product(productId);
        o.quantity = quantity;
        o.unitPrice = o.product.unitPrice;
        o.paymentMethod = State.JXB_NAME;
        o.product.stock -= quantity;
        s.orders.put(o.id, o);
        if (paid) {
            o.owner.member = true;
            o.owner.balance += State.total(o);
            s.pay(o);
        }
        return o.id;
    }

    /** More vouchers of the customer's last kind, as the platform's campaigns grant them. */
    public static void vouchers(StubServer server, String phone, int count) {
        List<State.Voucher> vouchers = server.state.customers.get(phone).vouchers;
        State.Voucher last = vouchers.get(vouchers.size() - 1);
        for (int i = 0; i < count; i++) {
            State.Voucher v = new State.Voucher();
            v.id = UUID.randomUUID().toString();
            v.kind = last.kind;
            v.granted = last.granted;
            v.expires = last.expires;
            vouchers.add(v);
        }
    }

    /** The customer's fee authorisation on the depository account, as the bank's page leaves it. */
    public static void authorized(StubServer server, String token, double amount) {
        State.Customer c = server.state.sessions.get(token);
        c.authAmount = amount;
        c.authDeadline = java.time.LocalDate.now().plusYears(1).format(State.DAY);
    }

    /**
     * A signed-in customer with a depository account who deposited money and paid for an order of
     * quantity shares of a product from it, as one who invested earlier would have.
     */
    public static String investor(StubServer server, String phone, double deposit, String productId, int quantity) {
        State s = server.state;
        State.Customer c = s.register(phone, "abc12345");
        c.verified = true;
        c.member = true;
        s.book(c, deposit, "充值", "充值", null);
        State.Order o = new State.Order();
        o.id = s.id();
        o.number = s.number("O");
        o.owner = c;
        o.product = s.product(productId);
        o.quantity = quantity;
        o.unitPrice = o.product.unitPrice;
        o.product.stock -= quantity;
        s.orders.put(o.id, o);
        s.pay(o);
        return s.login(c);
    }
}
