package com.ixnovio.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's polling answers (/sys/data/get, /activity/get_unread_activity): the counts of
 * what waits for each user, as a test or the start posts it.
 */
public class PollRoutes {

    private static final Map<String, int[]> waiting = new ConcurrentHashMap<String, int[]>();
    private static final int SYSTEM = 0, SERVICE = 1, ACTIVITY = 2;

    static void install(StubServer server) {
        server.route("/sys/data/get", call -> {
            int[] counts = counts(call.param("uid"));
            return new JSONObject().put("error", 0)
                    .put("sys_msg_count", counts[SYSTEM])
                    .put("cs_msg_count", counts[SERVICE]);
        });
        server.route("/activity/get_unread_activity", call -> {
            int[] counts = counts(call.param("uid"));
            return new JSONObject().put("error", 0).put("data", new JSONObject()
                    .put("unread_num", counts[ACTIVITY]).put("status", counts[ACTIVITY] > 0 ? 1 : 0));
        });
    }

    private static int[] counts(String uid) {
        return waiting.computeIfAbsent(uid, k -> new int[3]);
    }

    public static void postSystemMessage(String uid) {
        counts(uid)[SYSTEM]++;
    }

    public static void postServiceMessage(String uid) {
        counts(uid)[SERVICE]++;
    }

    public static void postActivity(String uid) {
        counts(uid)[ACTIVITY]++;
    }
}
