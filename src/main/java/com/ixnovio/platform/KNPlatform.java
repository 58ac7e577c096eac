/*
 * Keeps the platform's process-wide state in one lazily built instance: the configuration the game
 * set and the activity that was last created or resumed. The game forwards its lifecycle here.
 * onCreate and onResume point rootActivity at the calling activity, onDestory clears it, and
 * onStart and onStop pass it on to Flurry. The package, version and device getters read through
 * rootActivity, and the app id, channel and market checks read through the configuration, so each
 * needs the matching one set first.
 */
package com.ixnovio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformMarket;
import com.ixnovio.platform.ads.KNAdsPlatform;
import com.ixnovio.platform.advertise.flurry.Kick9FlurryManager;
import com.ixnovio.platform.gcm.PushUtil;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;

/**
 * The platform's entry: the game hands it its configuration and root activity, and forwards its
 * lifecycle to it. Everything else asks it for the root activity, the configuration and the
 * device.
 */
public class KNPlatform {

    private static final String TAG = "KNPlatform";

    private static KNPlatform instance;

    private Activity rootActivity;
    private KNInitConfiguration configuration;

    /**
     * synchronized so that two threads asking at the same first moment still share one instance.
     */
    public static synchronized KNPlatform getInstance() {
        if (instance == null) {
            instance = new KNPlatform();
        }
        return instance;
    }

    public void setConfiguration(KNInitConfiguration configuration) {
        this.configuration = configuration;
    }

    public KNInitConfiguration getConfiguration() {
        return configuration;
    }

    public Activity getRootActivity() {
        return rootActivity;
    }

    public void onCreate(Activity activity) {
        KLog.d(TAG, "onCreate " + activity);
        // The latest activity to be created replaces any earlier root.
        rootActivity = activity;
        // The platform's requests keep their cookies through it.
        CookieSyncManager.createInstance(activity);
        if (configuration != null) {
            // The server mode, which single sign-on serves other apps with every login's token.
            PreferenceUtils.saveString(activity, "server_mode", configuration.getServerMode().name().toLowerCase());
            // The banners' weights, and the device's registration for push messages before login.
            KNAdsPlatform.getInstance().fetchBannerWeight();
            PushUtil.getInstance(activity).sendPreLogin();
        }
    }

    public void onStart() {
        KLog.d(TAG, "onStart");
        Kick9FlurryManager.getInstance().onStart(rootActivity);
    }

    public void onResume(Activity activity) {
        KLog.d(TAG, "onResume " + activity);
        // A resumed activity becomes the root too, so the root is whichever forwarding activity
        // resumed last.
        rootActivity = activity;
    }

    public void onPause() {
        KLog.d(TAG, "onPause");
    }

    public void onStop() {
        KLog.d(TAG, "onStop");
        Kick9FlurryManager.getInstance().onStop(rootActivity);
    }

    public void onDestory() {
        KLog.d(TAG, "onDestory");
        // From here on, getters that read rootActivity throw a NullPointerException until the next
        // onCreate or onResume.
        rootActivity = null;
    }

    public String getPackageName() {
        return rootActivity.getPackageName();
    }

    public String getAppId() {
        return configuration.getAppId();
    }

    // The channel the game is distributed through: its market.
    public String getChcode() {
        // GOOGLE_PLAY gives "google_play" and SAMSUNG gives "samsung".
        return configuration.getMarket().name().toLowerCase();
    }

    public int getAppVer() {
        try {
            // The versionCode of the installed package, or 0 when the package manager does not
            // know it.
            return rootActivity.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // Device ids that need a permission this app may not hold come back empty.
    public String getIMSI() {
        try {
            TelephonyManager tm = (TelephonyManager) rootActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            // A missing telephony service and a null id both give "", the same as a refused
            // permission.
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) rootActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getAndroidId() {
        // Settings.Secure may return null; it is mapped to "" like the other ids.
        String id = Settings.Secure.getString(rootActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) rootActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Either a missing service or missing connection info yields null, which then becomes
            // "".
            String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getOsver() {
        // Read straight from Build, so this and getDeviceName work before any activity is set.
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public boolean isGooglePlayMarket() {
        // Each market check compares the configured enum, so exactly one of the six is true once a
        // configuration is set.
        return configuration.getMarket() == KNPlatformMarket.GOOGLE_PLAY;
    }

    public boolean isAmazonMarket() {
        return configuration.getMarket() == KNPlatformMarket.AMAZON;
    }

    public boolean isPlayPhoneMarket() {
        return configuration.getMarket() == KNPlatformMarket.PLAY_PHONE;
    }

    public boolean isApusMarket() {
        return configuration.getMarket() == KNPlatformMarket.APUS;
    }

    public boolean isMyCardMarket() {
        return configuration.getMarket() == KNPlatformMarket.MY_CARD;
    }

    public boolean isSamsungMarket() {
        return configuration.getMarket() == KNPlatformMarket.SAMSUNG;
    }
}
