package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not available here): thrown when the services are missing.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        // The code is only in the message in this stub.
        super("Google Play services not available: " + errorCode);
    }
}
