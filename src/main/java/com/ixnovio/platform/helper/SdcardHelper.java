/*
 * Persists two small pieces of state as plain files: a debug-state string under a
 * com.ixnovio.platform folder on external storage, and a weak account under the same folder name
 * inside the app's files directory. Each save overwrites its file, and each load joins the file's
 * lines and returns null for a missing or empty file. Every method swallows exceptions and acts
 * only while external storage reports MEDIA_MOUNTED, including the methods that use the files
 * directory. The account file name takes its suffix from the server_mode preference, so save, load
 * and remove must run under the same mode to reach the same file.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SdcardHelper {
	public static final String TAG = "SdcardHelper";

	public static final String PATH = "com.ixnovio.platform";
	public static final String ACCOUNT_PATH = "weakaccount_";
	public static final String DEBUG_PATH = "debug";
	/**
	 * Separator placed between username and token before the account text is encoded.
	 */
	public static final String ACCOUNT_SPLIT = "###";

	public static void saveDebugState(Context activity, String state) {
		try {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + PATH + File.separator;
			File newDir = new File(path);
			File newFile = new File(path + DEBUG_PATH);
			KLog.i(TAG, path + DEBUG_PATH);
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				if (!newDir.exists()) {
					// 建立kick9创建目录
					newDir.mkdirs();
				}
				if (!newFile.exists()) {
					// 建立文件
					newFile.createNewFile();
				}
				// FileOutputStream is opened without append, so it truncates and the file holds
				// only the last state written.
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						new FileOutputStream(newFile));
				KLog.i(TAG, state);
				outputStreamWriter.write(state);
				outputStreamWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String loadDebugState(Context activity) {
		String result = null;
		StringBuffer data = new StringBuffer();
		try {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + PATH + File.separator;
			File newFile = new File(path + DEBUG_PATH);
			KLog.d(TAG, path + DEBUG_PATH);
			String line;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				if (newFile.exists()) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(new FileInputStream(newFile)));
					while ((line = bufferedReader.readLine()) != null) {
						// Lines are joined without separators, so a multi-line file reads back as
						// one line.
						data.append(line);
					}
					bufferedReader.close();
					KLog.i(TAG, data.toString());

					KLog.v("debugstate",data.toString());
					if (!TextUtils.isEmpty(data.toString())) {
						result = data.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void saveWeakAccount(Context activity, String username,
			String token) {
		try {
			String path = activity.getFilesDir()
					+ File.separator + PATH + File.separator;
			String suffix = PreferenceUtils.loadString(activity, "server_mode", "");
			File newDir = new File(path);
			// Example: with server_mode "sandbox" the file is weakaccount_sandbox; with no stored
			// mode it is weakaccount_.
			File newFile = new File(path + ACCOUNT_PATH + suffix);
			KLog.i(TAG, path + ACCOUNT_PATH + suffix);
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				if (!newDir.exists()) {
					// 建立kick9创建目录
					newDir.mkdirs();
				}
				if (!newFile.exists()) {
					// 建立文件
					newFile.createNewFile();
				}
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						new FileOutputStream(newFile));
				// Example: username "abc" and token "t1" give abc###t1, which getBytes turns into
				// bytes in the platform default charset before Base64.encode.
				String content = username + ACCOUNT_SPLIT + token;
				String contentEncode = new String(Base64.encode(
						content.getBytes(), 0));
				outputStreamWriter.write(contentEncode);
				outputStreamWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String loadWeakAccount(Context activity) {
		String result = null;
		StringBuffer data = new StringBuffer();
		try {
			String path = activity.getFilesDir()
					+ File.separator + PATH + File.separator;
			String suffix = PreferenceUtils.loadString(activity, "server_mode", "");
			File newFile = new File(path + ACCOUNT_PATH + suffix);
			KLog.d(TAG, path + ACCOUNT_PATH + suffix);
			String line;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				if (newFile.exists()) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(new FileInputStream(newFile)));
					while ((line = bufferedReader.readLine()) != null) {
						data.append(line);
					}
					bufferedReader.close();
					if (!TextUtils.isEmpty(data.toString())) {

						// Returns the decoded username###token text as one string; it is not split
						// here.
						result = new String(Base64.decode(
								data.toString(), 0));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void removeWeakAccount(Context activity) {
		KLog.d(TAG, "removeWeakAccount");
		try {
			String path = activity.getFilesDir()
					+ File.separator + PATH + File.separator;
			String suffix = PreferenceUtils.loadString(activity, "server_mode", "");
			File newFile = new File(path + ACCOUNT_PATH + suffix);
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				if (newFile.exists()) {
					// Only this mode's account file is deleted; the directory stays.
					newFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
