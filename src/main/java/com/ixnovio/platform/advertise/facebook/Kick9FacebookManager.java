/*
 * Reports registration, login and purchase events to the Facebook app events logger when a string
 * resource flag enables it. onCreate must run first: it sets the flag and creates the logger that
 * the other methods share. Before it runs, the event methods return early and trackEvent fails on
 * the null logger.
 */
package com.ixnovio.platform.advertise.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.ixnovio.advertise.helper.KALog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Kick9FacebookManager {
	
	private static Kick9FacebookManager manager = null;
	private boolean isFacebookEnable = false;
	private final static String TAG = "Kick9FacebookManager";
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static Kick9FacebookManager getInstance() {
		if(manager == null) manager = new Kick9FacebookManager();
		return manager;
	}
	
	private AppEventsLogger logger;
	
	public void onCreate(Context con) {
		KALog.d(TAG, "onCreate");
		// getIdentifier returns 0 when the resource is missing, so the flag stays false unless the
		// string exists and is exactly 1.
		int enableId = con.getResources().getIdentifier("k9_facebook_enable", "string", con.getPackageName());
		if(enableId > 0 && con.getResources().getString(enableId).equals("1")) {
			isFacebookEnable = true;
		}
		logger = AppEventsLogger.newLogger(con);
	}

	public void onRegister(HashMap<String, Object> hashMap) {
		KALog.d(TAG, "onRegister in " + isFacebookEnable);
		if(!isFacebookEnable) return;
		Bundle params = new Bundle();
		Set<String> keyStrings = hashMap.keySet();
		Iterator<String> iterator = keyStrings.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Each value is turned into a string, so a null value in the map throws.
			String value = hashMap.get(key).toString();
			params.putString(key, value);
		}
		
		
		if(logger != null){
			KALog.d(TAG, "onRegister");
			logger.logEvent("fb_mobile_complete_registration", params);
		}
	}

	public void onLogin(HashMap<String, Object> hashMap) {
		KALog.d(TAG, "onLogin in " + isFacebookEnable);
		if(!isFacebookEnable) return;
		String uid = String.valueOf(hashMap.get("userid"));
		
		if(logger != null){
			KALog.d(TAG, "onLogin");
			logger.logEvent("login : userid = " + uid);
		}
	}

	public void onPay(HashMap<String, Object> hashMap) {
		KALog.d(TAG, "onPay in " + isFacebookEnable);
		if(!isFacebookEnable) return;
		// Amounts come in cents: 1999 with currency USD logs a purchase of 19.99 USD.
		double amount = Float.parseFloat(hashMap.get("amount").toString());
		String currency = hashMap.get("currency").toString();
		Bundle params = new Bundle();
		params.putString("fb_currency", currency);
		KALog.e("ltp", amount/100.0+"");
		if(logger != null){
			KALog.d(TAG, "onPay");
			// amount is given in cents
			logger.logPurchase(BigDecimal.valueOf(amount/100.0),
					Currency.getInstance(currency));
		}
	}
	
	public void trackEvent(String name, Bundle data) {
		logger.logEvent(name, data);
	}

}
