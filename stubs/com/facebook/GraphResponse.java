package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): the Graph API's answer to a request,
 * whose JSON is null when the request failed.
 */
public class GraphResponse {

    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "GraphResponse " + json;
    }
}
