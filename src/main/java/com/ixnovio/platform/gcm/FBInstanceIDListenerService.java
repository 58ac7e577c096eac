/*
 * Runs when the instance ID token changes. It fetches a fresh token for the sender ID read from
 * the k9_google_project_number resource and hands it to Facebook app events as the push
 * registration ID. Any failure is logged and not retried here.
 */
package com.ixnovio.platform.gcm;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Listen for changes to instance ID tokens. Register for new tokens with the 
 * Facebook sdk upon change.
 */
public class FBInstanceIDListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		KLog.e("FBInstanceIDListenerService", "onTokenRefresh");
		try {
			// Locking on the service instance stops two refreshes on this object from fetching and
			// reporting tokens at the same time.
			synchronized(this){
				InstanceID instanceID = InstanceID.getInstance(this);
	
				String SENDER_ID = KNPlatformResource.getInstance().getString(this, "k9_google_project_number");
				String registrationId = instanceID.getToken(
						SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
	
				AppEventsLogger.setPushNotificationsRegistrationId(registrationId);
			}

		} catch (Exception ex) {
			KLog.e("FBInstanceIDListenerService", "Failed to complete token refresh", ex);
		}
	}
}
