// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (Google Sign-In). There is no Google
// account chooser here: getSignInIntent names the Play services sign-in screen (action
// com.google.android.gms.auth.GOOGLE_SIGN_IN), and whatever comes back from it (any result, any data) reads as
// the sign-in of the one account of stubs/accounts.properties (google.*); an empty google.id fails.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import standin.Accounts;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = Accounts.get("google.id");
            if (id.isEmpty())
                return new GoogleSignInResult(null);
            String photo = Accounts.get("google.photo");
            return new GoogleSignInResult(new GoogleSignInAccount(id, Accounts.get("google.name"),
                    Accounts.get("google.email"), photo.isEmpty() ? null : Uri.parse(photo)));
        }
    };

    private Auth() {
    }
}
