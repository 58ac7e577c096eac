package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (the services can't be had here): the
 * stand-ins in stubs/com/google/android/gms play the services, so they are available.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS in this stub, whatever the device has.
        return ConnectionResult.SUCCESS;
    }
}
