/*
 * Wraps android.util.Log so that each level is emitted only while its public static flag is true,
 * and by default only warnings and errors reach the log. The flags can be changed at run time and
 * are read on every call. Callers still build the message string before the check, so a disabled
 * level skips only the Log call; for that reason BaseUtils tests VERBOSE itself before it
 * assembles its header dump.
 */
package com.ixnovio.platform.ads.helper;

import android.util.Log;

public class KNAdsLog {

    public static boolean VERBOSE = false;
    public static boolean DEBUG = false;
    public static boolean INFO = false;
    public static boolean WARN = true;
    public static boolean ERR = true;

    public static void v(String tag, String msg) {
        if (VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (VERBOSE) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (INFO) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (INFO) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (ERR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ERR) {
            Log.e(tag, msg, tr);
        }
    }

}
