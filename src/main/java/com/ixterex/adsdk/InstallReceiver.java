/*
 * Hands each received broadcast, unchanged, to a newly created AppFirstLaunchReceiver, which does
 * all the handling.
 */
package com.ixterex.adsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixterex.x.t.AppFirstLaunchReceiver;

public class InstallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppFirstLaunchReceiver receiver = new AppFirstLaunchReceiver() ;
		receiver.onReceive(context, intent);
	}
}
