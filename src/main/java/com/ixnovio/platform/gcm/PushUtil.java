/*
 * Gets a push registration token and reports it to the platform server, either as a bare device
 * before login or tied to an app and user after login. Callers take the process-wide instance,
 * then call sendPreLogin or sendAfterLogin. Both check Play Services first, then start
 * registerInBackground. That task fetches the token off the main thread, gives it to Facebook app
 * events, sends it with the matching request model, and stores it with the app version in private
 * preferences.
 */
package com.ixnovio.platform.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.lang.PlatformMisconfigureException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.ByteArrayBuffer;

public class PushUtil {

	/**
	 * The private preferences file holds the registration ID under PROPERTY_REG_ID, along with the
	 * versionCode it was saved under.
	 */
	private static final String GCMPREFERENCES = "gcmpreferences";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	public static final String PROPERTY_REG_ID = "registration_id";
	private final static String TAG = "pushutil"; // debug

	Context mContext;

	private static PushUtil mPushUtil = null;

	AtomicInteger msgId = new AtomicInteger();
	GoogleCloudMessaging gcm;

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Set only in sendPreLogin. A registration that starts from sendAfterLogin before sendPreLogin
	 * has ever run requests a token with a null sender ID.
	 */
	String SENDER_ID;
	String regid;
	private String appid;
	private String userid;
	SharedPreferences prefs;

	private PushUtil(Context context) {
		mContext = context;
	}

	/**
	 * The context from the first call is kept for the life of the process; contexts passed in
	 * later calls are ignored.
	 */
	public static PushUtil getInstance(Context context) {
		if (mPushUtil == null) {
			mPushUtil = new PushUtil(context);
		}
		return mPushUtil;
	}
	
	public void sendPreLogin() {
		// Check device for Play Services APK.
		int id =mContext.getResources().getIdentifier("k9_google_project_number", "string", mContext.getPackageName());
		if (id > 0) {
			SENDER_ID = mContext.getResources().getString(id);
		} else {
			throw new PlatformMisconfigureException(
					"k9_google_project_number not set...");
		}

		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(mContext);
			regid = getRegistrationId(mContext);
			// getRegistrationId always returns empty, so each call with Play Services present
			// starts a new registration.
			if (TextUtils.isEmpty(regid)) {
				registerInBackground(true);
			}
		}
	}
	
	
	public void sendAfterLogin(String appid, String userid) {
		// Check device for Play Services APK.
		mPushUtil.appid=appid;
		mPushUtil.userid=userid;
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(mContext);
			regid = getRegistrationId(mContext);
			if (TextUtils.isEmpty(regid)) {
				registerInBackground(false);
			}
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices() {
		// Any result other than SUCCESS, such as Play Services being missing or out of date, makes
		// both entry points skip registration without any message.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		}
		return false;
	}
	
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (TextUtils.isEmpty(registrationId)) {
			KLog.i(TAG, "Registration not found.");
		} else {
			// Log when the app was updated since the registration was stored.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			final int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion){
				KLog.i(TAG, "App version changed.");
			}
		}
		// Always empty, so the device registers again.
		return "";
	}
	
	
	private SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(
				GCMPREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the installed versionCode. A failed package lookup becomes a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	public void registerInBackground(final boolean isPreLogin) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String msg = "";
				// Both branches fetch and store the token in the same way; only the backend call
				// differs. An IOException from getToken skips both sending and storing, and msg
				// becomes the error text.
				if(!isPreLogin){
					try {
						InstanceID instanceID = InstanceID.getInstance(mContext);
						regid = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
						AppEventsLogger.setPushNotificationsRegistrationId(regid);
						msg = "Device registered, registration ID=" + regid;
						// The send methods catch their own exceptions, so the ID is stored even
						// when the server request fails.
						sendRegistrationIdToBackendAfterLogin(appid, userid, regid);

						// Persist the regID - no need to register again.
						storeRegistrationId(mContext, regid);
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
				}else{
					try {
						InstanceID instanceID = InstanceID.getInstance(mContext);
						regid = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
						AppEventsLogger.setPushNotificationsRegistrationId(regid);
						msg = "Device registered, registration ID=" + regid;
						
						sendRegistrationIdToBackendPreLogin(regid);
						
						storeRegistrationId(mContext, regid);
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
				}
				
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Runs on the main thread and only logs the result.
				KLog.w(TAG, "end set:" + msg);
			}
		}.execute(null, null, null);
	}
	
	
	/**
	 * Sends the registration ID of the logged-in user to the platform server
	 * over HTTP.
	 */
	private void sendRegistrationIdToBackendAfterLogin(final String appid, final String userid,
			final String registrationId) {
		GCMPushRequestModel model = new GCMPushRequestModel();
		model.setBasicParams();
			// The uid and token come from the user_id and login_token preferences, with an empty
			// string as the default for each.
			String uid = PreferenceUtils.loadString(mContext, "user_id", "");
			String token = PreferenceUtils.loadString(mContext, "login_token", "");
			model.setUserId(uid);
			model.setToken(token);
			model.setRegisterId(registrationId);

		String push_update_url = model.toUrl();
		KLog.d(TAG, push_update_url);

		try {

			// The request uses URLConnection's default GET. The response is read one byte at a
			// time into a buffer that starts at 50 bytes and grows. Any exception is caught, so
			// registration carries on whatever the server does.
			URL myURL = new URL(push_update_url);

			URLConnection ucon = myURL.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			String returncode = new String(baf.toByteArray());
			KLog.v(TAG, returncode);
		} catch (Exception e) {
			e.getMessage();
		}
		
	}
	
	/**
	 * Sends the registration ID of the device to the platform server over
	 * HTTP before login.
	 */
	private void sendRegistrationIdToBackendPreLogin(
			final String registrationId) {
		GCMTokenRequestModel model = new GCMTokenRequestModel();
		model.setBasicParams();
		model.setRegisterId(registrationId);
		
		String push_update_url = model.toUrl();
		KLog.d(TAG, push_update_url);

		try {

			// Same fetch-and-log sequence as the post-login send: a GET whose response body is
			// only logged.
			URL myURL = new URL(push_update_url);

			URLConnection ucon = myURL.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			String returncode = new String(baf.toByteArray());
			KLog.v(TAG, returncode);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Called only from the background task, so the synchronous commit does not block the main
	 * thread.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		KLog.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

}
