/*
 * Posts a system notification for each incoming push message. onMessageReceived passes payloads
 * that the Facebook notifications library can render to that library. Every other payload goes
 * through showNotification, using its "title" and "body" values. GcmIntentService also calls
 * showNotification, so both delivery paths share the icon lookup, the channel setup and the tap
 * intent. That intent reopens the app's launcher activity and carries the whole payload as the
 * "push" extra.
 */
package com.ixnovio.platform.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.gcm.GcmListenerService;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

public class FBGcmListenerService extends GcmListenerService {

	private static final String CHANNEL_ID = "push";

	@Override
	public void onMessageReceived(String from, Bundle data) {
		final Context context = getApplicationContext();
		if(NotificationsManager.canPresentCard(data)) {
			// show the fb notification card if this uses proper fb data
			NotificationsManager.presentNotification(FBGcmListenerService.this,
					data, new Intent(getApplicationContext(), getLaunchActivity(context)));
		}else{
			showNotification(context, data, data.getString("title"), data.getString("body"));
		}
	}

	// Also posts the messages that reach GcmIntentService.
	static void showNotification(Context context, Bundle data, String title, String content) {
		Intent intent = new Intent(context, getLaunchActivity(context))
				.setAction(Intent.ACTION_VIEW)
				.putExtra("push", data);
		
		KLog.d("Push", "data=" + data.toString() + ",title=" + title
				+ ",body=" + content);
		
		// The icon falls back in three steps: a drawable named k9_custom_notification_icon if the
		// app ships one, otherwise the application icon, and the platform alert icon if the
		// package lookup fails.
		int notificationIcon = 0;
		notificationIcon = context
				.getResources()
				.getIdentifier("k9_custom_notification_icon", "drawable",
						context.getPackageName());
		if (notificationIcon <= 0) {
			try {
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), 0);
				notificationIcon = info.icon;
			} catch (PackageManager.NameNotFoundException e) {
				notificationIcon = android.R.drawable.ic_dialog_alert;
				e.printStackTrace();
			}
		}
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Since Android 8 a notification is shown only in a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// This runs before every notification; creating a channel whose ID already exists does
			// not add a second channel.
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					KNPlatformResource.getInstance().getString(context, "k9_push_channel_name"),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context, CHANNEL_ID).setSmallIcon(notificationIcon)
				.setContentTitle(title == null ? "title" : title)
				.setContentText(content == null ? "body" : content)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, data.hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		mNotificationManager.notify(data.hashCode(), mBuilder.build());
	}
	
	/**
	 * Gets the package's launch intent from the package manager and loads the class named by its
	 * component through reflection. Returns null if that class cannot be loaded.
	 */
	private static Class<?> getLaunchActivity(Context context) {
		String packageName = context.getApplicationContext().getPackageName();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		String className = intent.getComponent().getClassName();
		Class c = null;
		try{
			c = Class.forName(className);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
		return c;
	}

}
