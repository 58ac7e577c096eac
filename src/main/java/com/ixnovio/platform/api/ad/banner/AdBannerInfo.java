/*
 * Mutable holder for one banner: an image URL and a URL to invoke, both empty by default, plus URL
 * and image type codes that default to 0. The fields are package-private, so this package can read
 * them without the getters.
 */
package com.ixnovio.platform.api.ad.banner;

public class AdBannerInfo {

    String img_url = "";
    String invoke_url = "";
    int url_type = 0;
    int img_type = 0;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getInvoke_url() {
        return invoke_url;
    }

    public void setInvoke_url(String invoke_url) {
        this.invoke_url = invoke_url;
    }

    public int getUrl_type() {
        return url_type;
    }

    public void setUrl_type(int url_type) {
        this.url_type = url_type;
    }

    public int getImg_type() {
        return img_type;
    }

    public void setImg_type(int img_type) {
        this.img_type = img_type;
    }
}
