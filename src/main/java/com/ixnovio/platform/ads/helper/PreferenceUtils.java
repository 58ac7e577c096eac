/*
 * Stores and reads simple values in one private SharedPreferences file named by PREFS_NAME, keyed
 * by the banner and interstitial constants below or by any key a caller passes. Each method first
 * fetches that file again from the given Context and stores it in the static prefs field, so no
 * setup call is needed and the field carries nothing from one call to the next. Saves block the
 * calling thread until commit has written the value.
 */
package com.ixnovio.platform.ads.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static SharedPreferences prefs;
    public static final String PREFS_NAME = "com.ixnovio.platform";

    public static final String PREFS_AD_BANNER = "banner";
    public static final String PREFS_AD_BANNER_WEIGHT = "bannerweight";
    public static final String PREFS_AD_BANNER_CURRENT_WEIGHT = "bannercurrentweight";
    
    public static final String PREFS_AD_INTERSTITIAL_TYPE = "interstitialtype";
    public static final String PREFS_AD_INTERSTITIAL_APPKEY = "interstitialappkey";
    public static final String PREFS_AD_INTERSTITIAL_PREFETCH = "interstitialprefetch";
    public static final String PREFS_AD_INTERSTITIAL_UNIT_IDS = "interstitialunitids";
    public static final String PREFS_AD_INTERSTITIAL_WEIGHT = "interstitialweight";
    public static final String PREFS_AD_INTERSTITIAL_CURRENT_WEIGHT = "interstitialcurrentweight";
    public static final String PREFS_AD_INTERSTITIAL_UNIT_COUNT = "interstitialunitcount";
    public static final String PREFS_AD_INTERSTITIAL_UNIT_ID = "interstitialunitid";
    
    public static void saveString(Context mContext, String key, String val){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        // commit writes before returning, but its boolean result is not passed back, so the method
        // returns void whether the write succeeded or not.
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent. A key must keep one type, because reading a
     * key saved by another save method throws ClassCastException.
     */
    public static String loadString(Context mContext, String key, String defaultValue){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }
    
    public static void saveLong(Context mContext, String key, long val){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent. The key must have been written by saveLong.
     */
    public static long loadLong(Context mContext, String key, long defaultValue){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }
    
    public static void saveInteger(Context mContext, String key, int val){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent. Int and long entries are distinct types, so an
     * int saved here and read with loadLong, or the other way round, throws ClassCastException and
     * is not converted.
     */
    public static int loadInteger(Context mContext, String key, int defaultValue){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }
    
    public static void saveBoolean(Context mContext, String key, boolean val){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent, e.g. loadBoolean(ctx,
     * PREFS_AD_INTERSTITIAL_PREFETCH, false) gives false until saveBoolean has stored that key.
     */
    public static boolean loadBoolean(Context mContext, String key, boolean defaultValue){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }
    
}
