package com.ixnovio.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's ad-tracking answers: the MdotM postbacks and the platform's ad statistics
 * (/adstat/gplus/feedback). It records what it is sent, where a test can read it.
 */
public class AdTrackRoutes {

    static final String MDOTM_PATH = "/ads/receiver.php";

    private static final List<Map<String, String>> postbacks = new ArrayList<Map<String, String>>();
    private static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

    static void install(StubServer server) {
        server.route(MDOTM_PATH, call -> {
            synchronized (postbacks) {
                postbacks.add(call.params);
            }
            return new JSONObject().put("error", 0);
        });
        server.route("/adstat/gplus/feedback", call -> {
            synchronized (feedback) {
                feedback.add(call.params);
            }
            return new JSONObject().put("error", 0);
        });
    }

    public static List<Map<String, String>> postbacks() {
        synchronized (postbacks) {
            return new ArrayList<Map<String, String>>(postbacks);
        }
    }

    public static List<Map<String, String>> feedback() {
        synchronized (feedback) {
            return new ArrayList<Map<String, String>>(feedback);
        }
    }
}
