/*
 * Each call passes straight through to android.util.Base64, so the flags are that class's flags,
 * and bad input to decode fails there with IllegalArgumentException.
 */
package com.ixnovio.platform.helper;

/**
 * Base64 with android.util.Base64's calls.
 */
public class Base64 {

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
