/*
 * Static logging helpers that format with String.format and write to android.util.Log under one
 * tag.
 */
package com.ixnovio.platform.android.volley;

import android.util.Log;

import java.util.Locale;

/**
 * Small logging helper writing through android.util.Log with the tag "Volley".
 */
public class VolleyLog {
    public static final String TAG = "Volley";

    public static void v(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, format(format, args), tr);
    }

    private static String format(String format, Object... args) {
        // A null format logs an empty string. Locale.US formats numbers such as 1.5 the same way
        // on every device. Example: d("took %d ms", 12) logs took 12 ms.
        if (format == null) {
            return "";
        }
        // Without arguments the text is used as is, so a stray '%' cannot break it.
        return (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
    }
}
