/*
 * Registers a callback on Facebook's LoginManager, then starts a read-permission sign-in. Each of
 * the three outcomes ends in onBound or dispatchError, and both finish the activity, so the
 * dashboard always closes. On success, the Facebook user id and access token go to
 * BindRequestModel.save with the Facebook pid. The user id is stored as facebook_detail only once
 * the platform confirms the bind.
 */
package com.ixnovio.platform.login.facebook;

import android.app.Activity;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.model.BindRequestModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.Arrays;

/**
 * Binds a Facebook account to the logged-in user from the dashboard: signs in with Facebook,
 * saves the account on the platform and reports to SNS's Facebook bind listener; the dashboard
 * then closes. A cancelled sign-in reaches the listener as error -1000, a Facebook error as -7.
 */
public class FacebookBindController {

    private static final String TAG = "FacebookBindController";

    private static FacebookBindController instance;

    public static synchronized FacebookBindController getInstance() {
        if (instance == null) {
            instance = new FacebookBindController();
        }
        return instance;
    }

    public void login(final Activity activity, final Handler handler) {
        // The callback is registered before logInWithReadPermissions below starts the sign-in, so
        // the result finds it.
        LoginManager.getInstance().registerCallback(CallbackManager.Factory.create(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                final AccessToken token = result.getAccessToken();
                BindRequestModel.save(activity, handler, KNInitConfiguration.facebookPid, token.getUserId(),
                        token.getToken(), new BindRequestModel.BindCallback() {
                            @Override
                            public void onBound() {
                                // Stored only after the platform accepts the bind, so a refused
                                // bind leaves any earlier value in place.
                                PreferenceUtils.saveString(activity, "facebook_detail", token.getUserId());
                                SNS.FacebookBindListener listener = SNS.getInstance().getFacebookBindListener();
                                if (listener != null) {
                                    listener.onFacebookBindComplete(token.getUserId());
                                }
                                activity.finish();
                            }

                            @Override
                            public void onError(Error error) {
                                dispatchError(activity, error);
                            }
                        });
            }

            @Override
            public void onCancel() {
                // -1000 marks the user's cancel, apart from Facebook errors (-7), so the listener
                // can tell the two apart; the message is a localized resource.
                Error error = new Error();
                error.setCode(-1000);
                error.setMessage(KNPlatformResource.getInstance().getString(activity, "k9_bind_cancelled"));
                dispatchError(activity, error);
            }

            @Override
            public void onError(FacebookException exception) {
                Error error = new Error();
                error.setCode(-7);
                error.setMessage(exception.getMessage());
                dispatchError(activity, error);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Shared by all failures: log the error, tell the listener if one is set, and finish. The
     * activity is finished even when there is no listener.
     */
    private void dispatchError(Activity activity, Error error) {
        KLog.d(TAG, "bind error " + error.getCode() + ": " + error.getMessage());
        SNS.FacebookBindListener listener = SNS.getInstance().getFacebookBindListener();
        if (listener != null) {
            listener.onFacebookBindError(error);
        }
        activity.finish();
    }
}
