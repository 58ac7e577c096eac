package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services (not available here): the callbacks through which a
 * connection to the services reports back, which the login and dashboard activities implement,
 * and a client that signs in. Connecting signs in with the Google account on the device,
 * deviceAccount, which the host (a test or the start) sets; with none set the user backs out of
 * the account picker and the connection fails as CANCELED. It answers on the main looper.
 */
public class GoogleApiClient {

    /** The Google account on the device (its account name), or null. */
    public static volatile String deviceAccount;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private volatile boolean connected;

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = deviceAccount != null;
                if (connected) {
                    callbacks.onConnected(null);
                } else {
                    // Fails at once with CANCELED and no resolution; the real client reports
                    // SIGN_IN_REQUIRED with a resolution that opens the account picker.
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.CANCELED));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        /**
         * No addApi() in this stub; the real builder needs at least one API before build().
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
