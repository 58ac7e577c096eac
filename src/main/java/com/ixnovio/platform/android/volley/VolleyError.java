/*
 * The checked base exception for request failures, optionally carrying the raw server answer.
 * Subclasses differ only in their type.
 */
package com.ixnovio.platform.android.volley;

/**
 * Base class for all errors reported by a Volley request.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    /** The server's answer when there was one, otherwise null. */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        // This constructor sets no message and no cause, so getMessage returns null.
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }
}
