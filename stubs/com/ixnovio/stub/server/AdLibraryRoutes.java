package com.ixnovio.stub.server;

import com.ixterex.engine.AdConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * The stand-in for the com.ixterex ad library's ad server (AdConfig.serverUrl):
 * /ixterex/ads/appid/A/slotid/S answers the slot's ads as a test or the start puts them,
 * /ixterex/icon/adid/X a small picture of one colour for the ad's icon, and
 * /ixterex/click/adid/X counts a click on the ad.
 */
public class AdLibraryRoutes {

    private static final Map<String, List<JSONObject>> ads = new ConcurrentHashMap<String, List<JSONObject>>();
    private static final Map<String, Integer> clicks = new ConcurrentHashMap<String, Integer>();
    private static volatile long delay;

    static void install(StubServer server) {
        AdConfig.serverUrl = server.url();
        server.route("/ixterex/ads", call -> {
            Thread.sleep(delay);
            JSONArray list = new JSONArray();
            for (JSONObject ad : ads.getOrDefault(call.param("appid") + "/" + call.param("slotid"), List.of())) {
                String id = ad.getString("adid");
                list.put(new JSONObject(ad.toString())
                        .put("icon_url", server.url() + "/ixterex/icon/adid/" + id)
                        .put("click_record_url", server.url() + "/ixterex/click/adid/" + id));
            }
            return new JSONObject().put("ads", list);
        });
        server.route("/ixterex/icon", call -> {
            call.contentType = "image/png";
            return StubServer.picture(48, 48, new Color(call.param("adid").hashCode() & 0xffffff));
        });
        server.route("/ixterex/click", call -> {
            clicks.merge(call.param("adid"), 1, Integer::sum);
            return new JSONObject().put("code", 0);
        });
    }

    /** Offers an ad in the app's slot, after those put before. */
    public static void putAd(String appId, String slotId, String adId, String title, String content, String packageName) throws Exception {
        ads.computeIfAbsent(appId + "/" + slotId, k -> new CopyOnWriteArrayList<JSONObject>())
                .add(new JSONObject().put("adid", adId).put("title", title).put("content", content).put("package_name", packageName));
    }

    /** How many clicks on the ad were reported. */
    public static int clicks(String adId) {
        return clicks.getOrDefault(adId, 0);
    }

    /** Makes the ad list answer this much later, in ms, as a slow server would. */
    public static void setDelay(long millis) {
        delay = millis;
    }
}
