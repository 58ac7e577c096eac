/*
 * Shows banner ads in the top and bottom frames that KNAdsPlatform provides. A banner is either an
 * ImageBannerView carousel of server-supplied pictures or an AdMob AdView. The public path runs
 * launchTopBanner or launchBottomBanner into launchBanner, which reads a cached JSON weight table
 * from preferences and compares a stored rotating counter against cumulative weights. It then
 * hands off to showK9Ad, showTPAd or the resource-configured showDefaultAd, and a pick in the
 * first two moves the counter on by 5 modulo 100. The private launchers marked @Deprecated fetch
 * or read single-ad JSON instead, and every outcome reaches the caller through
 * KNBannerCallBackListener.
 */
package com.ixnovio.platform.ads.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixnovio.platform.ads.KNAdsPlatform;
import com.ixnovio.platform.ads.banner.AdBannerInfo;
import com.ixnovio.platform.ads.banner.ImageBannerView;
import com.ixnovio.platform.ads.banner.KNAdsBannerActivity;
import com.ixnovio.platform.ads.banner.KNAdsBannerDialog;
import com.ixnovio.platform.ads.helper.BaseUtils;
import com.ixnovio.platform.ads.helper.KNAdsLog;
import com.ixnovio.platform.ads.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.ads.model.BaseRequestModel;
import com.ixnovio.platform.ads.resource.KNPlatformResource;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All frame, activity and preference access goes through KNAdsPlatform.getInstance(), so its root
 * activity and frames must already exist before any launch or hide method here runs. Otherwise the
 * first dereference throws.
 */
public class KNBanner {

    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static KNBanner instance;
    
    /**
     * Log tag passed to every KNAdsLog call in this class.
     */
    private static String TAG = "KNAdsBanner";
    
    /**
     * Holds the image banner most recently built by any launch path, and each build replaces it.
     * An earlier banner is detached from its frame only by the removeAllViews that every launch
     * path and both hide methods run on that frame.
     */
    private ImageBannerView mImageBannerView;

