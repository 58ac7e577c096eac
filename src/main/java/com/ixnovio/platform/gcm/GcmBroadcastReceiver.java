/*
 * Receives push broadcasts and forwards the intent to GcmIntentService while holding a wake lock.
 * The "push_notification" preference is the switch: a stored "1" means the broadcast is only
 * logged. Any other value, including the default "0", starts the service.
 */
package com.ixnovio.platform.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	String TAG = "GcmBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		KLog.d(TAG, intent.getAction());
		
		String status =PreferenceUtils.loadString(context, "push_notification", "0");
		if("1".equals(status)){
			KLog.d(TAG, "close serve");
		}else{
			KLog.d(TAG, "start serve");
			ComponentName comp = new ComponentName(
					context.getPackageName(),
					GcmIntentService.class.getName());
			// Start the service, keeping the device awake while it is launching.
			startWakefulService(context, (intent.setComponent(comp)));
			// RESULT_OK is reported only on the path that starts the service.
			setResultCode(Activity.RESULT_OK);
		}
	}
}
