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

    /** The validation code the stand-in last sent to this phone and that is still unused. */
    public static String lastCode(StubServer server, String phone) {
        return server.state.codes.get(phone);
    }
}
