/*
 * Shows an interstitial ad in two network steps on one request queue. First the ads server is
 * asked for the ad's description; then an image request fetches its first picture, and that
 * request's success opens an InterstitialDialog on the root activity. The listener passed in is
 * kept as extendListener for the dialog to reach. Both steps share one error listener that only
 * logs, so a failed ad shows nothing and tells no one.
 */
package com.ixnovio.platform.ads.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixnovio.platform.ads.KNAdsPlatform;
import com.ixnovio.platform.ads.banner.AdBannerInfo;
import com.ixnovio.platform.ads.helper.KNAdsLog;
import com.ixnovio.platform.ads.interstitial.InterstitialDialog;
import com.ixnovio.platform.ads.model.BaseRequestModel;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.http.MultipartRequest;

import org.json.JSONObject;

/**
 * The platform's own interstitial: fetched from the ads server and shown in an
 * InterstitialDialog over the root activity. The dialog calls the listener's onAdClosed when the
 * player taps the picture or the close button.
 */
public class KNInterstitial {

    private static final String TAG = "KNInterstitial";

    private static KNInterstitial instance;

    private KNInterstitialExtendListener extendListener;

    /**
     * One lazily built instance, so only one extend listener exists at a time.
     */
    public static synchronized KNInterstitial getInstance() {
        if (instance == null) {
            instance = new KNInterstitial();
        }
        return instance;
    }

    public KNInterstitialExtendListener getExtendListener() {
        return extendListener;
    }

    /**
     * Asks the ads server for an interstitial and shows its first picture once downloaded. With
     * no ad, or on a network error, nothing is shown; the error is only logged.
     */
    public void launchInterstitial(KNInterstitialExtendListener listener) {
        // Each launch replaces the previous launch's listener, even if an earlier ad is still
        // loading or showing.
        extendListener = listener;
        BaseRequestModel model = new BaseRequestModel();
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KNAdsLog.w(TAG, "launchInterstitial-->onErrorResponse=" + error.toString());
            }
        };
        // The same queue is captured for the image request, so both steps run on it.
        final RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new MultipartRequest(model.toMiddleUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                JSONObject adInfo_json = result.optJSONObject("adinfo");
                // A missing code reads as -1, so an answer without one counts as no ad, as does a
                // missing adinfo or an absent or empty pics array.
                if (result.optInt("code", -1) != 0 || adInfo_json == null || adInfo_json.optJSONArray("pics") == null
                        || adInfo_json.optJSONArray("pics").length() == 0) {
                    KNAdsLog.w(TAG, "launchInterstitial-->no ad: " + result);
                    return;
                }
                // Only the first picture is used, even when several are listed.
                JSONObject pic = adInfo_json.optJSONArray("pics").optJSONObject(0);
                final AdBannerInfo info = new AdBannerInfo();
                info.setImg_url(pic.optString("pic"));
                info.setInvoke_url(pic.optString("url"));
                info.setUrl_type(pic.optInt("url_type"));
                // img_type falls back to -1 when absent; the other fields fall back to optString's
                // empty string or optInt's 0.
                info.setImg_type(adInfo_json.optInt("img_type", -1));
                info.setAdid(adInfo_json.optString("adid"));
                info.setTarget_appid(adInfo_json.optString("target_appid"));
                info.setImgid(pic.optString("imgid"));
                // A maximum width and height of 0 ask Volley for the picture at its full size,
                // decoded as ARGB_8888.
                mQueue.add(new ImageRequest(info.getImg_url(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The root activity is looked up when the picture arrives, so the dialog
                        // opens on whichever activity is root at that moment.
                        Activity activity = KNAdsPlatform.getInstance().getRootActivity();
                        new InterstitialDialog(activity, bitmap, info).show();
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, errorListener));
            }
        }, errorListener, null, KNAdsPlatform.getInstance().getRequestParams(model)));
    }

    public interface KNInterstitialExtendListener {
        void onAdClosed();
    }
}