    /**
     * Lazy singleton. The outer null check skips locking once the instance exists, and the second
     * check inside the class lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static KNBanner getInstance() {
        if (instance == null) {
            synchronized (KNBanner.class) {
                if (instance == null) {
                    instance = new KNBanner();
                }
            }
        }
        return instance;
    }

    /**
     * Posts device and app details to the bottom-banner endpoint and renders the reply into the
     * bottom frame. The frame is cleared and made visible before the request, so it stays visible
     * and empty when the request fails or the reply carries a non-zero code.
     */
    @Deprecated
    private void launchBottomBannerV1(final KNBannerCallBackListener listener) {
        KNAdsPlatform.getInstance().getBottomFrameBound().removeAllViews();
        KNAdsPlatform.getInstance().getBottomFrameBound().setVisibility(View.VISIBLE);
        
        // The model supplies both the endpoint URL and every device field sent below, and it is
        // built fresh for each call.
        BaseRequestModel model = new BaseRequestModel();
        KNAdsLog.d(TAG, "bottomUrl=" + model.toBottomUrl());
        
        // Transport or server failures reach the caller as onError carrying the Volley error
        // message. This is the only failure route that runs before any JSON is seen.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KNAdsLog.w(TAG, "launchBottomBanner-->onErrorResponse=" + error.toString());
                listener.onError(error.getMessage());
            }
        };

        // Form fields for the multipart post, keyed by the names the endpoint reads. Values come
        // straight from the model getters.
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
        // The calendar is read once so that the timestamp field and the milliseconds folded into
        // developer_key are the same number. Reading the clock twice could make them differ. The
        // date field is Date.toString of that same instant in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        params.put("timestamp", String.valueOf(calendar.getTimeInMillis()));
        params.put("date", calendar.getTime().toString());
        // The hashed text is package name, Android id and milliseconds joined with no separator.
        // For package p, id x and time 1234 it is p + x + "1234".
        params.put("developer_key", model.sha1Hex(model.getPackgaeName() + model.getAndroidId() + calendar.getTimeInMillis()));
        // In verbose mode every field is logged as key=value; in HashMap iteration order, which
        // does not follow the order of the put calls above.
        if (KNAdsLog.VERBOSE) {
            Set<String> keySet = params.keySet();
            StringBuilder sb = new StringBuilder();
            for(String key : keySet) {
                sb.append(key).append("=").append(params.get(key)).append(";");
            }
            KNAdsLog.v(TAG, sb.toString());
        }
        
        // The reply handler runs only once Volley delivers a parsed JSONObject, after the request
        // is queued at the end of this method.
        MultipartRequest request = new MultipartRequest(model.toBottomUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // A reply without a code key, or one whose code is not 0, ends with no callback to
                // the listener.
                if (result.has("code")) {
                    try {
                        // getInt throws JSONException when code is present but not numeric. The
                        // catch at the bottom turns that into onError.
                        int code = result.getInt("code");
                        if (code == 0) {
                            if (result.has("adinfo")) {
                                JSONObject adInfo_json = result.optJSONObject("adinfo");
                                int adchcode = adInfo_json.optInt("adchcode");
                                // optInt yields 0 for a missing adchcode, so only an explicit 1
                                // picks the image carousel. Every other value, including absence,
                                // takes the network branch.
                                if (adchcode == 1) { // 自家平台广告
                                    // One img_type for the whole ad is copied onto every picture.
                                    // It stays -1 when the key is absent.
                                    int img_type = -1;
                                    if (adInfo_json.has("img_type")) {
                                        img_type = adInfo_json.optInt("img_type");
                                    }
                                    
                                    // Without a pics key the list stays empty and the loop below
                                    // adds nothing, yet the view is still built and onSuccess
                                    // still fires.
                                    JSONArray imgs_array = new JSONArray();
                                    if (adInfo_json.has("pics")) {
                                        imgs_array = adInfo_json.optJSONArray("pics");
                                    }
                                    
                                    ArrayList<AdBannerInfo> adBannerInfos = new ArrayList<AdBannerInfo>();
                                    // Each pics element becomes one carousel item. optString gives
                                    // an empty string for a missing pic, url or imgid. adid comes
                                    // from the enclosing adinfo, so every item of one ad carries
                                    // the same adid.
                                    for (int i = 0; i < imgs_array.length(); i++) {
                                        AdBannerInfo mBannerInfo = new AdBannerInfo();
                                        mBannerInfo.setImg_url(imgs_array.optJSONObject(i).optString("pic"));
                                        mBannerInfo.setInvoke_url(imgs_array.optJSONObject(i).optString("url"));
                                        mBannerInfo.setUrl_type(imgs_array.optJSONObject(i).optInt("url_type"));
                                        mBannerInfo.setImg_type(img_type);
                                        mBannerInfo.setAdid(adInfo_json.optString("adid"));
                                        mBannerInfo.setImgid(imgs_array.optJSONObject(i).optString("imgid"));
                                        adBannerInfos.add(mBannerInfo);
                                    }
                                    
                                    // The view is built on the root activity and wired to the
                                    // shared mImageBannerViewListener, which downloads each
                                    // picture and handles taps.
                                    Activity activity = KNAdsPlatform.getInstance().getRootActivity();
                                    mImageBannerView = new ImageBannerView(activity);
                                    mImageBannerView.setImageResources(adBannerInfos, mImageBannerViewListener);
                                    
                                    // Fills the bottom frame in both directions. The cycle is
                                    // started only after the frame has been added to the frame.
                                    FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    KNAdsPlatform.getInstance().getBottomFrameBound().addView(mImageBannerView.getBannerViewFrame(), framelayout_params);
                                    mImageBannerView.startImageCycle();
                                    
                                    // Reported as soon as the carousel starts. The pictures are
                                    // still loading through displayImage, so success here does not
                                    // mean an image is on screen.
                                    listener.onSuccess();
                                } else { // 其他平台广告
                                    // The ad network name is compared without regard to case, so
                                    // "AdMob" and "ADMOB" both select the AdMob path.
                                    JSONObject network = adInfo_json.optJSONObject("network");
                                    String name = network.optString("name");
                                    KNAdsLog.d(TAG, "ad type=" + name);
                                    if (name.equalsIgnoreCase("admob")) {
                                        // 谷歌广告
                                        final String adUnitId = network.optString("banner_ad_unit_id");
                                        KNAdsLog.d(TAG, "admob-->AdUnitId=" + adUnitId);
                                        // With no unit id, no AdView is created and nothing is
                                        // added to the frame.
                                        if (TextUtils.isEmpty(adUnitId)) {
                                            listener.onError("admob parameter is empty");
                                        } else {
                                            AdView adBanner = new AdView(KNAdsPlatform.getInstance().getRootActivity());
                                            adBanner.setAdUnitId(adUnitId);
                                            adBanner.setAdSize(AdSize.BANNER);
                                            // Load results arrive later, asynchronously. Each
                                            // known AdMob error code maps to its own onFail text,
                                            // and any other code falls to the generic text.
                                            adBanner.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {
                                                    switch (errorCode) {
                                                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                            listener.onFail("onAdFailedToLoad-->internal error");
                                                            break;
                                                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                            listener.onFail("onAdFailedToLoad-->invalid request");
                                                            break;
                                                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                                            listener.onFail("onAdFailedToLoad-->network error");
                                                            break;
                                                        case AdRequest.ERROR_CODE_NO_FILL:
                                                            listener.onFail("onAdFailedToLoad-->no fill");
                                                            break;
                                                        default:
                                                            listener.onFail("onAdFailedToLoad");
                                                            break;
                                                    }
                                                }
                                                
                                                @Override
                                                public void onAdLoaded() {
                                                    listener.onSuccess();
                                                }
                                            });
                                            
                                            // Pins the AdMob banner to the bottom centre of the
                                            // frame at its own banner size.
                                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                            adBanner.setLayoutParams(params);
                                            KNAdsPlatform.getInstance().getBottomFrameBound().addView(adBanner);
                                            
                                            // A default request with no targeting. loadAd returns
                                            // at once, and the outcome comes through the listener
                                            // set above.
                                            AdRequest adRequest = new AdRequest.Builder().build();
                                            adBanner.loadAd(adRequest);
                                        }
                                    } else {
                                        listener.onError("unsupported ad type");
                                    }
                                }
                            } else {
                                listener.onError("no ad info");
                            }
                        }
                    } catch (JSONException e) {
                        // Reached only from getInt on a malformed code. The listener gets the
                        // exception message.
                        e.printStackTrace();
                        listener.onError(e.getMessage());
                    }
                }
            }
        }, errorListener, null, params);
        // A new request queue is made on the application context for this single request, then
        // started after the request is added.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Same rendering as launchBottomBannerV1, but it parses the reply cached under PREFS_AD_BANNER
     * instead of making a network call. Whatever wrote that cache decides how fresh the ad is.
     */
    @Deprecated
    private void launchBottomBannerV2(final KNBannerCallBackListener listener) {
        KNAdsPlatform.getInstance().getBottomFrameBound().removeAllViews();
        KNAdsPlatform.getInstance().getBottomFrameBound().setVisibility(View.VISIBLE);
        
        // The empty default is used when nothing is cached. The JSONObject constructor then throws
        // and the catch at the end reports the failure.
        String resultStr = PreferenceUtils.loadString(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext(), PreferenceUtils.PREFS_AD_BANNER, "");
        KNAdsLog.d(TAG, "launchBottomBanner-->" + resultStr);
        try {
            JSONObject result = new JSONObject(resultStr);
            // Without a code key, or with a non-zero code, the method ends and the listener is not
            // called, leaving the bottom frame visible and empty.
            if (result.has("code")) {
                int code = result.getInt("code");
                if (code == 0) {
                    if (result.has("adinfo")) {
                        JSONObject adInfo_json = result.optJSONObject("adinfo");
                        int adchcode = adInfo_json.optInt("adchcode");
                        // Uses the same adchcode rule as the network version: only 1 builds the
                        // image carousel, and any other value goes to the named network.
                        if (adchcode == 1) { // 自家平台广告
                            int img_type = -1;
                            if (adInfo_json.has("img_type")) {
                                img_type = adInfo_json.optInt("img_type");
                            }
                            
                            JSONArray imgs_array = new JSONArray();
                            if (adInfo_json.has("pics")) {
                                imgs_array = adInfo_json.optJSONArray("pics");
                            }
                            
                            ArrayList<AdBannerInfo> adBannerInfos = new ArrayList<AdBannerInfo>();
                            for (int i = 0; i < imgs_array.length(); i++) {
                                AdBannerInfo mBannerInfo = new AdBannerInfo();
                                mBannerInfo.setImg_url(imgs_array.optJSONObject(i).optString("pic"));
                                mBannerInfo.setInvoke_url(imgs_array.optJSONObject(i).optString("url"));
                                mBannerInfo.setUrl_type(imgs_array.optJSONObject(i).optInt("url_type"));
                                mBannerInfo.setImg_type(img_type);
                                mBannerInfo.setAdid(adInfo_json.optString("adid"));
                                mBannerInfo.setImgid(imgs_array.optJSONObject(i).optString("imgid"));
                                adBannerInfos.add(mBannerInfo);
                            }
                            
                            // The image banner replaces the shared mImageBannerView and fills the
                            // bottom frame before its cycle starts.
                            Activity activity = KNAdsPlatform.getInstance().getRootActivity();
                            mImageBannerView = new ImageBannerView(activity);
                            mImageBannerView.setImageResources(adBannerInfos, mImageBannerViewListener);
                            
                            FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            KNAdsPlatform.getInstance().getBottomFrameBound().addView(mImageBannerView.getBannerViewFrame(), framelayout_params);
                            mImageBannerView.startImageCycle();
                            
                            listener.onSuccess();
                        } else { // 其他平台广告
                            // The network object must be present whenever adchcode is not 1,
                            // because its name is read directly.
                            JSONObject network = adInfo_json.optJSONObject("network");
                            String name = network.optString("name");
                            KNAdsLog.d(TAG, "ad type=" + name);
                            if (name.equalsIgnoreCase("admob")) {
                                // 谷歌广告
                                final String adUnitId = network.optString("banner_ad_unit_id");
                                KNAdsLog.v(TAG, "admob-->AdUnitId=" + adUnitId);
                                if (TextUtils.isEmpty(adUnitId)) {
                                    listener.onError("admob parameter is empty");
                                } else {
                                    AdView adBanner = new AdView(KNAdsPlatform.getInstance().getRootActivity());
                                    adBanner.setAdUnitId(adUnitId);
                                    adBanner.setAdSize(AdSize.BANNER);
                                    adBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            switch (errorCode) {
                                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                    listener.onFail("onAdFailedToLoad-->internal error");
                                                    break;
                                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                    listener.onFail("onAdFailedToLoad-->invalid request");
                                                    break;
                                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                                    listener.onFail("onAdFailedToLoad-->network error");
                                                    break;
                                                case AdRequest.ERROR_CODE_NO_FILL:
                                                    listener.onFail("onAdFailedToLoad-->no fill");
                                                    break;
                                                default:
                                                    listener.onFail("onAdFailedToLoad");
                                                    break;
                                            }
                                        }
                                        
                                        @Override
                                        public void onAdLoaded() {
                                            listener.onSuccess();
                                        }
                                    });

                                    // The bottom-centre placement matches the network version of
                                    // this method.
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                    adBanner.setLayoutParams(params);
                                    KNAdsPlatform.getInstance().getBottomFrameBound().addView(adBanner);
                                    
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    adBanner.loadAd(adRequest);
                                }
                            } else {
                                listener.onError("unsupported ad type");
                            }
                        }  
                    } else {
                        listener.onError("no ad info");
                    }
                }  
            }  
            
        } catch (JSONException e1) {
            // The listener receives the raw cached text rather than the exception message, so the
            // caller sees exactly what failed to parse.
            listener.onError(resultStr);
        }
    }

    /**
     * Removes whatever banner the bottom frame holds and collapses it. Each bottom launch path
     * sets it back to VISIBLE before adding a new banner.
     */
    public void hideBottomBanner() {
        KNAdsPlatform.getInstance().getBottomFrameBound().removeAllViews();
        KNAdsPlatform.getInstance().getBottomFrameBound().setVisibility(View.GONE);
    }

    /**
     * Fetches a middle-position ad and shows it in a KNAdsBannerDialog over the root activity.
     * There is no listener. A transport error is only logged, and a reply with a non-zero code or
     * no adinfo shows nothing.
     */
    @Deprecated
    private void launchMiddleBanner() {
        // Held as final so the reply handler can pass it to the dialog. It is also the context for
        // this method's request queue.
        final Activity activity = KNAdsPlatform.getInstance().getRootActivity();
        
        BaseRequestModel model = new BaseRequestModel();
        KNAdsLog.d(TAG, "middleUrl=" + model.toMiddleUrl());
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KNAdsLog.w(TAG, "launchMiddleBanner-->onErrorResponse=" + error.toString());
            }
        };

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
        Calendar calendar = Calendar.getInstance();
        params.put("timestamp", String.valueOf(calendar.getTimeInMillis()));
        params.put("date", calendar.getTime().toString());
        params.put("developer_key", model.sha1Hex(model.getPackgaeName() + model.getAndroidId() + calendar.getTimeInMillis()));
        
        MultipartRequest request = new MultipartRequest(model.toMiddleUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                KNAdsLog.d(TAG, "launchMiddleBanner-->onResponse=" + result.toString());
                if (result.has("code")) {
                    // optInt never throws, so this handler has no try block, unlike the bottom and
                    // top request handlers.
                    int code = result.optInt("code");
                    if (code == 0) {
                        if (result.has("adinfo")) {
                            JSONObject adInfo_json = result.optJSONObject("adinfo");
                            
                            // Unlike the other parsers, no adchcode is checked here. Every
                            // successful reply is treated as a picture ad.
                            int img_type = -1;
                            if (adInfo_json.has("img_type")) {
                                img_type = adInfo_json.optInt("img_type");
                            }
                            
                            JSONArray imgs_array = new JSONArray();
                            if (adInfo_json.has("pics")) {
                                imgs_array = adInfo_json.optJSONArray("pics");
                            } 
                            
                            ArrayList<AdBannerInfo> adBannerInfos = new ArrayList<AdBannerInfo>();
                            for (int i = 0; i < imgs_array.length(); i++) {
                                AdBannerInfo mBannerInfo = new AdBannerInfo();
                                mBannerInfo.setImg_url(imgs_array.optJSONObject(i).optString("pic"));
                                mBannerInfo.setInvoke_url(imgs_array.optJSONObject(i).optString("url"));
                                mBannerInfo.setUrl_type(imgs_array.optJSONObject(i).optInt("url_type"));
                                mBannerInfo.setImg_type(img_type);
                                mBannerInfo.setAdid(adInfo_json.optString("adid"));
                                // This is the only path in this class that fills target_appid.
                                // onImageClick forwards it in the click report.
                                mBannerInfo.setTarget_appid(adInfo_json.optString("target_appid"));
                                mBannerInfo.setImgid(imgs_array.optJSONObject(i).optString("imgid"));
                                adBannerInfos.add(mBannerInfo);
                            }
                            
                            // The dialog receives the banner type as an enum ordinal, the item
                            // count and the item list. Reordering AdBannerType would change the
                            // int the dialog sees.
                            KNAdsBannerDialog mDialog = new KNAdsBannerDialog(activity, KNAdsBannerDialog.AdBannerType.MIDDLE_BANNER.ordinal(), adBannerInfos.size(), adBannerInfos);
                            mDialog.show();
                        }
                    }
                }
            }
        }, errorListener, null, params);
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(activity);
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Opens KNAdsBannerActivity with the full-screen type under the ad_banner extra. The activity
     * reads that int and chooses the content itself; nothing is fetched here.
     */
    @Deprecated
    private void launchFullScreenBanner() {
        Activity activity = KNAdsPlatform.getInstance().getRootActivity();
        final Intent intent = new Intent(activity, KNAdsBannerActivity.class);
        // The extra is the enum ordinal, so the receiving activity depends on the order of
        // AdBannerType's constants.
        intent.putExtra("ad_banner", KNAdsBannerDialog.AdBannerType.FULLSCREEN_BANNER.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Same launch as launchFullScreenBanner, with the video type ordinal in the ad_banner extra.
     */
    @Deprecated
    private void launchVideoBanner() {
        Activity activity = KNAdsPlatform.getInstance().getRootActivity();
        final Intent intent = new Intent(activity, KNAdsBannerActivity.class);
        intent.putExtra("ad_banner", KNAdsBannerDialog.AdBannerType.VIDEO_BANNER.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Top-frame counterpart of launchBottomBannerV1. It has the same request fields, reply rules
     * and callbacks, and it differs only in the target frame and in how banners are placed inside
     * it.
     */
    @Deprecated
    private void launchTopBannerV1(final KNBannerCallBackListener listener) {
        KNAdsPlatform.getInstance().getTopFrameBound().removeAllViews();
        KNAdsPlatform.getInstance().getTopFrameBound().setVisibility(View.VISIBLE);
        
        BaseRequestModel model = new BaseRequestModel();
        KNAdsLog.d(TAG, "topUrl=" + model.toBottomUrl());
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KNAdsLog.w(TAG, "launchTopBanner-->onErrorResponse=" + error.toString());
                listener.onError(error.getMessage());
            }
        };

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
        // As in the bottom version, one clock read feeds both the timestamp field and the
        // developer_key hash.
        Calendar calendar = Calendar.getInstance();
        params.put("timestamp", String.valueOf(calendar.getTimeInMillis()));
        params.put("date", calendar.getTime().toString());
        params.put("developer_key", model.sha1Hex(model.getPackgaeName() + model.getAndroidId() + calendar.getTimeInMillis()));
        if (KNAdsLog.VERBOSE) {
            Set<String> keySet = params.keySet();
            StringBuilder sb = new StringBuilder();
            for(String key : keySet) {
                sb.append(key).append("=").append(params.get(key)).append(";");
            }
            KNAdsLog.v(TAG, sb.toString());
        }
        
        MultipartRequest request = new MultipartRequest(model.toBottomUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if (result.has("code")) {
                    try {
                        int code = result.getInt("code");
                        if (code == 0) {
                            if (result.has("adinfo")) {
                                JSONObject adInfo_json = result.optJSONObject("adinfo");
                                int adchcode = adInfo_json.optInt("adchcode");
                                if (adchcode == 1) {
                                    int img_type = -1;
                                    if (adInfo_json.has("img_type")) {
                                        img_type = adInfo_json.optInt("img_type");
                                    }
                                    
                                    JSONArray imgs_array = new JSONArray();
                                    if (adInfo_json.has("pics")) {
                                        imgs_array = adInfo_json.optJSONArray("pics");
                                    }
                                    
                                    ArrayList<AdBannerInfo> adBannerInfos = new ArrayList<AdBannerInfo>();
                                    for (int i = 0; i < imgs_array.length(); i++) {
                                        AdBannerInfo mBannerInfo = new AdBannerInfo();
                                        mBannerInfo.setImg_url(imgs_array.optJSONObject(i).optString("pic"));
                                        mBannerInfo.setInvoke_url(imgs_array.optJSONObject(i).optString("url"));
                                        mBannerInfo.setUrl_type(imgs_array.optJSONObject(i).optInt("url_type"));
                                        mBannerInfo.setImg_type(img_type);
                                        mBannerInfo.setAdid(adInfo_json.optString("adid"));
                                        mBannerInfo.setImgid(imgs_array.optJSONObject(i).optString("imgid"));
                                        adBannerInfos.add(mBannerInfo);
                                    }
                                    
                                    Activity activity = KNAdsPlatform.getInstance().getRootActivity();
                                    mImageBannerView = new ImageBannerView(activity);
                                    mImageBannerView.setImageResources(adBannerInfos, mImageBannerViewListener);
                                    
                                    // Here the carousel keeps its own width and is centred,
                                    // filling only the frame's height. The bottom versions stretch
                                    // it across the whole frame.
                                    FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                                    KNAdsPlatform.getInstance().getTopFrameBound().addView(mImageBannerView.getBannerViewFrame(), framelayout_params);
                                    mImageBannerView.startImageCycle();
                                    
                                    listener.onSuccess();
                                } else {
                                    JSONObject network = adInfo_json.optJSONObject("network");
                                    String name = network.optString("name");
                                    KNAdsLog.d(TAG, "ad type=" + name);
                                    if (name.equalsIgnoreCase("admob")) {
                                        // 谷歌广告
                                        final String adUnitId = network.optString("banner_ad_unit_id");
                                        KNAdsLog.v(TAG, "admob-->AdUnitId=" + adUnitId);
                                        if (TextUtils.isEmpty(adUnitId)) {
                                            listener.onError("admob parameter is empty");
                                        } else {
                                            AdView adBanner = new AdView(KNAdsPlatform.getInstance().getRootActivity());
                                            adBanner.setAdUnitId(adUnitId);
                                            adBanner.setAdSize(AdSize.BANNER);
                                            adBanner.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {
                                                    switch (errorCode) {
                                                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                            listener.onFail("onAdFailedToLoad-->internal error");
                                                            break;
                                                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                            listener.onFail("onAdFailedToLoad-->invalid request");
                                                            break;
                                                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                                            listener.onFail("onAdFailedToLoad-->network error");
                                                            break;
                                                        case AdRequest.ERROR_CODE_NO_FILL:
                                                            listener.onFail("onAdFailedToLoad-->no fill");
                                                            break;
                                                        default:
                                                            listener.onFail("onAdFailedToLoad");
                                                            break;
                                                    }
                                                }
                                                
                                                @Override
                                                public void onAdLoaded() {
                                                    listener.onSuccess();
                                                }
                                            });
                                            
                                            // The AdMob banner is centred in the top frame,
                                            // whereas the bottom versions pin it to the bottom
                                            // edge.
                                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                                            adBanner.setLayoutParams(params);
                                            KNAdsPlatform.getInstance().getTopFrameBound().addView(adBanner);
                                            
                                            AdRequest adRequest = new AdRequest.Builder().build();
                                            adBanner.loadAd(adRequest);
                                        }
                                    } else {
                                        listener.onError("unsupported ad type");
                                    }
                                }
                            } else {
                                listener.onError("no ad info");
                            }  
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(e.getMessage());
                    }
                }
            }
        }, errorListener, null, params);
        // Like the bottom version, this uses a fresh queue on the application context, started
        // after the request is queued.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Top-frame counterpart of launchBottomBannerV2. It parses the same PREFS_AD_BANNER cache and
     * places banners as launchTopBannerV1 does.
     */
    @Deprecated
    private void launchTopBannerV2(final KNBannerCallBackListener listener) {
        KNAdsPlatform.getInstance().getTopFrameBound().removeAllViews();
        KNAdsPlatform.getInstance().getTopFrameBound().setVisibility(View.VISIBLE);
        
        String resultStr = PreferenceUtils.loadString(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext(), PreferenceUtils.PREFS_AD_BANNER, "");
        KNAdsLog.d(TAG, "launchTopBanner-->" + resultStr);
        try {
            JSONObject result = new JSONObject(resultStr);
            if (result.has("code")) {
                int code = result.getInt("code");
                if (code == 0) {
                    if (result.has("adinfo")) {
                        JSONObject adInfo_json = result.optJSONObject("adinfo");
                        int adchcode = adInfo_json.optInt("adchcode");
                        if (adchcode == 1) { // 自家平台广告
                            int img_type = -1;
                            if (adInfo_json.has("img_type")) {
                                img_type = adInfo_json.optInt("img_type");
                            }
                            
                            JSONArray imgs_array = new JSONArray();
                            if (adInfo_json.has("pics")) {
                                imgs_array = adInfo_json.optJSONArray("pics");
                            }
                            
                            ArrayList<AdBannerInfo> adBannerInfos = new ArrayList<AdBannerInfo>();
                            for (int i = 0; i < imgs_array.length(); i++) {
                                AdBannerInfo mBannerInfo = new AdBannerInfo();
                                mBannerInfo.setImg_url(imgs_array.optJSONObject(i).optString("pic"));
                                mBannerInfo.setInvoke_url(imgs_array.optJSONObject(i).optString("url"));
                                mBannerInfo.setUrl_type(imgs_array.optJSONObject(i).optInt("url_type"));
                                mBannerInfo.setImg_type(img_type);
                                mBannerInfo.setAdid(adInfo_json.optString("adid"));
                                mBannerInfo.setImgid(imgs_array.optJSONObject(i).optString("imgid"));
                                adBannerInfos.add(mBannerInfo);
                            }
                            
                            Activity activity = KNAdsPlatform.getInstance().getRootActivity();
                            mImageBannerView = new ImageBannerView(activity);
                            mImageBannerView.setImageResources(adBannerInfos, mImageBannerViewListener);
                            
                            // The carousel is sized and centred as in launchTopBannerV1.
                            FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                            KNAdsPlatform.getInstance().getTopFrameBound().addView(mImageBannerView.getBannerViewFrame(), framelayout_params);
                            mImageBannerView.startImageCycle();
                            
                            listener.onSuccess();
                        } else { // 其他平台广告
                            JSONObject network = adInfo_json.optJSONObject("network");
                            String name = network.optString("name");
                            KNAdsLog.d(TAG, "ad type=" + name);
                            if (name.equalsIgnoreCase("admob")) {
                                // 谷歌广告
                                final String adUnitId = network.optString("banner_ad_unit_id");
                                KNAdsLog.v(TAG, "admob-->AdUnitId=" + adUnitId);
                                if (TextUtils.isEmpty(adUnitId)) {
                                    listener.onError("admob parameter is empty");
                                } else {
                                    AdView adBanner = new AdView(KNAdsPlatform.getInstance().getRootActivity());
                                    adBanner.setAdUnitId(adUnitId);
                                    adBanner.setAdSize(AdSize.BANNER);
                                    adBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            switch (errorCode) {
                                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                    listener.onFail("onAdFailedToLoad-->internal error");
                                                    break;
                                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                    listener.onFail("onAdFailedToLoad-->invalid request");
                                                    break;
                                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                                    listener.onFail("onAdFailedToLoad-->network error");
                                                    break;
                                                case AdRequest.ERROR_CODE_NO_FILL:
                                                    listener.onFail("onAdFailedToLoad-->no fill");
                                                    break;
                                                default:
                                                    listener.onFail("onAdFailedToLoad");
                                                    break;
                                            }
                                        }
                                        
                                        @Override
                                        public void onAdLoaded() {
                                            listener.onSuccess();
                                        }
                                    });

                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                                    adBanner.setLayoutParams(params);
                                    KNAdsPlatform.getInstance().getTopFrameBound().addView(adBanner);
                                    
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    adBanner.loadAd(adRequest);
                                }
                            } else {
                                listener.onError("unsupported ad type");
                            }  
                        }
                    } else {
                        listener.onError("no ad info");
                    }
                }
            }
        } catch (JSONException e1) {
            // As in the bottom version, the raw cached text is what the listener receives.
            listener.onError(resultStr);
        }
    }

    /**
     * Clears and collapses the top frame. Each top launch path makes it visible again before
     * adding a banner.
     */
    public void hideTopBanner() {
        KNAdsPlatform.getInstance().getTopFrameBound().removeAllViews();
        KNAdsPlatform.getInstance().getTopFrameBound().setVisibility(View.GONE);
    }
    
    /**
     * 读取缓存的广告权重信息，按权重展示广告
     */
    private void launchBanner(final KNBannerCallBackListener listener, BannerPosition position) {
        // Only TOP and BOTTOM are handled. The chosen frame is emptied and shown first, so the
        // helpers below can simply add their view to it.
        KNAdsLog.d(TAG, "launchBanner-->position=" + position.name());
        if (position == BannerPosition.BOTTOM) {
            KNAdsPlatform.getInstance().getBottomFrameBound().removeAllViews();
            KNAdsPlatform.getInstance().getBottomFrameBound().setVisibility(View.VISIBLE);
        } else if (position == BannerPosition.TOP) {
            KNAdsPlatform.getInstance().getTopFrameBound().removeAllViews();
            KNAdsPlatform.getInstance().getTopFrameBound().setVisibility(View.VISIBLE);
        } else {
            // Any other position reports onError and returns before preferences are read, leaving
            // both frames untouched.
            listener.onError("invalid position");
            return;
        }
        
        // The application context is used for every preference read and write in this flow.
        final Context context = KNAdsPlatform.getInstance().getRootActivity().getApplicationContext();
        // The cached weight table decides which ad group to show. Text that is missing or not
        // valid JSON lands in the catch below and falls back to the default AdMob banner.
        String resultStr = PreferenceUtils.loadString(context, PreferenceUtils.PREFS_AD_BANNER_WEIGHT, "");
        try {
            JSONObject result = new JSONObject(resultStr);
            if (result.has("code")) {
                int code = result.getInt("code");
                if (code == 0) { // 返回的广告信息有效
                    // When code is 0 but adinfo is absent, no branch runs. The listener is not
                    // called and the frame stays visible and empty.
                    if (result.has("adinfo")) {
                        JSONObject adInfo_json = result.optJSONObject("adinfo");
                        // Weights are integers, and optInt turns missing weights into 0. Only one
                        // of the two is consulted, depending on which group the pre values put
                        // first.
                        int k9ad_weight = adInfo_json.optInt("k9ad_weight");
                        int tpad_weight = adInfo_json.optInt("tpad_weight");
                        // The rotating counter starts at 0 when nothing is stored. showK9Ad and
                        // showTPAd move it on after each pick.
                        int currentWeight = PreferenceUtils.loadInteger(context, PreferenceUtils.PREFS_AD_BANNER_CURRENT_WEIGHT, 0);
                        
                        KNAdsLog.d(TAG, "k9ad_weight=" + k9ad_weight
                                          + ",tpad_weight=" + tpad_weight);
                        
                        // The pre values decide which group owns the low end of the counter's
                        // range. A tie puts the k9ad group first.
                        int k9ad_pre = adInfo_json.optInt("k9ad_pre");
                        int tpad_pre = adInfo_json.optInt("tpad_pre");
                        // With k9ad first and k9ad_weight 60, the k9ad range is 0 to 59. Counter
                        // 70 goes to showTPAd with offset 60, and counter 40 goes to showK9Ad with
                        // offset 0.
                        if (k9ad_pre >= tpad_pre) { // 优先展示自家平台广告
                            if (currentWeight >= k9ad_weight) { // 展示其他平台广告
                                showTPAd(listener, adInfo_json, currentWeight, k9ad_weight, position);
                            } else { // 展示自家广告
                                showK9Ad(listener, adInfo_json, currentWeight, 0, position);
                            }
                        } else {
                            // With the tpad group first and tpad_weight 30, counter 45 goes to
                            // showK9Ad with offset 30, and counter 10 goes to showTPAd with offset
                            // 0.
                            if (currentWeight >= tpad_weight) { // 展示自家广告
                                showK9Ad(listener, adInfo_json, currentWeight, tpad_weight, position);
                            } else { // 展示其他平台广告
                                showTPAd(listener, adInfo_json, currentWeight, 0, position);
                            }
                        }
                    }
                } else { // 展示默认广告
                    // A non-zero code here, a missing code below, or a parse failure all end in
                    // the resource-configured AdMob banner. That path does not touch the counter.
                    showDefaultAd(listener, position);
                }
            } else { // 展示默认广告
                showDefaultAd(listener, position);
            }
        } catch (JSONException e) { // 展示默认广告
            showDefaultAd(listener, position);
        }
    }
    
    /** 
     * 展示其他平台的广告，但是目前只支持admob。
     */
    private void showTPAd(final KNBannerCallBackListener listener, JSONObject adInfo_json, final int currentWeight, int weightSum, BannerPosition position) {
        // Walks "tpad" in order, adding each entry's weight to weightSum, which starts as the
        // offset where third-party ads begin. It stops at the first AdMob entry whose running
        // total is above currentWeight. Example: offset 60, two AdMob entries of weight 20,
        // counter 85. The totals are 80 and then 100, so the second entry is used.
        KNAdsLog.d(TAG, "showTPAd-->currentWeight=" + currentWeight + ",tempWeight=" + weightSum);
        // Entries are matched only by their name and weight fields. weightSum arrives already
        // holding the offset chosen by launchBanner.
        JSONArray tpad_arr = adInfo_json.optJSONArray("tpad");
        // If no entry's running total rises above the counter, the loop ends with nothing
        // shown, no callback and the counter unchanged.
        for (int i = 0, len = tpad_arr.length(); i < len; i++) {
            JSONObject tpad_json = tpad_arr.optJSONObject(i);
            final String name = tpad_json.optString("name");
            KNAdsLog.d(TAG, "tpad=" + name);
            if (name.equalsIgnoreCase("admob")) {
                int itemWeight = tpad_json.optInt("weight");
                weightSum += itemWeight;
                KNAdsLog.d(TAG, "admob-->itemWeight=" + itemWeight + ",tempWeight=" + weightSum);
                if (currentWeight < weightSum) {
                    // 谷歌广告
                    final String adUnitId = tpad_json.optString("banner_ad_unit_id");
                    KNAdsLog.v(TAG, "admob-->AdUnitId=" + adUnitId);
                    // When the chosen AdMob entry has no unit id, the caller gets onError and no
                    // AdView is made. The counter still moves on below and the walk stops.
                    if (TextUtils.isEmpty(adUnitId)) {
                        listener.onError("admob parameter is empty");
                    } else {
                        // The AdView is built on the root activity and reports through the same
                        // error-code mapping used everywhere else in this class.
                        AdView adBanner = new AdView(KNAdsPlatform.getInstance().getRootActivity());
                        adBanner.setAdUnitId(adUnitId);
                        adBanner.setAdSize(AdSize.BANNER);
                        adBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                switch (errorCode) {
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        listener.onFail("onAdFailedToLoad-->internal error");
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        listener.onFail("onAdFailedToLoad-->invalid request");
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        listener.onFail("onAdFailedToLoad-->network error");
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        listener.onFail("onAdFailedToLoad-->no fill");
                                        break;
                                    default:
                                        listener.onFail("onAdFailedToLoad");
                                        break;
                                }
                            }
                            
                            @Override
                            public void onAdLoaded() {
                                listener.onSuccess();
                            }
                        });
                        
                        // Centred at its own size in whichever frame the position selects.
                        // launchBanner has already cleared and shown that frame.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        adBanner.setLayoutParams(params);
                        if (position == BannerPosition.BOTTOM) {
                            KNAdsPlatform.getInstance().getBottomFrameBound().addView(adBanner);
                        } else if (position == BannerPosition.TOP){
                            KNAdsPlatform.getInstance().getTopFrameBound().addView(adBanner);
                        }
                        
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adBanner.loadAd(adRequest);
                    }
                    
                    // The counter moves on before the ad loads, so a load failure still rotates
                    // it. From the default of 0 it steps by 5 through 20 values and wraps from 95
                    // back to 0. If the weights sum to 100, a 60 range takes 12 of every 20
                    // launches.
                    int nextWeight = (currentWeight + 5) % 100;
                    PreferenceUtils.saveInteger(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext(), PreferenceUtils.PREFS_AD_BANNER_CURRENT_WEIGHT, nextWeight);
                    break;
                } 
            } else {
                // An entry not named admob ends the walk when the counter falls in its range. The
                // counter still advances and the caller gets onError("no ad info").
                int itemWeight = tpad_json.optInt("weight");
                weightSum += itemWeight;
                KNAdsLog.d(TAG, "otherad-->itemWeight=" + itemWeight + ",tempWeight=" + weightSum);
                if (currentWeight < weightSum) {
                    int nextWeight = (currentWeight + 5) % 100;
                    PreferenceUtils.saveInteger(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext(), PreferenceUtils.PREFS_AD_BANNER_CURRENT_WEIGHT, nextWeight);
                    listener.onError("no ad info");
                    break;
                }
            }
        }
    }

    /** 
     * 展示累计权重首个超过当前权重的自家广告
     */
    private void showK9Ad(final KNBannerCallBackListener listener, JSONObject adInfo_json, final int currentWeight, int weightSum, BannerPosition position) {
        // weightSum starts at 0 when this group comes first, or at tpad_weight otherwise. With
        // offset 30, entry weights 40 and 30, and counter 75, the totals are 70 and then 100, so
        // the second entry is shown.
        KNAdsLog.d(TAG, "showK9Ad-->currentWeight=" + currentWeight + ",tempWeight=" + weightSum);
        JSONArray k9ad_arr = adInfo_json.optJSONArray("k9ad");
        // When no running total exceeds the counter, the loop ends with nothing shown, the counter
        // unchanged and no callback.
        for (int i = 0, len = k9ad_arr.length(); i < len; i++ ) {
            JSONObject k9ad_json = k9ad_arr.optJSONObject(i);
            int itemWeight = k9ad_json.optInt("weight");
            weightSum += itemWeight;
            KNAdsLog.d(TAG, "k9ad-->itemWeight=" + itemWeight + ",tempWeight=" + weightSum);
            // Every in-range entry is tried only if it has pics.
            if (currentWeight < weightSum) {
                int img_type = -1;
                if (k9ad_json.has("img_type")) {
                    img_type = k9ad_json.optInt("img_type");
                }
                
                // An in-range entry without pics does not stop the loop. The next entry's running
                // total is also above the counter, so the first later entry that has pics is shown
                // instead.
                if (k9ad_json.has("pics")) {
                    JSONArray pics_arr = k9ad_json.optJSONArray("pics");
                    ArrayList<AdBannerInfo> adBannerInfos = new ArrayList<AdBannerInfo>();
                    // Items are built exactly as in the single-ad parsers, with adid and img_type
                    // taken from the chosen entry.
                    for (int j = 0; j < pics_arr.length(); j++) {
                        AdBannerInfo mBannerInfo = new AdBannerInfo();
                        mBannerInfo.setImg_url(pics_arr.optJSONObject(j).optString("pic"));
                        mBannerInfo.setInvoke_url(pics_arr.optJSONObject(j).optString("url"));
                        mBannerInfo.setUrl_type(pics_arr.optJSONObject(j).optInt("url_type"));
                        mBannerInfo.setImg_type(img_type);
                        mBannerInfo.setAdid(k9ad_json.optString("adid"));
                        mBannerInfo.setImgid(pics_arr.optJSONObject(j).optString("imgid"));
                        adBannerInfos.add(mBannerInfo);
                    }
                    
                    Activity activity = KNAdsPlatform.getInstance().getRootActivity();
                    mImageBannerView = new ImageBannerView(activity);
                    mImageBannerView.setImageResources(adBannerInfos, mImageBannerViewListener);
                    
                    // The carousel fills whichever frame the position picks. This differs from the
                    // single-ad top paths, which centre it at its own width.
                    FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    if (position == BannerPosition.BOTTOM) {
                        KNAdsPlatform.getInstance().getBottomFrameBound().addView(mImageBannerView.getBannerViewFrame(), framelayout_params);
                    } else if (position == BannerPosition.TOP) {
                        KNAdsPlatform.getInstance().getTopFrameBound().addView(mImageBannerView.getBannerViewFrame(), framelayout_params);
                    }
                    mImageBannerView.startImageCycle();
                    
                    // The counter moves on only after an entry with pics is found and its carousel
                    // started.
                    int nextWeight = (currentWeight + 5) % 100;
                    PreferenceUtils.saveInteger(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext(), PreferenceUtils.PREFS_AD_BANNER_CURRENT_WEIGHT, nextWeight);

                    // As in the other image paths, success is reported before displayImage has
                    // fetched any picture.
                    listener.onSuccess();
                    break;
                }
            }
        }
    }
    
    /**
     * Fallback used when the weight table is unusable. The AdMob unit id comes from an app string
     * resource named admob_unit_id_banner, looked up by name at run time, and the rotation counter
     * is not touched.
     */
    private void showDefaultAd(final KNBannerCallBackListener listener, BannerPosition position) {
        KNAdsLog.d(TAG, "showDefaultAd-->position=" + position.name());
        Activity activity = KNAdsPlatform.getInstance().getRootActivity();
        int id = KNPlatformResource.getInstance().getStringResourceId(activity, "admob_unit_id_banner");
        // Only a positive resource id is used. Otherwise the caller gets onError and the frame
        // launchBanner just showed stays empty.
        if (id > 0) {
            String adUnitId = activity.getResources().getString(id);
            AdView adBanner = new AdView(KNAdsPlatform.getInstance().getRootActivity());
            adBanner.setAdUnitId(adUnitId);
            adBanner.setAdSize(AdSize.BANNER);
            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            listener.onFail("onAdFailedToLoad-->internal error");
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            listener.onFail("onAdFailedToLoad-->invalid request");
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            listener.onFail("onAdFailedToLoad-->network error");
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            listener.onFail("onAdFailedToLoad-->no fill");
                            break;
                        default:
                            listener.onFail("onAdFailedToLoad");
                            break;
                    }
                }
                
                @Override
                public void onAdLoaded() {
                    listener.onSuccess();
                }
            });

            // Placed centred at its own size, as showTPAd places its AdMob banner.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            adBanner.setLayoutParams(params);
            if (position == BannerPosition.BOTTOM) {
                KNAdsPlatform.getInstance().getBottomFrameBound().addView(adBanner);
            } else if (position == BannerPosition.TOP) {
                KNAdsPlatform.getInstance().getTopFrameBound().addView(adBanner);
            }
            
            AdRequest adRequest = new AdRequest.Builder().build();
            adBanner.loadAd(adRequest);
        } else {
            listener.onError("admob parameter is empty");
        }
    }

    /**
     * 在屏幕上方加载Banner
     */
    public void launchTopBanner(KNBannerCallBackListener listener) {
        // Public entry point. All choice between image, AdMob and default banners happens in
        // launchBanner.
        launchBanner(listener, BannerPosition.TOP);
    }
    
    /**
     * 在屏幕下方加载Banner
     */
    public void launchBottomBanner(KNBannerCallBackListener listener) {
        // Public entry point for the bottom frame, with the same selection rules as
        // launchTopBanner.
        launchBanner(listener, BannerPosition.BOTTOM);
    }

    /**
     * Shared by every ImageBannerView built in this class. It both supplies pictures for the
     * carousel and handles taps on them.
     */
    private ImageBannerView.ImageBannerViewListener mImageBannerViewListener = new ImageBannerView.ImageBannerViewListener() {

        @Override
        public void onImageClick(AdBannerInfo info, int position, View imageView) {
            // Opens the item's invoke_url with ACTION_VIEW from the root activity. An empty url
            // skips the navigation, but the click report below is still sent.
            if (!TextUtils.isEmpty(info.getInvoke_url())) {
                Uri uri = Uri.parse(info.getInvoke_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                KNAdsPlatform.getInstance().getRootActivity().startActivity(intent);
            }
            
            // Reports the tap with the item's ad id, image id and target app id. Only the
            // middle-banner path fills the target app id.
            BaseUtils.sendClickRequest(info.getAdid(), info.getImgid(), info.getTarget_appid());
        }

        @Override
        public void displayImage(String imageURL, final ImageView imageView) {
            
            // A new request queue on the application context is made for each picture the carousel
            // asks for.
            RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNAdsPlatform.getInstance().getRootActivity().getApplicationContext());
            // Asks for a bitmap bounded by 320 by 50 dp, converted to pixels on the root activity,
            // and decoded as ARGB_8888.
            ImageRequest imageRequest = new ImageRequest(
                    imageURL,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            // Delivered bitmaps replace whatever the carousel's image view was
                            // showing.
                            imageView.setImageBitmap(response);
                        }
                    }, KNPlatformResource.getInstance().dp2px(KNAdsPlatform.getInstance().getRootActivity(), 320.0F), KNPlatformResource.getInstance().dp2px(KNAdsPlatform.getInstance().getRootActivity(), 50.0F), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged. The image view keeps its previous content
                            // and no callback reaches the caller.
                            KNAdsLog.e(TAG, "displayImage-->onErrorResponse" + error.toString());
                        }
                    });
            mQueue.add(imageRequest);
        }
    };

    /**
     * Chooses the KNAdsPlatform frame a banner goes into. The code compares these values directly
     * and logs their name().
     */
    public enum BannerPosition {
        BOTTOM, TOP
    }
    
    /**
     * The caller's view of a banner launch. onError marks a problem found before AdMob is asked
     * for an ad: a server or parse failure, a missing unit id, an unknown network or a bad
     * position. onFail comes only from AdMob's onAdFailedToLoad.
     */
    public interface KNBannerCallBackListener {
        /**
         * Fires when an AdMob banner has loaded, or as soon as an image carousel starts cycling.
         */
        public void onSuccess();
        /**
         * Receives a short text naming the AdMob error code, or the generic text for an unlisted
         * code.
         */
        public void onFail(String description);
        /**
         * Receives a fixed message, the Volley or JSON exception message, or in the cached-reply
         * paths the unparsable cached text itself.
         */
        public void onError(String error);
    }
}
