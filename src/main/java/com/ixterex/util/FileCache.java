/*
 * Maps each picture url to a file in the app's cache folder; init must run before getFile, or
 * there is no folder.
 */
package com.ixterex.util;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The files of downloaded ad pictures, one for each url, in the app's cache folder.
 */
public final class FileCache {

	private static File dir;

	public static void init(Context context) {
		dir = new File(context.getCacheDir(), "ixterex");
		dir.mkdirs();
	}

	/**
	 * The file that holds (or will hold) the picture of this url; it is named by the url's MD5.
	 */
	public static File getFile(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// The hash is written as 32 zero-padded lower-case hex digits, so every url gives a
			// name of the same length.
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}
}
