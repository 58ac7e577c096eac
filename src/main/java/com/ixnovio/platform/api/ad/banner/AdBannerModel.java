/*
 * Gathers device, network, locale and app details for ad requests, hashes strings with SHA-1, and
 * builds the banner and interstitial request URLs. Most values come from the KNPlatform singleton.
 * The advertising-id, network, operator and locale lookups go through its root activity, so that
 * activity must be set before they run. Most getters turn a missing value into the text "null", so
 * callers can append it to a request as it is.
 */
package com.ixnovio.platform.api.ad.banner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdBannerModel {
    private static String TAG = "AdBannerModel";

    private static String AD_BANNER_URL = "http://ads.example/";
    private static String AD_BANNER_METHOD = "get_ads/banner/";
    private static String AD_BANNER_MIDDILE_METHOD = "get_ads/interstitial/";

    public AdBannerModel() {
    }

    public String getImsi(){
        // Each getter from here through getMac maps a null or empty platform value to the literal
        // string "null".
        return TextUtils.isEmpty(KNPlatform.getInstance().getIMSI()) ? "null" : KNPlatform.getInstance().getIMSI();

    }
    public String getImei(){
        return TextUtils.isEmpty(KNPlatform.getInstance().getDeviceId()) ? "null" : KNPlatform.getInstance().getDeviceId();
    }
    public String getPackgaeName(){
        return TextUtils.isEmpty(KNPlatform.getInstance().getPackageName()) ? "null" : KNPlatform.getInstance().getPackageName();
    }
    public String getOsVer(){
        return TextUtils.isEmpty(KNPlatform.getInstance().getOsver()) ? "null" : KNPlatform.getInstance().getOsver();
    }
    public String getAndroidId(){
        return TextUtils.isEmpty(KNPlatform.getInstance().getAndroidId())?"null":KNPlatform.getInstance().getAndroidId();
    }
    public String getAdvertiseId(){
        AdvertisingIdClient.Info adInfo = null;
        try {
            // AdvertisingIdClient throws IllegalStateException when called on the main thread, so
            // this needs a background thread to get a real id. Any caught exception leaves adInfo
            // null, and the method returns "null".
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(KNPlatform.getInstance().getRootActivity());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        return adInfo==null?"null":TextUtils.isEmpty(adInfo.getId())?"null":adInfo.getId();
    }
    public String getMac(){
        return TextUtils.isEmpty(KNPlatform.getInstance().getMacAddress())?"null":KNPlatform.getInstance().getMacAddress();
    }
    public String getVerCode(){
        return TextUtils.isEmpty(String.valueOf(KNPlatform.getInstance().getAppVer()))?"null":String.valueOf(KNPlatform.getInstance().getAppVer());
    }
    public String getNetwork(){
        ConnectivityManager connManager = (ConnectivityManager) KNPlatform.getInstance().getRootActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        String type = "null";
        // getActiveNetworkInfo returns null when no network is active. Type ids not listed in the
        // switch fall through to "default".
        if(info == null){
            return  type;
        }
        int typeId = info.getType();
        switch(typeId){
            case ConnectivityManager.TYPE_MOBILE:type = "mobile";
                break;
            case ConnectivityManager.TYPE_WIFI:type = "wifi";
                break;
            case ConnectivityManager.TYPE_MOBILE_MMS:type = "mobile_mms";
                break;
            case ConnectivityManager.TYPE_MOBILE_SUPL:type = "mibile_supl";
                break;
            case ConnectivityManager.TYPE_MOBILE_DUN:type = "mobile_dun";
                break;
            case ConnectivityManager.TYPE_MOBILE_HIPRI:type = "mobile_hipri";
                break;
            case ConnectivityManager.TYPE_WIMAX:type = "wimax";
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:type = "bluetooth";
                break;
            case ConnectivityManager.TYPE_DUMMY:type = "dummy";
                break;
            case ConnectivityManager.TYPE_ETHERNET:type = "ethernet";
                break;
            default:
                type = "default";
        }
        return type;
    }
    public String getOperator(){
        TelephonyManager tm = (TelephonyManager)KNPlatform.getInstance().getRootActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "null" when there is no telephony service or the SIM operator name is empty.
        return tm == null?"null": TextUtils.isEmpty(tm.getSimOperatorName()) ? "null":tm.getSimOperatorName();
    }

    public String getCountry(){
        return KNPlatform.getInstance().getRootActivity().getResources().getConfiguration().locale.getCountry();
    }
    public String getBrand(){
        return Build.BRAND;
    }
    public String getProduct(){
        return Build.PRODUCT;
    }
    public String getModel(){
        return Build.MODEL;
    }
    public String getLanguageCode(){
        return KNPlatform.getInstance().getRootActivity().getResources().getConfiguration().locale.getCountry();
    }
    public String getLanguage(){
        return KNPlatform.getInstance().getRootActivity().getResources().getConfiguration().locale.getLanguage();
    }

    public String getAdParamHex(String src) {
        return sha1Hex(src);
    }

    public String sha1Hex(String src) {
        String hashString = null;

        try {
            MessageDigest digestSHA1 = MessageDigest.getInstance("SHA-1");

            digestSHA1.reset();
            digestSHA1.update(src.getBytes());

            byte[] hashByte = digestSHA1.digest();
            // Signum 1 keeps the BigInteger non-negative, and "%040x" pads it to 40 hex digits
            // because BigInteger drops leading zero bytes. For example, a digest starting 0x00
            // 0x1a formats as "001a..." rather than "1a...". getBytes uses the platform default
            // charset.
            hashString = String.format("%040x",new BigInteger(1, hashByte));
            KLog.d(TAG, hashString);
        } catch (NoSuchAlgorithmException e) {
            // If no SHA-1 provider exists, the method returns null.
            e.printStackTrace();
        }

        return hashString;
    }
    public String toBottomUrl() {

        // Joins the base address, the banner path and a fixed appid/os suffix, with no query
        // string.
        return AD_BANNER_URL + AD_BANNER_METHOD + "appid/YOUR_APP_ID/os/1";
    }

    public String toMiddleUrl() {
        // Uses the interstitial path with positional segments and no "appid/" or "os/" keys.
        return AD_BANNER_URL + AD_BANNER_MIDDILE_METHOD + "YOUR_APP_ID/1";
    }
}
