package server;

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
