package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Facebook's SDK, which can't be had here: it remembers that the app set it up, and
 * reads the app's Facebook app id from the manifest (meta-data com.facebook.sdk.ApplicationId).
 */
public class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static String getApplicationId() {
        // Before sdkInitialize this fails on a null context; the SDK throws
        // FacebookSdkNotInitializedException instead.
        try {
            return applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
