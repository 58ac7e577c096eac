package com.ixnovio.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * The stand-in's pre-login answers: the game's cross-promotions (/sys/cross_promotion/get, with
 * their pictures under /sys/cp/image/), its announcement and update notice (/sys/prelg/get, with
 * the web notices' pages under /sys/notice/). It starts with three promotions and a text
 * announcement; a test sets other notices, a busy server, or failing promotions, through the
 * static methods.
 */
public class PreLoginRoutes {

    private static final String[][] GAMES = {
            {"Knight Quest", "knights", "3466AA"},
            {"Star Racer", "racer", "E67E22"},
            {"Farm Days", "farm", "27AE60"},
    };

    private static final CopyOnWriteArrayList<String[]> promotions = new CopyOnWriteArrayList<String[]>();
    private static final Map<String, String> pages = new ConcurrentHashMap<String, String>();
    private static volatile JSONObject announce;
    private static volatile JSONObject update;
    private static volatile boolean busy;
    private static volatile boolean promotionsFailing;
    private static volatile String pictureQuery;

    static void install(final StubServer server) {
        reset();
        server.route("/sys/cross_promotion/get", call -> {
            if (promotionsFailing) {
                return new JSONObject().put("error", 1).put("msg", "Promotions are not available.");
            }
            JSONArray list = new JSONArray();
            for (String[] game : promotions) {
                list.put(new JSONObject().put("title", game[0]).put("type", 1)
                        .put("image", server.url() + "/sys/cp/image/" + game[1] + ".png" + pictureQuery)
                        .put("url", "http://games.example/" + game[1]));
            }
            return new JSONObject().put("error", 0).put("count", 0).put("list", list);
        });
        server.route("/sys/cp/image", call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".png", "");
            for (String[] game : GAMES) {
                if (game[1].equals(name)) {
                    call.contentType = "image/png";
                    return StubServer.picture(400, 300, Color.decode("#" + game[2]));
                }
            }
            call.status = 404;
            return new JSONObject().put("error", 404).put("msg", "no such picture");
        });
        server.route("/sys/prelg/get", call -> {
            if (busy(call)) {
                return "";
            }
            JSONObject answer = new JSONObject().put("error", 0).put("msg", "");
            if (announce != null) {
                answer.put("announce", withUrl(server, announce));
            }
            if (update != null) {
                answer.put("update", withUrl(server, update));
            }
            return answer;
        });
        server.route("/sys/notice", call -> {
            call.contentType = "text/html; charset=utf-8";
            return pages.getOrDefault(call.path.substring(call.path.lastIndexOf('/') + 1), "");
        });
    }

    private static boolean busy(StubServer.Call call) {
        if (busy) {
            call.status = 401;
        }
        return busy;
    }

    // A web notice's address is on this server: the page named by its "page" field.
    private static JSONObject withUrl(StubServer server, JSONObject notice) throws Exception {
        JSONObject copy = new JSONObject(notice.toString());
        if (copy.has("page")) {
            String url = server.url() + "/sys/notice/" + copy.remove("page");
            copy.put(copy.has("isskip") ? "url" : "info", url);
        }
        return copy;
    }

    /** Three promotions, a skippable text announcement, no update, not busy. */
    public static void reset() {
        promotionsFailing = false;
        pictureQuery = "";
        promotions.clear();
        for (String[] game : GAMES) {
            promotions.add(game);
        }
        pages.clear();
        setAnnouncement("Welcome", "The spring festival starts today: log in every day for a gift.", true);
        update = null;
        busy = false;
    }

    public static void clearPromotions() {
        promotions.clear();
    }

    /** While failing, the cross-promotion request is answered with an error and no list. */
    public static void setPromotionsFailing(boolean failing) {
        promotionsFailing = failing;
    }

    /** A query the promotions' picture addresses end with, such as "?v=2". */
    public static void setPictureQuery(String query) {
        pictureQuery = query;
    }

    public static void clearAnnouncement() {
        announce = null;
    }

    /** While busy, the server turns the pre-login request away with 401. */
    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    public static void setAnnouncement(String title, String content, boolean skippable) {
        announce = json("type", 0, "title", title, "content", content, "isskip", skippable ? 1 : 0);
    }

    public static void setWebAnnouncement(String html, boolean skippable) {
        pages.put("announce", html);
        announce = json("type", 1, "page", "announce", "isskip", skippable ? 1 : 0);
    }

    /** An update to the given version code, with its notice. */
    public static void setUpdate(int version, String info, boolean forced) {
        update = json("type", 0, "version", String.valueOf(version), "info", info, "force", forced ? 1 : 0);
    }

    public static void setWebUpdate(int version, String html, boolean forced) {
        pages.put("update", html);
        update = json("type", 1, "version", String.valueOf(version), "page", "update", "force", forced ? 1 : 0);
    }

    private static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
