package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for Facebook's sign-in (Facebook can't be had here). The sign-in picks the Facebook
 * account on the device, deviceAccount, which the host (a test or the start) sets; with none set
 * the user backs out and it reports a cancel. It answers on the main looper, as Facebook's
 * sign-in screen does when it closes, and a signed-in account's token, granted the permissions
 * the sign-in asked for, becomes the current one.
 */
public class LoginManager {

    /** The Facebook account on the device, or null. */
    public static volatile AccessToken deviceAccount;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager is ignored; the SDK delivers the sign-in screen's result through it,
        // so no onActivityResult call is needed here.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Publish and read sign-ins behave alike here.
        logIn(permissions);
    }

    private void logIn(final Collection<String> permissions) {
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken account = deviceAccount;
                if (account == null) {
                    answer.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(account.getToken(), account.getUserId(), permissions);
                AccessToken.setCurrentAccessToken(token);
                answer.onSuccess(new LoginResult(token));
            }
        });
    }
}
