/*
 * Computes the MD5 digest of a byte array and returns it as a 32-character lowercase hex string,
 * or null when MD5 is unavailable.
 */
package com.ixnovio.platform.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SigHelper {

	/**
	 * Use MD5 to generate sig param
	 */
	public synchronized static String MD5(byte[] value) {

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(value);
			byte[] sigBytes = messageDigest.digest();

			String sigHexString = "";
			for (int i = 0; i < sigBytes.length; i++) {
				String hex = Integer.toHexString(0xFF & sigBytes[i]);
				// A byte below 0x10 gives one hex digit, for example 0x0a gives "a", which is
				// padded to "0a" so every byte takes two characters.
				if (hex.length() < 2) {
					for (int j = 0; j < 2 - hex.length(); j++) {
						hex = "0" + hex;
					}
				}
				sigHexString = sigHexString + hex;
			}

			return sigHexString;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
