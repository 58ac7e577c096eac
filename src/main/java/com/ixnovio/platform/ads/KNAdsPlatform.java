/*
 * Gives the ad code the root activity, the device fields and the banner frames, all read through
 * KNPlatform rather than kept here. The two banner frames are built lazily on the current root
 * activity and rebuilt once the root changes. fetchBannerWeight stores the server's weights as a
 * preference for the banners to read. getRequestParams builds the device and signing fields that
 * both its own request and KNInterstitial's request send.
 */
package com.ixnovio.platform.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.ads.helper.KNAdsLog;
import com.ixnovio.platform.ads.helper.PreferenceUtils;
import com.ixnovio.platform.ads.model.BaseRequestModel;
import com.ixnovio.platform.ads.resource.KNPlatformResource;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.http.MultipartRequest;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The ads' view of the platform: the root activity and the device come from KNPlatform; the top
 * and bottom banner frames are laid over the root activity's content, one banner high. It also
 * fetches the banner weights that KNBanner reads from the "bannerweight" preference.
 */
public class KNAdsPlatform {

    private static final String TAG = "KNAdsPlatform";

    private static KNAdsPlatform instance;

    private FrameLayout topFrameBound;
    private FrameLayout bottomFrameBound;

    public static synchronized KNAdsPlatform getInstance() {
        if (instance == null) {
            instance = new KNAdsPlatform();
        }
        return instance;
    }

    /**
     * Null before KNPlatform.onCreate and after onDestory; every method here that reaches an
     * activity needs it set.
     */
    public Activity getRootActivity() {
        return KNPlatform.getInstance().getRootActivity();
    }

    public FrameLayout getTopFrameBound() {
        // A frame built on an earlier root activity belongs to that activity's views, so a new one
        // is added when the root has changed; nothing here removes the old frame.
        if (topFrameBound == null || topFrameBound.getContext() != getRootActivity()) {
            topFrameBound = newFrameBound(Gravity.TOP);
        }
        return topFrameBound;
    }

    public FrameLayout getBottomFrameBound() {
        if (bottomFrameBound == null || bottomFrameBound.getContext() != getRootActivity()) {
            bottomFrameBound = newFrameBound(Gravity.BOTTOM);
        }
        return bottomFrameBound;
    }

    // A frame as high as a banner (AdSize.BANNER is 50 dp), across the root activity's content.
    private FrameLayout newFrameBound(int gravity) {
        // Added with addContentView, so the frame lies over the activity's existing content
        // instead of replacing it.
        Activity activity = getRootActivity();
        FrameLayout frame = new FrameLayout(activity);
        // As wide as the parent and 50 dp high, placed at the top or bottom by gravity; dp2px
        // turns the 50 dp into pixels for this screen.
        activity.addContentView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                KNPlatformResource.getInstance().dp2px(activity, 50.0F), gravity));
        return frame;
    }

    /**
     * Fetches the banner weights from the ads server into the "bannerweight" preference, where
     * the next launchTopBanner/launchBottomBanner reads them. A failure leaves the stored ones.
     */
    public void fetchBannerWeight() {
        BaseRequestModel model = new BaseRequestModel();
        MultipartRequest request = new MultipartRequest(model.toBannerWeightUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // The whole JSON answer is stored unparsed as a string, and each success
                // overwrites the one before.
                PreferenceUtils.saveString(getRootActivity().getApplicationContext(), PreferenceUtils.PREFS_AD_BANNER_WEIGHT, result.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KNAdsLog.w(TAG, "fetchBannerWeight-->onErrorResponse=" + error.toString());
            }
        }, null, getRequestParams(model));
        // A new request queue is made on each call, from the application context.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(getRootActivity().getApplicationContext());
        mQueue.add(request);
    }

    /** The device fields every ads request sends, as KNBanner's requests send them. */
    public HashMap<String, String> getRequestParams(BaseRequestModel model) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("packagename", model.getPackgaeName());
        params.put("imei", model.getImei());
        params.put("imsi", model.getImsi());
        params.put("androidid", model.getAndroidId());
        params.put("advertiseid", model.getAdvertiseId());
        params.put("mac", model.getMac());
        params.put("ver_code", model.getVerCode());
        params.put("network", model.getNetwork());
        params.put("operator", model.getOperator());
        params.put("country", model.getCountry());
        params.put("brand", model.getBrand());
        params.put("product", model.getProduct());
        params.put("model", model.getModel());
        params.put("language_code", model.getLanguageCode());
        params.put("language", model.getLanguage());
        // One Calendar reading feeds timestamp, date and developer_key, so all three describe the
        // same moment.
        Calendar calendar = Calendar.getInstance();
        params.put("timestamp", String.valueOf(calendar.getTimeInMillis()));
        params.put("date", calendar.getTime().toString());
        // SHA-1 hex of the package name, Android id and millis joined with no separator: package
        // "a.b", id "x" and 1000 ms sign "a.bx1000". All three parts are also sent as fields.
        params.put("developer_key", model.sha1Hex(model.getPackgaeName() + model.getAndroidId() + calendar.getTimeInMillis()));
        return params;
    }

    /**
     * These device getters only forward to KNPlatform, so they share its empty-string answers and
     * its need for a root activity.
     */
    public String getIMSI() {
        return KNPlatform.getInstance().getIMSI();
    }

    public String getDeviceId() {
        return KNPlatform.getInstance().getDeviceId();
    }

    public String getPackageName() {
        return KNPlatform.getInstance().getPackageName();
    }

    public String getOsver() {
        return KNPlatform.getInstance().getOsver();
    }

    public String getAndroidId() {
        return KNPlatform.getInstance().getAndroidId();
    }

    public String getMacAddress() {
        return KNPlatform.getInstance().getMacAddress();
    }

    public int getAppVer() {
        return KNPlatform.getInstance().getAppVer();
    }

    public String getAppId() {
        return KNPlatform.getInstance().getAppId();
    }
}
