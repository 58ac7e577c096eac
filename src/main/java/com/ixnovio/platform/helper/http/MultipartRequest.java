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
import com.ixnovio.platform.android.volley.VolleyLog;
import com.ixnovio.platform.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multipart POST carrying files, string fields and selected session cookies. It shares the retry,
 * parsing and status_code rules of CustomVolleyRequest.
 */
public class MultipartRequest extends Request<JSONObject> {

    /**
     * The Constant TIMEOUT_MS.
     */
    private static final int TIMOUT_MS = 1000 * 30;

    /**
     * The Constant RETRY_TIMES.
     */
    private static final int RETRY_TIMES = 0;

    /**
     * cookie response headers
     */
    private static final String SET_COOKIE_KEY = "Set-Cookie";

    /**
     * cookie request header.
     */
    private static final String COOKIE_KEY = "Cookie";

    /**
     * The Constant FILE_PART_NAME.
     */
    private static final String FILE_PART_NAME = "thumb";

    /**
     * The m listener.
     */
    private final Response.Listener<JSONObject> mListener;

    /**
     * The m file list.
     */
    private final File[] mFileList;

    /**
     * The string fields.
     */
    private HashMap<String, String> mStringParams;

    /**
     * The entity.
     */
    private MultipartEntity entity = new MultipartEntity();

    /**
     * cookie cache name.
     */
    private static final String LOGIN_COOKIE_STRING = "k9lg_cookie";
    private static final String PF_COOKIE_STRING = "k9pf_cookie";
    private static final String CHARGE_COOKIE_STRING = "k9pay_cookie";

    /**
     * Instantiates a new multipart request.
     *
     * @param url           the url
     * @param listener      the listener
     * @param errorListener the error listener
     * @param files         the files
     * @param params        the params
     */
    public MultipartRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, File[] files, HashMap<String, String> params) {
        super(Request.Method.POST, url, errorListener);
        mListener = listener;
        mFileList = files;
        mStringParams = params;
        // This must run before buildMultipartEntity, because it adds fields to mStringParams, which
        // is only copied into the entity afterwards. Other URLs get no cookie fields in the body.
        if (url.contains("/user/info_upload/upload")
                || url.contains("/sys/feedback/submit")
                || url.contains("/sys/cs/send_msg")
                || url.contains("/charge/router/dispatch")
                || url.contains("/api/bind/save_tp_info")
                || url.contains("/api/fb/get_k9ids")) {
            addCookieToBody();
        }
        buildMultipartEntity();
        setRetryPolicy(null);
    }

    /**
     * supper 初始化完成后，设置超时.
     */
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is ignored. The policy is always 30000 ms, no retries and a multiplier of
        // 1.0.
        return super.setRetryPolicy(new DefaultRetryPolicy(TIMOUT_MS, RETRY_TIMES, 1.0F));
    }

    /**
     * Builds the multipart entity.
     */
    private void buildMultipartEntity() {
        if (mFileList != null && mFileList.length != 0) {
            for (File file : mFileList) {
                // Every file goes under the same part name "thumb", in array order.
                entity.addPart(FILE_PART_NAME, new FileBody(file));
            }
        }

        // An encoding failure ends the loop, so keys after the failing one are left out of the
        // entity.
        try {
            if (mStringParams != null && mStringParams.size() != 0) {
                for (String key : mStringParams.keySet()) {
                    entity.addPart(key, new StringBody(mStringParams.get(key), Charset.forName("UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.d("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        // The value includes the boundary the entity generated, so it matches what getBody writes.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.d("IOException writing to ByteArrayOutputStream");
        }
        // If writing fails, whatever was written before the failure is returned.
        return bos.toByteArray();
    }

    /**
     * Parses the network response.
     *
     * @param response the response
     * @return the response
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            checkSessionCookie(response.headers);

            /* add the http status code to the result */
            JSONObject json = new JSONObject(jsonString);
            json.put("status_code", response.statusCode);
            result = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    /**
     * collect session and add to every request.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        addSessionCookie(headers);
        return headers;
    }

    /**
     * Checks the response headers for session cookie and saves it
     * if it finds it.
     *
     * @param headers Response Headers.
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        if (headers.containsKey(SET_COOKIE_KEY)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(Uri.parse(getUrl()).getHost(), cookie);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Adds session cookie to headers if exists.
     *
     * @param headers Adds session cookie to headers if exists.
     */
    public final void addSessionCookie(Map<String, String> headers) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(Uri.parse(getUrl()).getHost());
        if (cookie == null || cookie.length() == 0) {
            return;
        } else {
            String[] cookieArray = cookie.split(";");
            if (cookieArray == null || cookieArray.length == 0) {
                return;
            }
            for(String cookieUnit : cookieArray){
                // Matching is by substring, and every match is sent. For example, "a=1;
                // k9lg_cookie=x; k9pf_cookie=y" gives Cookie: "k9lg_cookie=x; k9pf_cookie=y".
                if(cookieUnit != null && (cookieUnit.length() > 0)
                        && (cookieUnit.contains(LOGIN_COOKIE_STRING) || cookieUnit.contains(PF_COOKIE_STRING) || cookieUnit.contains(CHARGE_COOKIE_STRING))){
                    String sent = headers.get(COOKIE_KEY);
                    headers.put(COOKIE_KEY, sent == null ? cookieUnit.trim() : sent + "; " + cookieUnit.trim());
                }
            }
        }
    }

    /**
     * Copies the three named cookies into the form fields. It matches names exactly, unlike
     * addSessionCookie, which matches by substring.
     */
    public final void addCookieToBody() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(Uri.parse(getUrl()).getHost());
        if (cookie == null || cookie.length() <= 0) {
            return;
        } else {
            String[] cookieArray = cookie.split(";");
            if (cookieArray == null || cookieArray.length == 0) {
                return;
            }
            for (String cookieUnit : cookieArray) {
                // The value is all the text after the first "=". For example, "k9pf_cookie=ab=c"
                // yields "ab=c".
                String[] keyValue = cookieUnit.trim().split("=", 2);
                // a cookie with an empty value has no value part after split
                if (keyValue[0] != null && keyValue.length > 1 && keyValue[1].length() > 0) {
                    if ((keyValue[0].equals(LOGIN_COOKIE_STRING)
                            || keyValue[0].equals(PF_COOKIE_STRING)
                            || keyValue[0].equals(CHARGE_COOKIE_STRING))) {
                        // When params were passed in, the caller's map itself receives these
                        // fields.
                        if (mStringParams == null) {
                            mStringParams = new HashMap<String, String>();
                        }
                        // Every "cookie" in the name becomes "token". For example,
                        // "k9lg_cookie=abc" becomes the field k9lg_token=abc.
                        mStringParams.put(keyValue[0].replace("cookie", "token"), keyValue[1]); // 需要把cookie 换成token.
                    }
                }
            }
        }
    }
}
