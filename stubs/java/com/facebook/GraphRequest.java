// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers GET /me for the current stand-in
// account (stubs/accounts.properties, facebook.*) without any network; other paths answer with no JSON.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import standin.Accounts;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the real SDK's callbacks do. */
    public void executeAsync() {
        // Unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask, this builds the
        // answer on the calling thread and returns nothing.
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    /** /me: the account's fields, only those asked in "fields" when that parameter is given. */
    private JSONObject answer() {
        String path = graphPath == null ? "" : graphPath.replaceFirst("^/", "");
        if (accessToken == null || httpMethod != HttpMethod.GET || !path.equals("me"))
            return null;
        String fields = parameters == null ? null : parameters.getString("fields");
        // Without "fields" every non-empty account field comes back, where the Graph API's /me
        // gives only id and name; "id,location{name}" becomes [id, location].
        List<String> asked = fields == null ? null : Arrays.asList(fields.replaceAll("\\{[^}]*\\}", "").split("\\s*,\\s*"));
        JSONObject me = new JSONObject();
        try {
            for (String field : new String[]{"id", "name", "email", "gender", "link"}) {
                String value = Accounts.get("facebook." + field);
                if (!value.isEmpty() && (asked == null || asked.contains(field)))
                    me.put(field, value);
            }
            for (String place : new String[]{"location", "hometown"}) {
                String value = Accounts.get("facebook." + place);
                if (!value.isEmpty() && (asked == null || asked.contains(place)))
                    me.put(place, new JSONObject().put("name", value));
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
