/*
 * Lazily created singleton that reads an on/off switch and an app id from the app's string
 * resources in onCreate, and keeps the switch in an instance flag. onLogin, onRegister and onPay
 * check that flag, so onCreate must run first. Until it has run, or when the switch is off, those
 * three methods return without doing anything.
 */
package com.ixnovio.platform.advertise.nativex;

import android.content.Context;
import android.text.TextUtils;

import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;

public class Kick9NativeXManager {

	public final static String TAG = "Kick9NativeXManager";
	private static Kick9NativeXManager manager;
	//是否开启NativeX的判断
	private boolean isNativeXEnable = false;
	private Kick9NativeXManager() {}

	public static Kick9NativeXManager getInstance() {
		if (manager == null) {
			manager = new Kick9NativeXManager();
		}
		return manager;
	}

	public void onCreate(Context applicationContext) {

		//先判断是否开启 如果开启了 则进行初始化
		int id = applicationContext.getResources().getIdentifier(
				"k9_nativex_enable", "string",
				applicationContext.getPackageName());
		//如果应用配置了nativex_enable 并且值为1
		if (id > 0 && applicationContext.getString(id).equals("1")) {
			// The flag is never set back to false, so a later onCreate cannot switch it off.
			isNativeXEnable = true;
		}

		if (isNativeXEnable) {
			int nativeXId = applicationContext.getResources().getIdentifier(
					"k9_nativex_app_id", "string",
					applicationContext.getPackageName());
			String appId = null;
			if (nativeXId > 0) {
				KALog.d(TAG, applicationContext.getString(nativeXId));
				appId = applicationContext.getResources().getString(nativeXId);
			}
			if (!TextUtils.isEmpty(appId)) {
				KALog.w(TAG, "nativex init...");
				// TODO: NativeX初始化
			}
		}


	}
		public void onLogin(HashMap<String, Object> param) {
			if (isNativeXEnable) {
				// TODO
			}
		}

	public void onRegister(HashMap<String, Object> param) {
		if (!isNativeXEnable) return;
		//TODO:
	}

	public void onPay(HashMap<String, Object> param) {
		if (!isNativeXEnable) return;
		//TODO:
	}




}
