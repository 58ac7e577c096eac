package com.ixnovio.stub.server;

import com.ixnovio.platform.ads.model.BaseRequestModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * The stand-in ads server (ads.model.BaseRequestModel.ADS_URL, pointed here): the banner weights
 * (/get_ads/get_ad_weight), the interstitial (/get_ads/interstitial), the pictures they name
 * (/get_ads/pic, PNGs it draws) and the click reports (/get_ads/click_ad), which it records.
 * It serves one own banner ad of two pictures and one interstitial; the share of banner showings
 * given to its own ad is its setting, the rest go to AdMob.
 */
public class AdsRoutes {

    static final String BANNER_ADID = "1001";
    static final String[] BANNER_IMGIDS = {"10011", "10012"};
    static final String INTERSTITIAL_ADID = "2001";
    static final String INTERSTITIAL_IMGID = "20011";
    static final String INTERSTITIAL_TARGET_APPID = "3101000002";

    private static volatile int ownShare = 100;
    private static final List<Map<String, String>> clicks = new CopyOnWriteArrayList<Map<String, String>>();

    static void install(StubServer server) {
        BaseRequestModel.ADS_URL = server.url() + "/";
        server.route("/get_ads/get_ad_weight", call -> {
            if (!signed(call)) {
                return new JSONObject().put("code", 1).put("msg", "bad developer_key");
            }
            JSONArray pics = new JSONArray();
            for (String imgid : BANNER_IMGIDS) {
                pics.put(pic(server, imgid, 640, 100));
            }
            int share = ownShare;
            return new JSONObject().put("code", 0).put("adinfo", new JSONObject()
                    .put("k9ad_weight", share).put("tpad_weight", 100 - share)
                    .put("k9ad_pre", 1).put("tpad_pre", 0)
                    .put("k9ad", new JSONArray().put(new JSONObject().put("weight", share)
                            .put("adid", BANNER_ADID).put("img_type", 1).put("pics", pics)))
                    .put("tpad", new JSONArray().put(new JSONObject().put("name", "admob")
                            .put("weight", 100 - share).put("banner_ad_unit_id", "stub-admob-banner-" + call.param("appid")))));
        });
        server.route("/get_ads/interstitial", call -> {
            if (!signed(call)) {
                return new JSONObject().put("code", 1).put("msg", "bad developer_key");
            }
            return new JSONObject().put("code", 0).put("adinfo", new JSONObject()
                    .put("img_type", 2).put("adid", INTERSTITIAL_ADID).put("target_appid", INTERSTITIAL_TARGET_APPID)
                    .put("pics", new JSONArray().put(pic(server, INTERSTITIAL_IMGID, 960, 720))));
        });
        server.route("/get_ads/click_ad", call -> {
            if (!signed(call)) {
                return new JSONObject().put("code", 1).put("msg", "bad developer_key");
            }
            Map<String, String> click = new HashMap<String, String>(call.form);
            click.put("imgid", call.param("imgid"));
            clicks.add(click);
            return new JSONObject().put("code", 0);
        });
        server.route("/get_ads/pic", call -> {
            int w = Integer.parseInt(call.param("w"));
            int h = Integer.parseInt(call.param("h"));
            // Each picture its own colour, from its id.
            call.contentType = "image/png";
            return StubServer.picture(w, h, Color.getHSBColor((call.param("imgid").hashCode() & 0xff) / 255f, 0.55f, 0.9f));
        });
    }

    private static JSONObject pic(StubServer server, String imgid, int w, int h) throws Exception {
        return new JSONObject().put("pic", server.url() + "/get_ads/pic/imgid/" + imgid + "/w/" + w + "/h/" + h)
                .put("url", "market://details?id=com.example.ad" + imgid).put("url_type", 1).put("imgid", imgid);
    }

    // The developer key is the SHA-1 of the package name, the android id and the timestamp sent.
    private static boolean signed(StubServer.Call call) throws Exception {
        String src = call.form.get("packagename") + call.form.get("androidid") + call.form.get("timestamp");
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(src.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, digest)).equals(call.form.get("developer_key"));
    }

    /** Gives the platform's own banner ad this share (0-100) of the showings, AdMob the rest. */
    public static void setOwnShare(int percent) {
        ownShare = percent;
    }

    /** The click reports received, oldest first: their form fields, and the imgid of the URL. */
    public static List<Map<String, String>> clicks() {
        return clicks;
    }
}
