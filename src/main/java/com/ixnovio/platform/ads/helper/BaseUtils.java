/*
 * Reports an ad click to the server as a fire-and-forget HTTP request. A BaseRequestModel holding
 * the ad and image ids supplies the target URL through toClickUrl, and its getters supply most
 * header values. The method adds a timestamp, a date, the ad and target app ids and a
 * developer_key hash, then queues a MultipartRequest whose success and error callbacks only log.
 * The caller gets no result, and KNAdsPlatform must already hold a root activity, whose
 * application context backs the request queue.
 */
package com.ixnovio.platform.ads.helper;

import com.ixnovio.platform.ads.KNAdsPlatform;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.ads.model.BaseRequestModel;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class BaseUtils {

	private static final String TAG = "AppHelper";
	
	/**
	 * Click位置请求
	 * @param adid 广告id
	 * @param imgid 图片ID
	 * @param target_appid 推荐App ID
	 */
	public static void sendClickRequest(String adid, String imgid, String target_appid) {
		// imgid reaches the request only through the model, while target_appid is passed only as a
		// header further down.
		BaseRequestModel model = new BaseRequestModel();
		model.setAdid(adid);
		model.setImgid(imgid);
		String requestUrl = model.toClickUrl();
		KNAdsLog.d(TAG, "sendClickRequest=" + requestUrl + ",adid=" + adid + ",imgid=" + imgid + ",target_appid=" + target_appid);
		
        Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                   KNAdsLog.w(TAG, "sendClickRequest-->onErrorResponse=" + error.toString());
                }
        };

        HashMap headers = new HashMap<String, String>();
        headers.put("packagename", model.getPackgaeName());
        headers.put("imei", model.getImei());
        headers.put("imsi", model.getImsi());
        headers.put("androidid", model.getAndroidId());
        headers.put("advertiseid", model.getAdvertiseId());
        headers.put("mac", model.getMac());
        headers.put("ver_code", model.getVerCode());
        headers.put("network", model.getNetwork());
        headers.put("operator", model.getOperator());
        headers.put("country", model.getCountry());
        headers.put("brand", model.getBrand());
        headers.put("product", model.getProduct());
        headers.put("model", model.getModel());
        headers.put("language_code", model.getLanguageCode());
        headers.put("language", model.getLanguage());
        // One Calendar snapshot feeds the timestamp, date and developer_key, so both
        // getTimeInMillis calls return the same value: with millis 1000 the timestamp header is
        // "1000" and the hash input also ends in "1000".
        Calendar calendar = Calendar.getInstance();
        headers.put("timestamp", calendar.getTimeInMillis() + "");
        headers.put("date", calendar.getTime().toString());
        headers.put("adid", adid);
        headers.put("target_appid", target_appid);
        // The hash input joins package name, Android id and the millisecond value with no
        // separator before the model's sha1Hex is applied.
        headers.put("developer_key", model.sha1Hex(model.getPackgaeName() + model.getAndroidId() + calendar.getTimeInMillis()));
        // The header dump is built only when verbose logging is on, and HashMap gives its keys in
        // no fixed order.
        if(KNAdsLog.VERBOSE)
        {
	        Set keys = headers.keySet();
	        Iterator iterator = keys.iterator();
	        StringBuilder sb = new StringBuilder();
	        while(iterator.hasNext()){
	                String key = (String) iterator.next();
	                String value = (String) headers.get(key);
	                sb.append(key).append("=").append(value).append(";");
	        }
	        KNAdsLog.v(TAG, sb.toString());
        }
        
        MultipartRequest request = new MultipartRequest(
                        requestUrl,
                        new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject result) {
                                               KNAdsLog.d(TAG, "sendClickRequest-->onResponse=" + result.toString());
                                }
                        },
                        errorListener,
                        null,
                        headers
        );
        // A new queue is created on every call, from the application context rather than the
        // activity itself.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
	}
}
