/*
 * Sends an optional JSONObject as a JSON string body and parses the response bytes into a
 * JSONObject. The bytes are decoded with the charset from the Content-Type header, or ISO-8859-1
 * when none is given. A bad charset name or invalid JSON becomes a ParseError instead of a crash.
 */
package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.NetworkResponse;
import com.ixnovio.platform.android.volley.ParseError;
import com.ixnovio.platform.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose answer is a JSONObject; an optional JSONObject is sent as the body.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest gives a null body string, so JsonRequest sends no body at all.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset name comes straight from the server's header; a name Java does not know
            // throws UnsupportedEncodingException and is handled below.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the response headers even when the queue's cache keeps
            // nothing.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
