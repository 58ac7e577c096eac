/*
 * Request whose response body is decoded as a JSON array. parseNetworkResponse turns the bytes
 * into a String using the charset HttpHeaderParser reads from the headers. It then builds a
 * JSONArray and pairs it with cache metadata taken from the same response. A bad charset or
 * malformed JSON comes back as a ParseError response instead of a thrown exception.
 */
package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.NetworkResponse;
import com.ixnovio.platform.android.volley.ParseError;
import com.ixnovio.platform.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JsonArrayRequest 辅助请求Json应答 <em>body</em> 提供一个JsonArray.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {


    /**
     * Always sends a GET with a null request body.
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Passing null as the body means the GET carries no payload.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
