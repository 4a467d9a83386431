// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. There is no Facebook login screen here:
// logInWithReadPermissions "finishes" it at once by posting a RESULT_OK activity result (request code 0xface)
// to the calling activity's onActivityResult, on the main thread. The activity hands it to its CallbackManager,
// which signs in the one account of stubs/accounts.properties (facebook.id; empty: onError), makes it the
// current AccessToken and calls the FacebookCallback registered through registerCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.UUID;

import standin.Accounts;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onCancel();
                            return true;
                        }
                        String userId = Accounts.get("facebook.id");
                        if (userId.isEmpty()) {
                            callback.onError(new FacebookException("No facebook.id in the stand-in accounts file"));
                            return true;
                        }
                        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId);
                        AccessToken.setCurrentAccessToken(token);
                        callback.onSuccess(new LoginResult(token));
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        CallbackManagerImpl.deliverActivityResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE,
                Activity.RESULT_OK, new Intent());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
