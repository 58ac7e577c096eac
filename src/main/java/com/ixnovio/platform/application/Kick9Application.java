/*
 * Starts the Facebook SDK with the application context, then passes this Application to the
 * advertise manager singleton, once each time the process is created.
 */
package com.ixnovio.platform.application;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;

public class Kick9Application extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        Kick9AdvertiseManager.getInstance().applicationInit(this);
    }
}
