package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Facebook's Graph API (Facebook can't be had here), only its scores: it keeps in
 * memory the scores posted to /me/scores (per app id, the app the SDK was set up for, and per
 * user, the token's) and answers /{app id}/scores with the app's scores, highest first. It answers
 * on the main looper; without a token, or for another request or a score that is not a whole
 * number, the answer has no JSON.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, Map<String, Long>> scores = new ConcurrentHashMap<String, Map<String, Long>>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        String[] path = graphPath.split("/");
        // Paths must start with a slash: '/me/scores' splits into three parts, while the SDK also
        // takes 'me/scores'. Failures give only null JSON, with no error for the SDK's getError.
        if (accessToken == null || path.length != 3 || !path[2].equals("scores")) {
            return null;
        }
        try {
            // No granted permission is checked before a score is posted; the Graph API requires
            // publish_actions for this.
            if (httpMethod == HttpMethod.POST && path[1].equals("me")) {
                long score = Long.parseLong(parameters.getString("score"));
                board(FacebookSdk.getApplicationId()).put(accessToken.getUserId(), score);
                return new JSONObject().put("success", true);
            }
            if (httpMethod != HttpMethod.GET) {
                return null;
            }
            List<Map.Entry<String, Long>> board = new ArrayList<Map.Entry<String, Long>>(board(path[1]).entrySet());
            Collections.sort(board, Collections.reverseOrder(Map.Entry.<String, Long>comparingByValue()));
            JSONArray data = new JSONArray();
            for (Map.Entry<String, Long> entry : board) {
                data.put(new JSONObject().put("user", new JSONObject().put("id", entry.getKey())).put("score", entry.getValue()));
            }
            return new JSONObject().put("data", data);
        } catch (NumberFormatException | JSONException e) {
            return null;
        }
    }

    private static Map<String, Long> board(String appId) {
        return scores.computeIfAbsent(appId, k -> new ConcurrentHashMap<String, Long>());
    }
}
