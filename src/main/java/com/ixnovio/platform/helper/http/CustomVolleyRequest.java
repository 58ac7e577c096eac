/*
 * Sends a Volley request with form parameters and turns the response body into a JSON object,
 * adding the HTTP status code under "status_code". The session cookie is kept per host in
 * Android's CookieManager. Responses with a Set-Cookie header store it under the request URL's
 * host, and getHeaders sends any stored cookie for that host back as a Cookie header. Both
 * constructors end by calling setRetryPolicy, which sets a fixed timeout with no retries.
 */
package com.ixnovio.platform.helper.http;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixnovio.platform.android.volley.AuthFailureError;
import com.ixnovio.platform.android.volley.DefaultRetryPolicy;
import com.ixnovio.platform.android.volley.NetworkResponse;
import com.ixnovio.platform.android.volley.ParseError;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.RetryPolicy;
import com.ixnovio.platform.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomVolleyRequest extends Request<JSONObject> {
	
	/**
	 * Zero retries means a timed-out request fails after its first attempt.
	 */
	private static final int RETRY_TIMES = 0;
	private static final String SET_COOKIE_KEY = "Set-Cookie";
	private static final String COOKIE_KEY = "Cookie";
	/**
	 * 30 000 ms per attempt.
	 */
	private static final int TIMOUT_MS = 1000*30;
	
	private Map<String, String> params;
	private Response.Listener<JSONObject> listener;

	/** 1. 最简的请求 (GET).
	 * @param Url
	 * @param params
	 * @param reponseListener
	 * @param errorListener
	 */
	public CustomVolleyRequest(String Url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener,
			Response.ErrorListener errorListener) {
		super(Method.GET, Url, errorListener);
		listener = reponseListener;
		this.params = params;
		// The null is ignored by the override below; this call is what installs the fixed timeout
		// policy.
		this.setRetryPolicy(null);
	}

	/** 2.自定义 method
	 * @param method
	 * @param url
	 * @param params
	 * @param reponseListener
	 * @param errorListener
	 */
	public CustomVolleyRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		listener = reponseListener;
		this.params = params;
		this.setRetryPolicy(null);
	}
	
	/**
	 * supper 初始化完成后，设置超时.
	 */
	@Override
	public Request<?> setRetryPolicy(RetryPolicy retryPolicy){
		// The argument is discarded, so any policy a caller sets is replaced: 30 000 ms timeout,
		// no retries, backoff multiplier 1.0.
		return super.setRetryPolicy(new DefaultRetryPolicy(TIMOUT_MS, RETRY_TIMES, 1.0F));
	}
	

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// The charset comes from the response's Content-Type header; Volley's parser falls
			// back to its own default when none is named.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The cookie is saved before parsing, so it is kept even when the body is not a JSON
			// object and the result becomes a ParseError.
			checkSessionCookie(response.headers);

            /* add the http status code to the result */
            JSONObject json = new JSONObject(jsonString);
            // This overwrites any "status_code" key the body already had; a 200 reply {"a":1} is
            // delivered as {"a":1,"status_code":200}.
            json.put("status_code", response.statusCode);
			result = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		}catch(JSONException je){
			result = Response.error(new ParseError(je));
		}
		return result;
	}
	
	/**
	 * collect session and add to every request.
	 */
	@Override
    public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		// The base class may return an immutable empty map, which would throw on put, so a new
		// HashMap replaces it; any other map from the base class is written into directly.
		if (headers == null|| headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}
		addSessionCookie(headers);
		return headers;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
			listener.onResponse(response);

	}

	/**
	 * Checks the response headers for session cookie and saves it
	 * if it finds it.
	 * @param headers Response Headers.
	 */
	public final void checkSessionCookie(Map<String, String> headers) {
		// Headers come as a single-valued map, so only one Set-Cookie value is seen and stored.
		if (headers.containsKey(SET_COOKIE_KEY)) {
			String cookie = headers.get(SET_COOKIE_KEY);
			CookieManager cookieManager = CookieManager.getInstance();
			// The cookie is keyed by host only, so every path and scheme on that host shares it;
			// sync pushes the change to persistent storage.
			cookieManager.setCookie(Uri.parse(getUrl()).getHost(), cookie);
			CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * Adds session cookie to headers if exists.
	 * @param headers
	 */
	public final void addSessionCookie(Map<String, String> headers) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(Uri.parse(getUrl()).getHost());
		// If no cookie is stored for the host, no Cookie header is added.
		if (cookie != null && cookie.length() > 0) {
			headers.put(COOKIE_KEY, cookie);
		}
	}
	
	

}
