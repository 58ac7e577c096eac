/*
 * Handles push intents forwarded by GcmBroadcastReceiver on the IntentService worker thread, then
 * releases the wake lock that the receiver took. The message type chooses what is shown. Send
 * errors and deleted-message notices get a fixed title with the raw extras as text. Ordinary
 * messages show their own title and content and log an analytics event. All notifications are
 * posted through FBGcmListenerService.showNotification.
 */
package com.ixnovio.platform.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	String TAG ="Gcm Intent Service";
	Notification m_Notification;
	NotificationCompat.Builder builder;
	private String mDeviceId;
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		KLog.i(TAG, "start Handle Intent");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		// An empty extras bundle skips all handling but still reaches the wake lock release below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification(intent, "Send error", extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(intent, "Deleted messages on server ",
						extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Ordinary messages take their text from the "content" extra. A null title or
				// content is replaced by a placeholder in showNotification.
				sendNotification(intent, extras.getString("title"),
						extras.getString("content"));
				KLog.i(TAG,
						"Received: " + extras.toString());
				
				// The stored app_id value is only logged here.
				String appid = PreferenceUtils.loadStringOutGame(this,
						"app_id", "");
				
				KLog.d(TAG, appid);
				
				FirebaseAnalytics.onCreate(this);
				// Each ordinary message records one receive_push_message event with no parameters.
				FirebaseAnalytics.onEvent(this, "receive_push_message", null);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Intent intent,String title, String msg) {
		FBGcmListenerService.showNotification(this, intent.getExtras(), title, msg);
	}
	
	/**
	 * Looks up the telephony device ID lazily and caches it. When the telephony manager returns
	 * null, "" is stored, and an empty cache triggers a new lookup on every call.
	 */
	public String getTelephonyDeviceId(){
		if (TextUtils.isEmpty(mDeviceId)) {
			calcDeviceId(this);
		}
		return mDeviceId;
	}
	
	private void calcDeviceId(Context context){
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String telephonyId = tMgr.getDeviceId();
		if (telephonyId != null){
			mDeviceId = telephonyId;
		} else {
			mDeviceId = "";
		}
	}
}
