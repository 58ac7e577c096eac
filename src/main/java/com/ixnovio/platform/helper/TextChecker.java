/*
 * Each check returns false on null and uses matches(), so the whole string must fit the pattern,
 * not just a part of it.
 */
package com.ixnovio.platform.helper;

import java.util.regex.Pattern;

/**
 * The rules the login, sign-up and password views check their input against.
 */
public class TextChecker {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * An optional leading "+" and then 7 to 15 digits; spaces or dashes fail, e.g. "+861234567"
     * passes and "123-4567" fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{7,15}$");
    /**
     * Letters and digits only, 6 to 16 of them; any symbol fails, e.g. "abc123" passes and
     * "abc12!" fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /**
     * Digits only, 4 to 6 of them, e.g. "0421" passes and "12a4" fails.
     */
    private static final Pattern VERIFY_CODE = Pattern.compile("^[0-9]{4,6}$");
    private static final Pattern URL = Pattern.compile("^https?://\\S+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isPasswordValid(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isVerifyCodeValid(String text) {
        return text != null && VERIFY_CODE.matcher(text).matches();
    }

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text).matches();
    }
}
