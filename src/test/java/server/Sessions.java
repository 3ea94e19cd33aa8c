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

    /** The customer's fee authorisation on the depository account, as the bank's page leaves it. */
    public static void authorized(StubServer server, String token, double amount) {
        State.Customer c = server.state.sessions.get(token);
        c.authAmount = amount;
        c.authDeadline = java.time.LocalDate.now().plusYears(1).format(State.DAY);
    }
}
