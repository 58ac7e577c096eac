package com.ixnovio.platform.android.volley;

/**
 * Indicates that there was no connection when performing a Volley request.
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    /**
     * Keeps the underlying exception as the cause of the failure.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
