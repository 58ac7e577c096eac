package com.ixnovio.platform.helper;

public class VersionHelper {
	
	private static final String EXP_VERSION_SPLIT = "\\.";

	/**
	 * 比较本地版本与服务端要求版本的大小
	 * return : 0 等于,-1 本地版本高,1本地版本低,如果本地版本比服务端版本大的话无需更新
	 * @return
	 */
	public static int compareKey(String localKey, String remoteKey) {
		if (localKey == null || localKey.equals("")) {
			localKey = "0";
		}
		if (remoteKey == null || remoteKey.equals("")) {
			remoteKey = "0";
		}
		KLog.i("test", "compare " + localKey + " vs " + remoteKey);
		if (localKey.equals("0") && !remoteKey.equals("0")) {
			return 1;
		} else if (!localKey.equals("0") && remoteKey.equals("0")) {
			return -1;
		} else if (localKey.equals("0") && remoteKey.equals("0")) {
			return 0;
		} else {
			String localVersions[] = localKey.split(EXP_VERSION_SPLIT);
			String remoteVersions[] = remoteKey.split(EXP_VERSION_SPLIT);
			int len = Math.min(localVersions.length, remoteVersions.length);
			for (int i = 0; i < len; i++) {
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
