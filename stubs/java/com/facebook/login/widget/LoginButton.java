// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton: a plain Button that logs in through
// the stand-in LoginManager (or logs out when a token is current), with the callback given to registerCallback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState(AccessToken.getCurrentAccessToken());
        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                showState(currentAccessToken);
            }
        };
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out at once, with none of the SDK's confirm-logout dialog; the permissions
                // go to a LoginManager that ignores them.
                if (AccessToken.getCurrentAccessToken() != null)
                    LoginManager.getInstance().logOut();
                else
                    LoginManager.getInstance().logInWithReadPermissions(
                            CallbackManagerImpl.activityOf(getContext()), permissions);
            }
        });
    }

    private void showState(AccessToken token) {
        // Fixed English labels, not the SDK's localized text.
        setText(token != null ? "Log out" : "Log in with Facebook");
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
