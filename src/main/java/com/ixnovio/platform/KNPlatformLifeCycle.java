/*
 * Receives the lifecycle calls of the platform's own activities. Most are only logged.
 * onActivityResult hands each result to the avatar upload and to whichever Facebook share
 * controllers are waiting for one.
 */
package com.ixnovio.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;
import com.ixnovio.platform.share.facebook.FacebookShareLinkController;
import com.ixnovio.platform.share.facebook.FacebookSharePhotoController;
import com.ixnovio.platform.share.facebook.FacebookShareVideoController;

/**
 * The platform's own activities forward their lifecycle here.
 */
public class KNPlatformLifeCycle {

    private static final String TAG = "KNPlatformLifeCycle";

    private static KNPlatformLifeCycle instance;

    /**
     * One lazily built instance, shared by all of the platform's activities.
     */
    public static synchronized KNPlatformLifeCycle getInstance() {
        if (instance == null) {
            instance = new KNPlatformLifeCycle();
        }
        return instance;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        KLog.d(TAG, "onCreate " + activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        KLog.d(TAG, "onNewIntent " + activity);
    }

    public void onResume(Activity activity) {
        KLog.d(TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        KLog.d(TAG, "onPause " + activity);
    }

    public void onDestroy(Activity activity) {
        KLog.d(TAG, "onDestroy " + activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        KLog.d(TAG, "onActivityResult " + activity + " " + requestCode + " " + resultCode);
        // The avatar helper gets every result, whatever its request code, before any share
        // controller does.
        UploadAvatarHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        // A share waiting for its dialog's result takes it through its callback manager (none yet
        // while it signs in).
        FacebookShareLinkController link = FacebookShareLinkController.getInstance();
        // The same result reaches every controller that passes both checks, so the link, photo and
        // video shares can all see one request code.
        if (link.isRegistered && link.getCallbackManager() != null) {
            link.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
        FacebookSharePhotoController photo = FacebookSharePhotoController.getInstance();
        if (photo.isRegistered && photo.getCallbackManager() != null) {
            photo.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
        FacebookShareVideoController video = FacebookShareVideoController.getInstance();
        if (video.isRegistered && video.getCallbackManager() != null) {
            video.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }
}
