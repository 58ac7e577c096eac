package com.facebook;

import android.content.Context;

/**
 * Stand-in for Facebook's SDK, which can't be had here: it only remembers that the app set it up.
 */
public class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
