/*
 * Registers a callback, then starts a Facebook sign-in with publish or read permission. Success
 * calls share(), and a cancel or an error calls error() with -7. Nothing is saved and no activity
 * is finished here; what follows is up to the callback.
 */
package com.ixnovio.platform.login.facebook;

import android.app.Activity;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Signs in with Facebook for a share that has no access token yet, then lets the share go on
 * (share()) or reports why it can't (error(): -7, as the share's own cancel and errors).
 */
public class FacebookShareBindController {

    private static FacebookShareBindController instance;

    public static synchronized FacebookShareBindController getInstance() {
        if (instance == null) {
            instance = new FacebookShareBindController();
        }
        return instance;
    }

    /**
     * @param isPublish asks for the permission to publish (publish_actions), else the public
     *                  profile only
     */
    public void login(Activity activity, Handler handler, boolean isPublish, final FacebookShareBindCallback callback) {
        // Registered before either logIn call below so the sign-in's result reaches it; the
        // LoginResult itself is not read.
        LoginManager.getInstance().registerCallback(CallbackManager.Factory.create(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.share();
            }

            @Override
            public void onCancel() {
                // Cancel and error share code -7; only the message, "cancel" or Facebook's own,
                // tells them apart.
                callback.error(-7, "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                callback.error(-7, exception.getMessage());
            }
        });
        if (isPublish) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }
    }

    public interface FacebookShareBindCallback {
        void share();

        void error(int code, String msg);
    }
}
