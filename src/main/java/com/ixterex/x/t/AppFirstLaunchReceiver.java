/*
 * Handles package-added broadcasts. When the new package matches an entry that AdsManager.click
 * stored, it raises that ad's state in its slot's database. It then deletes the entry, so a later
 * install of the same package counts nothing.
 */
package com.ixterex.x.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixterex.database.AdDatabase;
import com.ixterex.engine.AdsManager;

/**
 * Gets the broadcasts InstallReceiver hands on. When an app is installed whose ad was clicked,
 * that ad's state goes up in its slot's AdDatabase, so the slot serves it after the others.
 */
public class AppFirstLaunchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
			return;
		}
		// For a package: uri this part is the package name, which is the key AdsManager.click
		// stored under.
		String pkg = intent.getData().getSchemeSpecificPart();
		SharedPreferences clicked = context.getSharedPreferences(AdsManager.CLICKED_ADS, Context.MODE_PRIVATE);
		String ad = clicked.getString(pkg, null);
		if (ad == null) {
			return;
		}
		// The stored value is "appId\nslotId\nadId", so ids[0], ids[1] and ids[2] hold those in
		// that order.
		String[] ids = ad.split("\n");
		new AdDatabase(context, ids[0], ids[1]).incrementState(ids[2]);
		clicked.edit().remove(pkg).apply();
	}
}
