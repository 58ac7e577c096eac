/*
 * Writes the ad library's error and debug messages to logcat under one tag; the exception variants
 * log the exception's text with its stack trace.
 */
package com.ixterex.util;

import android.util.Log;

/**
 * The ad library's log, under one tag.
 */
public final class AdLog {

	private static final String TAG = "ixterex";

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void errorException(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debugException(Exception e) {
		Log.d(TAG, String.valueOf(e), e);
	}
}
