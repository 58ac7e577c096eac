/*
 * Receives the Google Play services connection callbacks through one shared instance and only logs
 * them, at debug level or as a warning for a failure; none of the Activity, Bundle or
 * ConnectionResult arguments is kept, so no call changes any state.
 */
package com.ixnovio.platform.login.googleplus;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.ixnovio.platform.helper.KLog;

/**
 * Hears the Google Play services connection that the login activity forwards to it. The login
 * flow signs in with the platform's own accounts, so it only notes what happened.
 */
public class GooglePlusLoginController {

    private static final String TAG = "GooglePlusLoginController";

    private static GooglePlusLoginController instance;

    /**
     * Created lazily on the first call; synchronized so two threads cannot make two instances.
     */
    public static synchronized GooglePlusLoginController getInstance() {
        if (instance == null) {
            instance = new GooglePlusLoginController();
        }
        return instance;
    }

    public void onConnected(Activity activity, Bundle data) {
        KLog.d(TAG, "connected");
    }

    public void onConnectionFailed(Activity activity, ConnectionResult result) {
        KLog.w(TAG, "connection failed: " + result);
    }

    public void onConnectionSuspended(int cause) {
        KLog.d(TAG, "connection suspended: " + cause);
    }
}
