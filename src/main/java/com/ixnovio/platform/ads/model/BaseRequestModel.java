/*
 * Collects device, network, locale and app details for ad requests, and builds the request URLs.
 * Most getters read the KNAdsPlatform singleton and return the literal string "null" when a value
 * is null or empty. The network, operator and locale getters need the platform's root activity to
 * be set. URLs are built by appending a method path and the app id to the static ADS_URL base,
 * which defaults to the sandbox. The click URL also uses the imgid from setImgid, so that must be
 * called before toClickUrl.
 */
package com.ixnovio.platform.ads.model;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixnovio.platform.ads.KNAdsPlatform;
import com.ixnovio.platform.ads.helper.KNAdsLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseRequestModel {
	
	private static String TAG = "BaseRequestModel";
	
	public static final String KICK9_ADS_VERSION = "0.0.10.1";
	// 测试URL
	public static String ADS_URL_SANDBOX    = "http://sandbox.ads.example/";
	// release URL
	public static String ADS_URL_PRODUCTION = "http://ads.example/";
	// 默认测试URL
	public static String ADS_URL            = ADS_URL_SANDBOX;
	// 底部Bannel Type
	private static String ADS_BANNER_METHOD         = "get_ads/banner/";
	// 中部Bannel Type
	private static String ADS_BANNER_MIDDILE_METHOD = "get_ads/interstitial/";
	// 点击Bannel Type
    private static String ADS_BANNER_CLICK_METHOD   = "get_ads/click_ad/";
	/**
	 * Like every method path here, it is appended to ADS_URL at call time, so reassigning ADS_URL
	 * changes all URLs built afterwards.
	 */
	private static String ADS_BANNER_WEIGHT_METHOD  = "get_ads/get_ad_weight/";

    private String adid;
    /**
     * The only per-instance value in toClickUrl; if it is unset, string concatenation writes
     * "null" into the URL.
     */
    private String imgid;
	/**
	 * Written by the lookup thread in getAdvertiseId and read on the caller's thread.
	 */
	private AdvertisingIdClient.Info adInfo = null;
	
	/**
	 * 用户IMSI号
	 * @return
	 */
	public String getImsi(){
		// TextUtils.isEmpty treats null and "" alike, so both become "null".
		return TextUtils.isEmpty(KNAdsPlatform.getInstance().getIMSI()) ? "null" : KNAdsPlatform.getInstance().getIMSI();
	}
	
	/**
	 * 用户imei号
	 * @return
	 */
	public String getImei(){
		return TextUtils.isEmpty(KNAdsPlatform.getInstance().getDeviceId()) ? "null" : KNAdsPlatform.getInstance().getDeviceId();
	}
	
	/**
	 * app的包名
	 * @return
	 */
	public String getPackgaeName(){
		return TextUtils.isEmpty(KNAdsPlatform.getInstance().getPackageName()) ? "null" : KNAdsPlatform.getInstance().getPackageName();
	}
	
	/**
	 * 用户os版本
	 * @return
	 */
	public String getOsVer(){
		return TextUtils.isEmpty(KNAdsPlatform.getInstance().getOsver()) ? "null" : KNAdsPlatform.getInstance().getOsver();
	}
	
	/**
	 * 用户android ID
	 * @return
	 */
	public String getAndroidId(){
		return TextUtils.isEmpty(KNAdsPlatform.getInstance().getAndroidId()) ? "null" : KNAdsPlatform.getInstance().getAndroidId();
	}
	
	/**
	 * 广告ID，在后台线程中获取；返回的是此前已获取到的值
	 * @return
	 */
	public String getAdvertiseId(){
		// Every call starts another lookup thread, even when adInfo is already set. Failures are
		// only printed, and adInfo keeps its earlier value.
		new Thread(){
			public void run() {
				super.run();
				try {
					adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(KNAdsPlatform.getInstance().getRootActivity());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}
			};
		}.start();

		// "null" when no lookup has finished yet or the id is empty.
		return adInfo == null ? "null" : TextUtils.isEmpty(adInfo.getId()) ? "null" : adInfo.getId();
	}
	
	
	/**
	 * 用户mac地址
	 * @return
	 */
	public String getMac(){
		return TextUtils.isEmpty(KNAdsPlatform.getInstance().getMacAddress()) ? "null" : KNAdsPlatform.getInstance().getMacAddress();
	}
	
	/**
	 * 获得APP版本号
	 * @return
	 */
	public String getVerCode(){
		return TextUtils.isEmpty(String.valueOf(KNAdsPlatform.getInstance().getAppVer())) ? "null" : String.valueOf(KNAdsPlatform.getInstance().getAppVer());
	}
	
	/**
	 * 网络连接类型
	 * @return
	 */
	public String getNetwork(){
		ConnectivityManager connectivityManager = (ConnectivityManager) KNAdsPlatform.getInstance().getRootActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, for example when offline, gives "null".
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        String type = null;
        if (net == null) {
            type = "null";
        } else {
        	// Known connection types map to fixed lowercase labels; any other type gives
        	// "default".
        	switch (net.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    type = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    type = "mobile";
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    type = "mobile_dun";
                    break;
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    type = "mobile_hipri";
                    break;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    type = "mobile_mms";
                    break;
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    type = "mibile_supl";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    type = "wimax";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    type = "bluetooth";
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    type = "dummy";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    type = "ethernet";
                    break;
                default:
                    type = "default";
                    break;
            }
        }
        return type;
	}
	
	/**
	 * 移动运营商
	 * @return
	 */
	public String getOperator(){
		TelephonyManager telMgr = (TelephonyManager)KNAdsPlatform.getInstance().getRootActivity()
				.getSystemService(Activity.TELEPHONY_SERVICE);
		// A missing telephony service and an empty SIM operator name both give "null".
		if (telMgr == null) {
			return "null";
		} else {
			return TextUtils.isEmpty(telMgr.getSimOperatorName()) ? "null" : telMgr.getSimOperatorName();
		}
	}
	
	/**
	 * 国家
	 * @return
	 */
	public String getCountry(){
		// Returns the locale's country code as is, without the "null" substitution; it can be
		// empty.
		return KNAdsPlatform.getInstance().getRootActivity().getResources().getConfiguration().locale.getCountry();
	}
	
	/**
	 * 品牌
	 * @return
	 */
	public String getBrand(){
		// Read directly from build constants; no "null" substitution.
		return Build.BRAND;
	}
	
	/**
	 * 产品
	 * @return
	 */
	public String getProduct(){
		return Build.PRODUCT;
	}
	
	/**
	 * 型号
	 * @return
	 */
	public String getModel(){
		return Build.MODEL;
	}
	
	/**
	 * 区域
	 * @return
	 */
	public String getLanguageCode(){
		return KNAdsPlatform.getInstance().getRootActivity().getResources().getConfiguration().locale.getCountry();
	}
	
	/**
	 * 语言
	 * @return
	 */
	public String getLanguage(){
		// Language code of the root activity's locale, returned unmodified.
		return KNAdsPlatform.getInstance().getRootActivity().getResources().getConfiguration().locale.getLanguage();
	}
	
	public String getAdParamHex(String src){
		return sha1Hex(src);
	}
	
	public String sha1Hex(String src){
		MessageDigest digestSHA1 = null;
		String hashString = null;
		try {
			digestSHA1 = MessageDigest.getInstance("SHA-1");
		    
		    digestSHA1.reset();
		    // getBytes uses the default charset, so hashes of non-ASCII input depend on it.
		    digestSHA1.update(src.getBytes());
		    
		    byte[] hashByte = digestSHA1.digest();
		    // Signum 1 makes the digest a positive number, and %040x pads it to 40 hex digits, so
		    // leading zero bytes are kept. A digest starting 00 0f gives "000f…".
		    hashString = String.format("%040x", new BigInteger(1, hashByte));
		    
		    KNAdsLog.d(TAG, hashString);
		} catch (NoSuchAlgorithmException e) {
			// If SHA-1 is unavailable, the method returns null.
			e.printStackTrace();
		}
	    
	    return hashString;
	}
	
	/**
	 * 获取底部Bannel请求Url地址
	 * @return
	 */
	public String toBottomUrl() {
		// Produces ADS_URL + path + "appid/<appId>/os/1"; the os segment is always 1.
		return ADS_URL + ADS_BANNER_METHOD + "appid/" + KNAdsPlatform.getInstance().getAppId() + "/os/1";
	}
	
	/**
	 * 获取中部的Bannel Url地址
	 * @return
	 */
	public String toMiddleUrl() {
		return ADS_URL + ADS_BANNER_MIDDILE_METHOD + "appid/" + KNAdsPlatform.getInstance().getAppId() + "/os/1";
	}
	
	public String toBannerWeightUrl() {
		return ADS_URL + ADS_BANNER_WEIGHT_METHOD + "appid/" + KNAdsPlatform.getInstance().getAppId() + "/os/1";
	}

    public void setAdid(String adid){
        this.adid = adid;
    }

    public void setImgid(String imgid){
        this.imgid = imgid;
    }

	/**
	 * 获取点击广告Url地址
	 * @return
	 */
	public String toClickUrl() {
		// Produces ADS_URL + path + "os/1/imgid/<imgid>"; unlike the other URLs, it carries no app
		// id.
		return ADS_URL + ADS_BANNER_CLICK_METHOD + "os/1" + "/imgid/" + imgid;
	}
}
