/*
 * Works in calls driven by the activity. signIn builds and connects a GoogleApiClient with the
 * activity as its callbacks, and the activity forwards onConnected, onConnectionFailed and
 * onConnectionSuspended back here. The client and handler are kept in the singleton between those
 * calls, so signIn must come first. On connection the account name is read, the client
 * disconnected, and the name bound on the platform with no token; success and failure both finish
 * the activity.
 */
package com.ixnovio.platform.login.googleplus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.model.BindRequestModel;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Binds a Google+ account to the logged-in user from the dashboard, which is the Google API
 * client's listener and forwards its callbacks here: once connected, the account is saved on the
 * platform and reported to SNS's Google+ bind listener; the dashboard then closes. A cancelled
 * sign-in reaches the listener as error -1000, another failed connection as its error code.
 */
public class GooglePlusBindController {

    private static final String TAG = "GooglePlusBindController";

    private static GooglePlusBindController instance;

    private GoogleApiClient client;
    private Handler handler;

    public static synchronized GooglePlusBindController getInstance() {
        if (instance == null) {
            instance = new GooglePlusBindController();
        }
        return instance;
    }

    public void signIn(Activity activity, Handler handler) {
        this.handler = handler;
        // The casts require the activity to implement both listener interfaces; any other activity
        // throws ClassCastException here.
        client = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) activity)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) activity)
                .build();
        client.connect();
    }

    public void onConnected(final Activity activity, Bundle connectionHint) {
        final String account = Plus.AccountApi.getAccountName(client);
        // Only the account name is needed, so the client is disconnected right after reading it.
        client.disconnect();
        // A Google+ bind sends a null token, unlike Facebook's; the account name serves as the id.
        BindRequestModel.save(activity, handler, KNInitConfiguration.googlePlusPid, account, null,
                new BindRequestModel.BindCallback() {
                    @Override
                    public void onBound() {
                        PreferenceUtils.saveString(activity, "googleplus_detail", account);
                        SNS.GooglePlusBindListener listener = SNS.getInstance().getGooglePlusBindListener();
                        if (listener != null) {
                            listener.onGooglePlusBindComplete(account);
                        }
                        activity.finish();
                    }

                    @Override
                    public void onError(Error error) {
                        dispatchError(activity, error);
                    }
                });
    }

    public void onConnectionFailed(Activity activity, ConnectionResult result) {
        Error error = new Error();
        // Only CANCELED becomes -1000 with the localized message; any other failure keeps Google's
        // error code, with the result's toString as its message.
        if (result.getErrorCode() == ConnectionResult.CANCELED) {
            error.setCode(-1000);
            error.setMessage(KNPlatformResource.getInstance().getString(activity, "k9_bind_cancelled"));
        } else {
            error.setCode(result.getErrorCode());
            error.setMessage(result.toString());
        }
        dispatchError(activity, error);
    }

    public void onConnectionSuspended(int cause) {
        KLog.d(TAG, "connection suspended: " + cause);
        // A suspended connection is reconnected at once with the same client, so onConnected may
        // still follow.
        client.connect();
    }

    private void dispatchError(Activity activity, Error error) {
        KLog.d(TAG, "bind error " + error.getCode() + ": " + error.getMessage());
        SNS.GooglePlusBindListener listener = SNS.getInstance().getGooglePlusBindListener();
        if (listener != null) {
            listener.onGooglePlusBindError(error);
        }
        activity.finish();
    }
}
