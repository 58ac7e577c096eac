package com.ixnovio.platform.ads.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All keys live in one private preferences file named PREFS_NAME, so key names must be unique
 * across every caller of this class.
 */
public class PreferenceUtils {

    /**
     * Overwritten on every call, so it holds only the instance from the most recent call.
     */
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
    
    public static void saveString(Context mContext, String PREFERENCE_NAME, String val){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_NAME, val);
        // commit() writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * Returns Default_String when the key is absent. A key must keep one type, because reading a
     * key saved by another save method throws ClassCastException.
     */
    public static String loadString(Context mContext, String PREFERENCE_NAME, String Default_String){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREFERENCE_NAME, Default_String);
    }
    
    public static void saveLong(Context mContext, String PREFERENCE_NAME, long val){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFERENCE_NAME, val);
        editor.commit();
    }

    /**
     * Returns Default_Long when the key is absent. The key must have been written by saveLong.
     */
    public static long loadLong(Context mContext, String PREFERENCE_NAME, long Default_Long){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(PREFERENCE_NAME, Default_Long);
    }
    
    public static void saveInteger(Context mContext, String PREFERENCE_NAME, int val){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFERENCE_NAME, val);
        editor.commit();
    }

    public static int loadInteger(Context mContext, String PREFERENCE_NAME, int Default_Integer){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREFERENCE_NAME, Default_Integer);
    }
    
    public static void saveBoolean(Context mContext, String PREFERENCE_NAME, boolean val){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_NAME, val);
        editor.commit();
    }

    public static boolean loadBoolean(Context mContext, String PREFERENCE_NAME, boolean Default_Boolean){
        prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFERENCE_NAME, Default_Boolean);
    }
    
}
