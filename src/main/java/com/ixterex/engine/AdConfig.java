package com.ixterex.engine;

/**
 * The ad library's settings.
 */
public final class AdConfig {

	/** AdDatabase serves the best ads from the first half of this many. */
	public static int cacheAdCount = 10;

	/** How long a DGAdApi load may take before it ends in onAdError, in ms. */
	public static long loadTimeout = 10000;

	/** The ad server; the start and the tests point it at the stand-in server. */
	public static String serverUrl = "http://ads.ixterex.example";
}
