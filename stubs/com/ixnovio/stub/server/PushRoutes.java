package com.ixnovio.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's push registration (/sys/device/add_token before login, /push/push/update after
 * it): it keeps the tokens it is sent, the device's and each user's, where a test can read them.
 */
public class PushRoutes {

    private static final List<String> deviceTokens = new ArrayList<String>();
    private static final Map<String, String> userTokens = new ConcurrentHashMap<String, String>();

    static void install(StubServer server) {
        server.route("/sys/device/add_token", call -> {
            String token = call.param("registerid");
            if (token == null || "null".equals(token)) {
                return new JSONObject().put("error", 1).put("msg", "no registerid");
            }
            synchronized (deviceTokens) {
                deviceTokens.add(token);
            }
            return new JSONObject().put("error", 0);
        });
        server.route("/push/push/update", call -> {
            String uid = call.param("uid");
            String token = call.param("registerid");
            if (uid == null || token == null || "null".equals(uid) || "null".equals(token)) {
                return new JSONObject().put("error", 1).put("msg", "no uid or registerid");
            }
            userTokens.put(uid, token);
            return new JSONObject().put("error", 0);
        });
    }

    /** The tokens devices registered before login, in the order sent. */
    public static List<String> deviceTokens() {
        synchronized (deviceTokens) {
            return new ArrayList<String>(deviceTokens);
        }
    }

    /** The token last registered for the user, or null. */
    public static String userToken(String uid) {
        return userTokens.get(uid);
    }
}
