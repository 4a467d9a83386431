// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of the stand-in login (see
// com.facebook.login.LoginManager). The current token is kept in the application's SharedPreferences, as the
// real SDK does, so it lasts as long as the app's data.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** Null until a login succeeds, and again after LoginManager.logOut(). */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Saves the token and tells every AccessTokenTracker. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            if (accessToken == null)
                editor.clear();
            else
                editor.putString("token", accessToken.token).putString("user_id", accessToken.userId);
            editor.commit();
        }
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.TRACKERS))
            tracker.onCurrentAccessTokenChanged(old, accessToken);
    }

    static void loadCurrentAccessToken(Context context) {
        AccessTokenTracker.TRACKERS.clear();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        current = token == null ? null : new AccessToken(token, prefs.getString("user_id", ""));
    }
}
