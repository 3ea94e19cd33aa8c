/*
 * Builds a request signature from a parameter map. Entries are sorted by name, joined as
 * name=value pairs with '&', and hashed with MD5 into 32 lowercase hex characters.
 */
package com.fendabex.android.invest.net;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：参数按名称排序后拼成 name=value&amp;name=value，取其 MD5 的十六进制小写串。
 */
public final class RequestSigner {

    private RequestSigner() {
    }

    public static String sign(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts the keys in natural string order, so {b=2, a=1} joins to a=1&b=2. A null
        // key makes this copy throw, and a null value is written as the text null.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
