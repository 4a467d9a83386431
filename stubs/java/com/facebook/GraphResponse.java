// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer of a stand-in GraphRequest.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer's JSON, or null when the request failed (no access token, or a path other than /me). */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
