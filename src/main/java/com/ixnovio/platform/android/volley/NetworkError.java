/*
 * An error type for network failures. Its constructors pass nothing, a cause or a raw answer
 * straight to VolleyError.
 */
package com.ixnovio.platform.android.volley;

/**
 * Indicates a network failure while performing a request.
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }
}
