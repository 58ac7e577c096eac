package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (the services can't be had here): a connection's result, as
 * a code; SUCCESS is 0, CANCELED that the user backed out.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int CANCELED = 13;

    /**
     * No hasResolution() or startResolutionForResult() in this stub.
     */
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
