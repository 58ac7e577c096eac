/*
 * An immutable holder for one raw answer's status, body, headers and not-modified flag, read by
 * request parsers and by VolleyError.
 */
package com.ixnovio.platform.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Raw answer of a network request: status code, body and headers.
 */
public class NetworkResponse {
    /** HTTP status code. */
    public final int statusCode;

    /** Response body. */
    public final byte[] data;

    /** Response headers, never null. */
    public final Map<String, String> headers;

    /** True when the server answered 304 Not Modified. */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
            boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        // A null header map is replaced by an empty one, so readers need no null check. The body
        // itself may still be null.
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
        this.notModified = notModified;
    }

    /** A plain 200 OK answer. */
    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this(200, data, headers, false);
    }
}
