/*
 * An error type for failed authentication. Its three constructors pass a message, a raw answer or
 * nothing straight to VolleyError.
 */
package com.ixnovio.platform.android.volley;

/**
 * Indicates an authentication failure (HTTP 401 or 403, or no credentials available).
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
        super();
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
