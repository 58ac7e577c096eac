/*
 * Tells whether a package is installed by asking the package manager for its info; a missing
 * package throws NameNotFoundException, which maps to false.
 */
package com.ixterex.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {

	/**
	 * Whether the app of this package is installed on the device.
	 */
	public static boolean isAppInstalled(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
