/*
 * Static wrappers over the ads PreferenceUtils. The int helpers are renamed, one string load goes
 * through the application context, and one method copies the channel's game-centre setting into an
 * int key.
 */
package com.ixnovio.platform.helper;

import android.content.Context;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.channel.Channel;

/**
 * The platform's preferences: the same file as the ads' PreferenceUtils, under the names the
 * platform's callers use.
 */
public class PreferenceUtils extends com.ixnovio.platform.ads.helper.PreferenceUtils {

    public static void saveInt(Context context, String key, int val) {
        saveInteger(context, key, val);
    }

    public static int loadInt(Context context, String key, int defaultValue) {
        return loadInteger(context, key, defaultValue);
    }

    // For services and receivers that run outside the game's activity.
    public static String loadStringOutGame(Context context, String key, String defaultValue) {
        return loadString(context.getApplicationContext(), key, defaultValue);
    }

    // The dashboard's game-centre tab follows the app's setting until the server says otherwise.
    public static void saveDashboardTabs() {
        // Needs KNPlatform's root activity to be set; it is used only to reach the application
        // context.
        Context context = KNPlatform.getInstance().getRootActivity().getApplicationContext();
        // The boolean is stored as an int, 1 for hidden and 0 for shown, under the key
        // "game_center_is_hide".
        saveInt(context, "game_center_is_hide", Channel.gameCenterIsHide(context) ? 1 : 0);
    }
}
