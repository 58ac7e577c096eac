/*
 * Holds the context passed to onCreate, reads the InMobi app id resource, and passes registration
 * broadcasts on to a Kick9AdReceiver. onRegister takes its own context and does not depend on the
 * stored one.
 */
package com.ixnovio.platform.advertise.inmobi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.advertise.helper.KALog;
import com.ixnovio.platform.advertise.Kick9AdReceiver;

public class Kick9InMobiManager {
	private Context context;
	private static Kick9InMobiManager manager = null;
	
	private String TAG = "Kick9InMobiManager";
	
	public static Kick9InMobiManager getInstance() {
		if(manager == null) manager = new Kick9InMobiManager();
		return manager;
	}
	
	/**
	 * If k9_inmobi_app_id is absent, the identifier is 0 and the app id stays null.
	 */
	public void onCreate(Context con) {
		KALog.d(TAG, "onCreate");
		this.context = con;
		int inMobi_id = con.getResources().getIdentifier("k9_inmobi_app_id", "string", con.getPackageName());
		String appId = inMobi_id > 0 ? con.getResources().getString(inMobi_id) : null;
	}

	/**
	 * Builds a new receiver for each call and hands it this call's context and intent directly.
	 */
	public void onRegister(Context context, Intent intent) {
		Kick9AdReceiver receiver = new Kick9AdReceiver();
		receiver.onReceive(context, intent);
	}

	public void onLogin(String userId) {
		
	}

	public void onPay(Intent data, Bundle extras) {
		
		
	}

}
