package com.ixnovio.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;

/**
 * The platform's own activities forward their lifecycle here.
 */
public class KNPlatformLifeCycle {

    private static final String TAG = "KNPlatformLifeCycle";

    private static KNPlatformLifeCycle instance;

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
        UploadAvatarHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
