package com.ixnovio.platform.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.gcm.GcmListenerService;
import com.ixnovio.platform.helper.KLog;

public class FBGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		final Context context = getApplicationContext();
		if(NotificationsManager.canPresentCard(data)) {
			// show the fb notification card if this uses proper fb data
			NotificationsManager.presentNotification(FBGcmListenerService.this,
					data, new Intent(getApplicationContext(), getLaunchActivity(context)));
		}else{
			Intent intent = new Intent(context, getLaunchActivity(context))
					.setAction("android.intent.action.VIEW")
					.putExtra("push", data);
			String title = data.getString("title");
			String content = data.getString("body");
			
			KLog.d("Push", "data=" + data.toString() + ",title=" + title
					+ ",body=" + content);
			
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
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context).setSmallIcon(notificationIcon)
					.setContentTitle(title == null ? "title" : title)
					.setContentText(content == null ? "body" : content)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(data.hashCode(), mBuilder.build());
		}
	}
	
	private Class<?> getLaunchActivity(Context context) {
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
