package com.fendabex.android.invest.util;

import java.util.regex.Pattern;

/**
 * Checks the format of what users type before it is sent: phone numbers, SMS codes and
 * passwords. Null never passes.
 */
public class PasswordValidator {

    /**
     * 11 digits starting with 1, e.g. "13800138000".
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    /**
     * 6 digits, the length the code screens expect.
     */
    private static final Pattern SMS_CODE = Pattern.compile("\\d{6}");

    /**
     * 6 to 16 letters and digits with at least one of each, e.g. "abc123".
     */
    private static final Pattern PASSWORD = Pattern.compile("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}");

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isSmsCode(String code) {
        return code != null && SMS_CODE.matcher(code).matches();
    }

    public static boolean isValid(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
