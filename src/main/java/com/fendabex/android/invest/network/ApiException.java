/*
 * Extends IOException so that it follows the network error path. new ApiException(401) has the
 * message "401", and the message constructor sets the code to 0.
 */
package com.fendabex.android.invest.network;

import java.io.IOException;

/**
 * 接口返回的业务错误：带状态码（如 401 登录失效、2 与 22 响应无法解析），或带服务端给出的错误描述。
 */
public class ApiException extends IOException {

    private final int code;

    public ApiException(int code) {
        super(String.valueOf(code));
        this.code = code;
    }

    public ApiException(String message) {
        super(message);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
