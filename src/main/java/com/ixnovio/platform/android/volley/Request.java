/*
 * The base of every request. It holds the url, method, retry policy, cache flag, cancel flag and
 * sequence number, and builds the POST body from getParams. Subclasses supply
 * parseNetworkResponse, which runs on a worker thread, and deliverResponse, which runs on the
 * delivery thread. Errors go to the listener given to the constructor.
 */
package com.ixnovio.platform.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Base class of all requests.
 *
 * @param <T> the type of the parsed answer
 */
public abstract class Request<T> {

    /** Supported HTTP methods. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy;
    private boolean shouldCache = true;
    /**
     * This is volatile because cancel is called on one thread while workers and the delivery
     * thread read the flag.
     */
    private volatile boolean canceled;
    /**
     * This is zero until RequestQueue.add sets it; the first request added to a queue gets 1.
     */
    private int sequence;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
        // Every request starts with its own default policy, because the policy holds per-request
        // counters.
        setRetryPolicy(new DefaultRetryPolicy());
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The key under which the answer is cached: the url. */
    public String getCacheKey() {
        return url;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Timeout of the next attempt, taken from the retry policy. */
    public final int getTimeoutMs() {
        // A null policy, which setRetryPolicy allows, falls back to 2500 ms.
        return retryPolicy != null ? retryPolicy.getCurrentTimeout() : DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return shouldCache;
    }

    /** Marks the request canceled; no answer will be delivered afterwards. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Set by the queue in the order requests are added. */
    public final Request<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public final int getSequence() {
        return sequence;
    }

    /** Extra HTTP headers to send. Empty by default. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Form parameters for a POST body. Null by default. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + DEFAULT_PARAMS_ENCODING;
    }

    /** The body to send: the url-encoded params, or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        // Null params give a null body; an empty map gives an empty byte array.
        Map<String, String> params = getParams();
        if (params == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            // Pairs are joined in the map's iteration order. Example: a = x y and b = null give
            // a=x+y&b=, because URLEncoder writes a space as + and a null value is sent as empty.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), DEFAULT_PARAMS_ENCODING));
                sb.append('=');
                String value = entry.getValue();
                sb.append(URLEncoder.encode(value == null ? "" : value, DEFAULT_PARAMS_ENCODING));
            }
            return sb.toString().getBytes(DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("Encoding not supported: " + DEFAULT_PARAMS_ENCODING, e);
        }
    }

    /** Parses the raw answer on a worker thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Hands the parsed answer to the listener, on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Hands an error to the error listener, if any. */
    public void deliverError(VolleyError error) {
        // With no listener, the error is dropped silently.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public String toString() {
        // Example: a canceled request with sequence 3 prints [X], then its url, then #3.
        return (canceled ? "[X] " : "[ ] ") + url + " #" + sequence;
    }
}
