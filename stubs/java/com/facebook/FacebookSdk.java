// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (no network, no Facebook app).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    /** Keeps the application context; a new application (a new process) reloads the saved access token. */
    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != applicationContext) {
            applicationContext = app;
            AccessToken.loadCurrentAccessToken(app);
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
