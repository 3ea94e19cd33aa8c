package com.fendabex.android.invest.event;

/**
 * A push or login event with a code: 100 carries the push registration id as the message; 200
 * is a login, 300 a registration and 400 a login held up by a WeChat binding. For codes other
 * than 100 the stored registration id is sent again.
 */
public class CodeMessage {
    private final int code;
    private final String message;

    public CodeMessage(int code) {
        this(code, null);
    }

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
