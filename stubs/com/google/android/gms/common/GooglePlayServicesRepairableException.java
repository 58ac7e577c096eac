package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not available here): thrown when the services need an
 * update the user can make.
 */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int errorCode, String message) {
        // No getConnectionStatusCode() in this stub.
        super(message + ": " + errorCode);
    }
}
