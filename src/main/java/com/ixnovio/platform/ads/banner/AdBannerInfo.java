/*
 * Data holder for one banner. It extends the platform's banner info with three ids, which
 * KNAdsBannerDialog passes to BaseUtils.sendClickRequest when the banner is tapped.
 */
package com.ixnovio.platform.ads.banner;

/**
 * A picture of an ad: the platform's banner info, plus the ids the click report sends. They start
 * as empty strings, like the other text fields.
 */
public class AdBannerInfo extends com.ixnovio.platform.api.ad.banner.AdBannerInfo {

    /**
     * These fields are package-private, so classes in this package can set them directly. A setter
     * given null stores null.
     */
    String adid = "";
    String imgid = "";
    String target_appid = "";

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public String getTarget_appid() {
        return target_appid;
    }

    public void setTarget_appid(String target_appid) {
        this.target_appid = target_appid;
    }
}
