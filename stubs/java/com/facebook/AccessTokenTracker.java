// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker: tracks from construction and is told of
// every change of AccessToken.getCurrentAccessToken() (login, logout).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    public AccessTokenTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
