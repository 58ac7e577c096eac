/*
 * Runs a request through the HttpStack and turns the raw answer into a NetworkResponse or a Volley
 * error. Each pass of the loop is one attempt. A 304 or 2xx answer returns; other codes throw
 * AuthFailureError or ServerError. A socket or connect timeout goes to the request's retry policy
 * and, if that policy does not throw, the loop tries again. Any other IOException ends the call
 * with NoConnectionError when no response arrived, or NetworkError when one did.
 */
package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.AuthFailureError;
import com.ixnovio.platform.android.volley.Network;
import com.ixnovio.platform.android.volley.NetworkError;
import com.ixnovio.platform.android.volley.NetworkResponse;
import com.ixnovio.platform.android.volley.NoConnectionError;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.ServerError;
import com.ixnovio.platform.android.volley.TimeoutError;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.VolleyLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * A {@link Network} that runs requests through an {@link HttpStack}, turning HTTP failures into
 * Volley errors and retrying timeouts through the request's retry policy.
 */
public class BasicNetwork implements Network {
    /**
     * The only route to the network; every attempt of every request passes through this stack.
     */
    protected final HttpStack httpStack;

    public BasicNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Only a return or a throw leaves this loop; a timeout that the retry policy lets through
        // starts the next pass.
        while (true) {
            // Reset to null on every pass, so the IOException branch below sees whether this
            // attempt got as far as a response.
            HttpResponse httpResponse = null;
            try {
                // No extra headers are ever passed, so HurlStack sends only the request's own
                // headers.
                httpResponse = httpStack.performRequest(request,
                        Collections.<String, String>emptyMap());
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Map<String, String> headers = convertHeaders(httpResponse.getAllHeaders());
                // The body is read for every status, so error codes still carry their bytes in the
                // NetworkResponse handed to the error.
                byte[] data = readEntity(httpResponse.getEntity());

                // 304 is checked before the 2xx range and is the only case built with the last
                // flag true.
                if (statusCode == 304) {
                    return new NetworkResponse(statusCode, data, headers, true);
                }
                NetworkResponse networkResponse =
                        new NetworkResponse(statusCode, data, headers, false);
                if (statusCode >= 200 && statusCode <= 299) {
                    return networkResponse;
                }
                VolleyLog.e("Unexpected response code %d for %s", statusCode, request.getUrl());
                // Both 401 and 403 become AuthFailureError; every other code outside 200..299 and
                // not 304 (for example 404 or 500) becomes ServerError.
                if (statusCode == 401 || statusCode == 403) {
                    throw new AuthFailureError(networkResponse);
                }
                throw new ServerError(networkResponse);
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException and ConnectTimeoutException are both IOExceptions, so
                // they must be caught before the general IOException branch or they would never be
                // retried.
                attemptRetry(request, new TimeoutError());
            } catch (ConnectTimeoutException e) {
                attemptRetry(request, new TimeoutError());
            } catch (IOException e) {
                // A null response means the stack threw before answering, for example when the
                // connection was refused or the url was malformed; otherwise the failure came
                // while reading headers or body.
                if (httpResponse == null) {
                    throw new NoConnectionError(e);
                }
                throw new NetworkError(e);
            }
        }
    }

    /** Lets the retry policy decide; it throws the error when no attempt is left. */
    private static void attemptRetry(Request<?> request, VolleyError error) throws VolleyError {
        // Read before the policy is told of the failure, so the log shows the timeout of the
        // attempt that just timed out, whatever the policy does next.
        int timeoutMs = request.getTimeoutMs();
        request.getRetryPolicy().retry(error);
        VolleyLog.d("Retrying %s after timeout of %d ms", request.getUrl(), timeoutMs);
    }

    private static byte[] readEntity(HttpEntity entity) throws IOException {
        // Both a missing entity and a null byte array become an empty array, so data from here is
        // never null.
        byte[] data = entity == null ? null : EntityUtils.toByteArray(entity);
        return data == null ? new byte[0] : data;
    }

    /** Header map with case-insensitive names; for repeated names the last value wins. */
    private static Map<String, String> convertHeaders(Header[] headers) {
        // Case-insensitive order lets callers look up "Content-Type" whatever casing the server
        // used. If "Set-Cookie: a" is followed by "set-cookie: b", the map holds one entry with
        // value b under the first spelling, because TreeMap keeps the key already stored.
        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            for (Header header : headers) {
                result.put(header.getName(), header.getValue());
            }
        }
        return result;
    }
}
