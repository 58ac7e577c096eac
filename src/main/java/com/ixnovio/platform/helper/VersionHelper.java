/*
 * Compares dotted numeric version strings such as 1.2.10 and returns 1 when the remote one is
 * newer, -1 when the local one is newer and 0 when they are equal.
 */
package com.ixnovio.platform.helper;

public class VersionHelper {
	
	private static final String EXP_VERSION_SPLIT = "\\.";

	/**
	 * 比较本地版本与服务端要求版本的大小
	 * return : 0 等于,-1 本地版本高,1本地版本低,如果本地版本比服务端版本大的话无需更新
	 * @return
	 */
	public static int compareKey(String localVersion, String remoteVersion) {
		// Null or empty versions become "0", and a version that is exactly "0" ranks below any
		// other string without parsing.
		if (localVersion == null || localVersion.equals("")) {
			localVersion = "0";
		}
		if (remoteVersion == null || remoteVersion.equals("")) {
			remoteVersion = "0";
		}
		KLog.i("test", "compare " + localVersion + " vs " + remoteVersion);
		if (localVersion.equals("0") && !remoteVersion.equals("0")) {
			return 1;
		} else if (!localVersion.equals("0") && remoteVersion.equals("0")) {
			return -1;
		} else if (localVersion.equals("0") && remoteVersion.equals("0")) {
			return 0;
		} else {
			String localVersions[] = localVersion.split(EXP_VERSION_SPLIT);
			String remoteVersions[] = remoteVersion.split(EXP_VERSION_SPLIT);
			int len = Math.min(localVersions.length, remoteVersions.length);
			for (int i = 0; i < len; i++) {
				// Segments compare as integers, so 1.2.10 vs 1.2.9 returns -1 at the third
				// segment. A non-numeric segment makes parseInt throw NumberFormatException out of
				// the method.
				if (Integer.parseInt(localVersions[i]) > Integer.parseInt(remoteVersions[i])) {
					return -1;
				} else if (Integer.parseInt(localVersions[i]) < Integer.parseInt(remoteVersions[i])) {
					return 1;
				} else {
					// 如果相等继续比较下位
				}
			}
			// 位数多的版本大
			if (localVersions.length > remoteVersions.length) {
				return -1;
			} else if (localVersions.length < remoteVersions.length) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
