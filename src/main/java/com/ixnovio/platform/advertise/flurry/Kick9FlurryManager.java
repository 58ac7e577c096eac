/*
 * Reads a string resource flag that turns Flurry tracking on. When it is enabled, the class looks
 * up the app key on start and copies login, registration and purchase fields from the caller's map
 * into string maps. onCreate must run before the other methods, since each checks the flag it sets
 * and does nothing while it is false.
 */
package com.ixnovio.platform.advertise.flurry;

import android.content.Context;
import android.text.TextUtils;

import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;
import java.util.Map;

public class Kick9FlurryManager {

	public final static String TAG = "Kick9FlurryManager";
	private boolean isFlurryEnable = false;
	private static Kick9FlurryManager manager = null;

	/**
	 * Private, so getInstance returns the only instance.
	 */
	private Kick9FlurryManager() {
	}

	public static Kick9FlurryManager getInstance() {
		if (manager == null)
			manager = new Kick9FlurryManager();
		return manager;
	}

	public void onCreate(Context con) {
		int id = con.getResources().getIdentifier("k9_flurry_enable", "string", con.getPackageName());
		// A missing resource gives id 0, so tracking stays off unless the string exists and equals
		// 1.
		if (id > 0 && con.getString(id).equals("1")) {
			isFlurryEnable = true;
		}
	}

	public void onStart(Context con) {
		if (isFlurryEnable) {
			String appKey = null;
			int keyId = con.getResources().getIdentifier("k9_flurry_app_key", "string", con.getPackageName());
			if (keyId > 0) {
				appKey = con.getResources().getString(keyId);
			}
			// The warning is logged only when the key resource exists and is not empty.
			if (!TextUtils.isEmpty(appKey)) {
				KALog.w(TAG, "flurry init...");
			}
		}
	}

	public void onStop(Context con) {
		if (isFlurryEnable) {
			int keyId = con.getResources().getIdentifier("k9_flurry_app_key", "string", con.getPackageName());
			if (keyId > 0) {
				String appKeyString = con.getResources().getString(keyId);
			}
		}
	}

	public void onLogin(HashMap<String, Object> hashMap) {
		if (!isFlurryEnable)
			return;
		String uid = hashMap.get("userid").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
	}

	public void onRegister(HashMap<String, Object> hashMap) {
		if (!isFlurryEnable)
			return;
		String uid = hashMap.get("userid").toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
	}

	public void onPay(HashMap<String, Object> hashMap) {
		if (!isFlurryEnable)
			return;
		// Each of the four keys must be present, as toString on a missing entry throws
		// NullPointerException.
		String userid = hashMap.get("userid").toString();
		String orderid = hashMap.get("orderid").toString();
		String amount = hashMap.get("amount").toString();
		String currency = hashMap.get("currency").toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userid);
		params.put("orderId", orderid);
		params.put("amount", amount);
		params.put("currency", currency);
	}

}
