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

    /** A customer signed up on the stand-in, not logged in; with a null password one logs in by SMS code. */
    public static void signedUp(StubServer server, String phone, String password) {
        server.state.register(phone, password);
    }

    /** The validation code the stand-in last sent to this phone and has not yet taken. */
    public static String lastCode(StubServer server, String phone) {
        return server.state.codes.get(phone);
    }
}
