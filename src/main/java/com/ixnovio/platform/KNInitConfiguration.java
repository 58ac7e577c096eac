/*
 * Holds a game's start settings in one object that its constructor builds and getters read back,
 * with no setters. Alongside it sit the enums that name the choices and a few static values shared
 * by the whole platform.
 */
package com.ixnovio.platform;

import android.graphics.Color;

/**
 * What a game hands the platform at start: its app id and key, the server it talks to, its
 * region and the market it is sold in.
 */
public class KNInitConfiguration {

    public static enum KNPlatformServerMode {
        SANDBOX, PRODUCTION, PREVIEW
    }

    public static enum KNPlatformRegion {
        US, CN, TC, JP, KR
    }

    public static enum KNPlatformMarket {
        GOOGLE_PLAY, AMAZON, PLAY_PHONE, APUS, MY_CARD, SAMSUNG
    }

    // Platform ids of the social networks an account can be bound to.
    public static String facebookPid = "1";
    public static String googlePlusPid = "2";
    public static String twitterPid = "3";

    // Fill colour of the platform's dialogs.
    public static int bgColor = Color.argb(230, 40, 44, 52);

    /**
     * Only the constructor writes these, and a null passed in stays null. KNPlatform calls name()
     * on the server mode and the market without a check.
     */
    private String appId;
    private String appKey;
    private KNPlatformServerMode serverMode;
    private KNPlatformRegion region;
    private KNPlatformMarket market;

    public KNInitConfiguration(String appId, String appKey, KNPlatformServerMode serverMode,
            KNPlatformRegion region, KNPlatformMarket market) {
        this.appId = appId;
        this.appKey = appKey;
        this.serverMode = serverMode;
        this.region = region;
        this.market = market;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public KNPlatformServerMode getServerMode() {
        return serverMode;
    }

    public KNPlatformRegion getRegion() {
        return region;
    }

    public KNPlatformMarket getMarket() {
        return market;
    }
}
