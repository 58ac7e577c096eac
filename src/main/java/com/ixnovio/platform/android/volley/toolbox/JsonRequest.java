/*
 * Holds the success listener and a request body string that getBody encodes as UTF-8, and gives
 * the JSON content type. Subclasses supply parseNetworkResponse, which turns the response into T;
 * deliverResponse then passes that T to the listener.
 */
package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

/**
 * A request that sends an optional JSON string body and parses the answer into T.
 */
public abstract class JsonRequest<T> extends Request<T> {
    /**
     * Used both to encode the body and in the Content-Type value, so the two always agree.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    private final Response.Listener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed; the parsed result is then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        // Always "application/json; charset=utf-8"; HurlStack sends it only when getBody returns
        // bytes.
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        // A null body means HurlStack writes nothing for a POST.
        if (requestBody == null) {
            return null;
        }
        try {
            return requestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the body is logged and left out, not thrown, so the request
            // goes out without a body.
            VolleyLog.e("Unsupported encoding %s", PROTOCOL_CHARSET);
            return null;
        }
    }
}
