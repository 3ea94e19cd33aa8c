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
}
