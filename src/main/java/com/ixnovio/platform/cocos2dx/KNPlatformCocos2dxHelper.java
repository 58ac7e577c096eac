/*
 * Lazily built, process-wide singleton that keeps the activity passed to setActivity; the shown
 * code only writes it.
 */
package com.ixnovio.platform.cocos2dx;

import android.app.Activity;

/**
 * Holds the cocos2d-x game's activity.
 */
public class KNPlatformCocos2dxHelper {

    private static KNPlatformCocos2dxHelper instance;

    private Activity activity;

    /**
     * Synchronized so that two threads asking at once still get one instance.
     */
    public static synchronized KNPlatformCocos2dxHelper getInstance() {
        if (instance == null) {
            instance = new KNPlatformCocos2dxHelper();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
