/*
 * Runs the sign-up screen, where the user picks email, Facebook or Google sign-in, and registers
 * the chosen social account with the app's backend. Facebook goes through LoginManager and a Graph
 * "me" request. Google goes through a sign-in intent whose result comes back in onActivityResult.
 * Both fill the static user and hand it to a login method that posts it as JSON through the Volley
 * queue. On a success code the handlers write the profile and login flags to the default
 * preferences and open the home screen; code 2 also reconciles the in-app purchase flag with the
 * server, which may call updatePurchaseValue. onCreate must run first, because it sets up the
 * queue, preferences, callback manager and Google client that every other method uses.
 */
package com.velsavia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velsavia.R;
import com.velsavia.db.classes.User;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user, preferences and editor fields are static, so every instance of this screen shares
 * them, and each run of onCreate or a sign-in callback replaces them.
 */
public class SignUpActivity extends AppCompatActivity{
    Button email_signup_button;
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    /**
     * The sign-in click handlers show this dialog, and the cancel, error and server-response paths
     * dismiss it, so any new path that ends a sign-in attempt needs its own dismiss.
     */
    private MyCustomProgressDialog pDialog;
    /**
     * Set to "Google" or "Facebook" just before a login post and sent as the login_type field of
     * that post.
     */
    String loginType;
    String  FB_USER_ID;
    RequestQueue queue;
    /**
     * The three endpoint URLs are joined to Utils.BaseURL when the instance is constructed, so
     * that value must already be set before this activity is created.
     */
    String LogIn_URL_FB = Utils.BaseURL+"/iq_contest/login_fb.php";
    String LogIn_URL_Gplus = Utils.BaseURL+"/iq_contest/login_google.php";
    String Update_Purchase_URL = Utils.BaseURL+"/iq_contest/purchase_info_save.php";
    GoogleApiClient mGoogleApiClient;
    String fb_image_link;
    boolean ERROR = false;
    /**
     * Request code that marks a result in onActivityResult as coming from the Google sign-in
     * intent; results with any other code go to the Facebook callback manager.
     */
    int RC_SIGN_IN = 100;
    /**
     * Local purchase flag read once in onCreate from the "in_app_purchase_info" file (key "info",
     * default 0); the login handlers compare it with the server value but never write back to this
     * field.
     */
    int purchaseInfo;
    /**
     * Profile built by whichever sign-in callback ran last; the login methods read it to build the
     * request body and to fill the saved preferences.
     */
    static User user;
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    /**
     * Filled from the "purchase" entries of a code-2 login response and cleared at the start of
     * each login, so values from an earlier attempt never mix in.
     */
    public ArrayList<String> purchase_info = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK before the layout is inflated and before LoginManager is
        // used further down.
        FacebookSdk.sdkInitialize(SignUpActivity.this.getApplicationContext());
        setContentView(R.layout.activity_sign_up);

        // One request queue per activity instance; the two login posts and the purchase update all
        // go through it.
        queue = Volley.newRequestQueue(SignUpActivity.this);
        email_signup_button=(Button)findViewById(R.id.email_signup_button);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        // Mode 0 is Context.MODE_PRIVATE; the flag is read only here, so a value this screen
        // writes later is not seen until the activity is created again.
        SharedPreferences purchaseInfoPrefs = getSharedPreferences("in_app_purchase_info", 0);
        purchaseInfo = purchaseInfoPrefs.getInt("info",0);

        pDialog=new MyCustomProgressDialog(SignUpActivity.this);

        email_signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SignUpActivity.this,SignUpWithEmailActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back on the email
                // form does not return here.
                finish();

            }
        });



        // Facebook login results reach this callback manager from onActivityResult, and the
        // manager then runs the callback registered below, where the Facebook flow continues.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("I am In Facebook 1.2");

                        // Fetches the signed-in user's own Graph profile asynchronously;
                        // onCompleted builds the user and starts the backend login.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                        try {
                                            String userId = "", email = "", gender = "";
                                            String name = "";
                                            String locationName = "";
                                            boolean hasId, hasEmail, hasGender, hasLocation;


                                            // These checks search the whole serialized JSON text,
                                            // not only the top-level keys, so the word appearing
                                            // anywhere also counts; a getString on a key that is
                                            // then missing at top level throws and ends in the
                                            // outer catch.
                                            hasId = jsonObject.toString().contains("id");
                                            hasEmail = jsonObject.toString().contains("email");
                                            hasGender = jsonObject.toString().contains("gender");
                                            hasLocation = jsonObject.toString().contains("location");
                                            boolean hasName = jsonObject.toString().contains("name");

                                            if (hasId == true) {
                                                userId = jsonObject.getString("id");
                                                System.out.println("Image URL OF Facebook3 " + userId);
                                            }
                                            if (hasName == true) {
                                                name = jsonObject.getString("name");
                                                System.out.println("Image URL OF Facebook4 " + name);
                                            }
                                            if (hasEmail == true) {
                                                email = jsonObject.getString("email");
                                                System.out.println("Image URL OF Facebook1 " + email);
                                            }
                                            if (hasGender == true) {
                                                gender = jsonObject.getString("gender");
                                                System.out.println("Image URL OF Facebook5 " + gender);
                                            }
                                            // A location without a name throws, and the nested
                                            // catches then try hometown; if that is missing too,
                                            // locationName stays empty, so a location problem
                                            // never stops the login.
                                            if (hasLocation == true) {
                                                try {
                                                    locationName = jsonObject.getJSONObject("location").getString("name");
                                                } catch (Exception e) {
                                                    Log.e("catch 5","catch 5");
                                                    // fall back to the hometown when no location name is given
                                                    try {
                                                        locationName = jsonObject.getJSONObject("hometown").getString("name");
                                                    }catch (Exception e1){
                                                        Log.e("catch 6","catch 6");
                                                    }

                                                }
                                            }
                                            // Fields the profile did not include stay as empty
                                            // strings, and the provider string is fixed to
                                            // "facebook".
                                            user = new User(email, userId, name, gender, locationName, "facebook");
                                            // This large-picture link stays on user.link, but
                                            // LoginFromFacebook builds its own normal-size link
                                            // for the request body and for the saved preference.
                                            user.link = ("https://graph.facebook.com/" + userId + "/picture?type=large");
                                            System.out.println("Image URL OF Facebook " + hasId + "...." + hasGender + "..." + hasLocation + "...." + locationName);
                                            LoginFromFacebook();
                                        } catch (Exception e) {
                                            System.out.println("Catch "+e);
                                            pDialog.dismiss();
                                            Toast.makeText(SignUpActivity.this, "Problem occurred please try again", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }

                                    }
                                });
                        Bundle params = new Bundle();
                        // The Graph response carries only these fields, so anything else read
                        // above, such as hometown, is present only if it is added to this list.
                        params.putString("fields", "id,name,email,gender,location");
                        request.setParameters(params);
                        request.executeAsync();

                        accessTokenTracker = new AccessTokenTracker() {
                            @Override
                            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                            }
                        };
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("On Cancle Call ");
                        pDialog.dismiss();

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        pDialog.dismiss();
                        Toast.makeText(SignUpActivity.this, "Problem occurred please try again", Toast.LENGTH_SHORT).show();
                    }
                });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)

                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // Below API 16 the window flag hides the status bar; from API 16 on, the decor view's
        // SYSTEM_UI_FLAG_FULLSCREEN does it. Doing this in onResume applies it again each time the
        // screen returns, because the system can clear that UI flag when the user reveals the
        // bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions =  View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes explicitly to SliderActivity and finishes this screen, instead of returning to
        // whatever is below on the back stack.
        Intent intent = new Intent(SignUpActivity.this, SliderActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Requests the public_profile and email permissions; the outcome arrives through
     * onActivityResult and then the callback registered in onCreate.
     */
    public void FacebookSignIn() {
        System.out.println("I am In Facebook 1.1");
        LoginManager.getInstance().logInWithReadPermissions(SignUpActivity.this, Arrays.asList("public_profile", "email"));

    }

    /**
     * Expects handleGoogleSignInResult to have filled user.emailId, GoogleUserId, name and link
     * before this call, since they become the request body.
     */
    public void LoginFromGooglePlus() {

        System.out.println("I am In Google 1.3");
        loginType = "Google";
        purchase_info.clear();
        // Post params to be sent to the server
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the Facebook request, this one sends no gender or location, and the account id
        // goes under the key GoogleId.
        params.put("emailId", user.emailId);
        params.put("GoogleId", user.GoogleUserId);
        params.put("name", user.name);
        params.put("link", user.link);
        params.put("login_type", loginType);


        System.out.println("Google Values " + user.emailId);
        System.out.println("Google Values " + user.GoogleUserId);
        System.out.println("Google Values " + user.name);
        System.out.println("Google Values " + user.link);
        System.out.println("Google Values " + loginType);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, LogIn_URL_Gplus, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    pDialog.dismiss();
                    System.out.println("I am In Google 1.4");
                    System.out.println("Response from server " + response);

                    // The server code picks the branch: 200 saves the login and opens home, 2 does
                    // the same and also carries the stored purchase list, 1 shows an error toast,
                    // and any other code only closes the dialog.
                    if (response.getInt("code") == 200) {
                        Toast.makeText(SignUpActivity.this, "Login Successfully", Toast.LENGTH_LONG).show();
                        System.out.println("User id " + user.GoogleUserId);
                        // The Google id is saved under the FB_User_Id key, which
                        // updatePurchaseValue later reads as the user id for either login type.
                        editor.putString("FB_User_Id", user.GoogleUserId);
                        // skip 0 and registration 1 are the same values that every success branch
                        // of both login methods writes.
                        editor.putInt("skip", 0);
                        editor.putInt("registration", 1);
                        editor.commit();
                        // finish() only marks the activity to close, so the preference writes that
                        // follow in this callback still run.
                        Intent intent = new Intent(SignUpActivity.this, ActivityHomeSub.class);
                        startActivity(intent);
                        finish();

                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
                        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                        prefsEditor.putString(getResources().getString(R.string.pref_user_FBUserId), user.FBUserId);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Name), user.name);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Gender), user.gender);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Location), user.location);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Email), user.emailId);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Link), user.link);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_LoginType), user.loginType);
                        prefsEditor.putBoolean(getResources().getString(R.string.pref_logged_in), true);
                        prefsEditor.commit();


                    } else if(response.getInt("code") == 2){


                        // Each element of result must have a "purchase" string; a missing key
                        // throws and lands in the catch below.
                        JSONArray result = response.getJSONArray("result");
                        if(result.length()>0){
                            for(int i=0; i< result.length(); i++){
                                JSONObject object = result.getJSONObject(i);
                                String info = object.getString("purchase");
                                purchase_info.add(info);
                            }

                        }
                        // The code-2 branch writes the same profile preferences as code 200, but
                        // does so before opening the home screen.
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
                        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                        prefsEditor.putString(getResources().getString(R.string.pref_user_FBUserId), user.FBUserId);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Name), user.name);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Gender), user.gender);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Location), user.location);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Email), user.emailId);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Link), user.link);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_LoginType), user.loginType);
                        prefsEditor.putBoolean(getResources().getString(R.string.pref_logged_in), true);
                        prefsEditor.commit();

                        // This commit must come before the updatePurchaseValue call below, because
                        // that method reads FB_User_Id back from the same preferences.
                        editor.putString("FB_User_Id", user.GoogleUserId);
                        editor.putInt("skip", 0);
                        editor.putInt("registration", 1);
                        editor.commit();
                        // Only the first purchase entry counts. With local flag 0, the server
                        // value is copied into the local file, so a server "1" makes local info 1.
                        // With local flag 1 and a server "0", updatePurchaseValue posts the user
                        // id to the purchase-save endpoint. Any other local value leaves both
                        // sides as they are.
                        if(purchaseInfo == 0){
                            SharedPreferences purchaseInfoPrefs = SignUpActivity.this.getSharedPreferences("in_app_purchase_info", 0);
                            SharedPreferences.Editor purchaseInfoEditor = purchaseInfoPrefs.edit();
                            // An empty result makes get(0) throw, and a non-numeric entry makes
                            // parseInt throw; either way the catch shows a toast after the
                            // preferences above are already committed, and no navigation happens.
                            purchaseInfoEditor.putInt("info",Integer.parseInt(purchase_info.get(0)));
                            purchaseInfoEditor.commit();
                        } else if (purchaseInfo == 1){
                            if(Integer.parseInt(purchase_info.get(0)) == 0){
                                updatePurchaseValue();
                            }
                        }

                        System.out.println("Response from server " + purchase_info.get(0)+ purchaseInfo);
                        System.out.println("User id " + user.GoogleUserId);
                        Intent intent = new Intent(SignUpActivity.this, ActivityHomeSub.class);
                        startActivity(intent);
                        finish();


                    }  else if (response.getInt("code") == 1) {

                        Toast.makeText(SignUpActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();

                    }

                }
                catch(Exception e){
                    // Catches JSON and parsing failures from every branch; commits already made
                    // earlier in the branch are not undone.
                    Toast.makeText(SignUpActivity.this, "Problem Occured", Toast.LENGTH_LONG).show();

                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and HTTP errors only close the dialog and log the message; the
                // user gets no toast.
                pDialog.dismiss();
                System.out.println("I am In Google 1.5");
                Log.e("error Login", "is Login:" + error.getMessage());

            }


        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Sent with the JSON body on each login post; the User-agent value is the
                // platform's http.agent system property.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;

            }

        };
        // A 20-second timeout with zero retries means each login post is tried once; the backoff
        // multiplier has no effect without retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }
    /**
     * Handles the response the same way as LoginFromGooglePlus, except that it saves the Facebook
     * id and the normal-size picture link.
     */
    public void LoginFromFacebook() {
        System.out.println("I am In Facebook 1.3");
        loginType = "Facebook";
        purchase_info.clear();
        // Post params to be sent to the server
        Map<String, String> params = new HashMap<String, String>();
        // Rebuilt from user.FBUserId with type=normal; this link is what the server receives and
        // what both success branches store as the link preference.
        fb_image_link ="https://graph.facebook.com/"+user.FBUserId+"/picture?type=normal";
        params.put("emailId", user.emailId);
        params.put("FBUserId", user.FBUserId);
        params.put("name", user.name);
        params.put("gender", user.gender);
        params.put("location", user.location);
        params.put("link", fb_image_link);
        params.put("login_type", loginType);

        System.out.println("FB IMAGE LINK " + fb_image_link+"...."+user.emailId +" ..... "+user.FBUserId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, LogIn_URL_FB, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    pDialog.dismiss();
                    Log.e("facebook","I am In Facebook 1.4");
                    Log.e("Response from server ", ":" + response);

                    // Same branching as the Google login: 200 and 2 save the login and open home,
                    // 1 shows a toast, and any other code only closes the dialog.
                    if (response.getInt("code") == 200) {
                        Toast.makeText(SignUpActivity.this, "Login Successfully", Toast.LENGTH_LONG).show();
                        System.out.println("User id " + user.FBUserId);
                        editor.putString("FB_User_Id", user.FBUserId);
                        editor.putInt("skip", 0);
                        editor.putInt("registration", 1);
                        editor.commit();
                        Intent intent = new Intent(SignUpActivity.this, ActivityHomeSub.class);
                        startActivity(intent);
                        finish();

                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
                        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                        prefsEditor.putString(getResources().getString(R.string.pref_user_FBUserId), user.FBUserId);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Name), user.name);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Gender), user.gender);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Location), user.location);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Email), user.emailId);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Link), fb_image_link);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_LoginType), user.loginType);
                        prefsEditor.putBoolean(getResources().getString(R.string.pref_logged_in), true);
                        prefsEditor.commit();

                    } else if(response.getInt("code") == 2){

                        // As in the Google handler, the purchase strings are collected first, then
                        // the profile preferences and FB_User_Id are committed, then the purchase
                        // flag is reconciled.
                        JSONArray result = response.getJSONArray("result");
                        System.out.println("me here in catch1 "+ result.length());
                        if(result.length()>0){
                            for(int i=0; i< result.length(); i++){
                                JSONObject object = result.getJSONObject(i);
                                String info = object.getString("purchase");
                                purchase_info.add(info);
                            }

                        }

                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SignUpActivity.this);
                        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                        prefsEditor.putString(getResources().getString(R.string.pref_user_FBUserId), user.FBUserId);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Name), user.name);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Gender), user.gender);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Location), user.location);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Email), user.emailId);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_Link), fb_image_link);
                        prefsEditor.putString(getResources().getString(R.string.pref_user_LoginType), user.loginType);
                        prefsEditor.putBoolean(getResources().getString(R.string.pref_logged_in), true);
                        prefsEditor.commit();
                        // Committed before the updatePurchaseValue call below, because that method
                        // reads this key back from the preferences.
                        editor.putString("FB_User_Id", user.FBUserId);
                        editor.putInt("skip", 0);
                        editor.putInt("registration", 1);
                        editor.commit();
                        // Same rule as the Google path, using only the first server entry: local 0
                        // copies the server value into the file, while local 1 with a server "0"
                        // calls updatePurchaseValue.
                        if(purchaseInfo == 0){
                            SharedPreferences purchaseInfoPrefs = SignUpActivity.this.getSharedPreferences("in_app_purchase_info", 0);
                            SharedPreferences.Editor purchaseInfoEditor = purchaseInfoPrefs.edit();
                            purchaseInfoEditor.putInt("info",Integer.parseInt(purchase_info.get(0)));
                            purchaseInfoEditor.commit();
                        } else if (purchaseInfo == 1){
                            if(Integer.parseInt(purchase_info.get(0)) == 0){
                                updatePurchaseValue();
                            }
                        }
                        Intent intent = new Intent(SignUpActivity.this, ActivityHomeSub.class);
                        startActivity(intent);
                        finish();
                    } else if (response.getInt("code") == 1) {

                        Toast.makeText(SignUpActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();

                    }

                }
                catch(Exception e){

                    // Also reached when the result array is empty or its first value is not an
                    // integer, after the preferences above have already been committed.
                    System.out.println("me here in catch " + e);
                    Toast.makeText(SignUpActivity.this, "Problem Occured", Toast.LENGTH_LONG).show();

                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed Facebook login post closes the dialog without a log line or a toast.
                pDialog.dismiss();
                System.out.println("I am In Facebook 1.5");

            }


        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;

            }

        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }


    /**
     * Reads FB_User_Id through the static preferences, so the caller must commit that key first;
     * if the key is absent, the literal string "null" is sent as UserId.
     */
    public void updatePurchaseValue(){
        FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");
        // Post params to be sent to the server
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", FB_USER_ID);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Update_Purchase_URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply is logged, and the code checks below lead to no further action.
                Log.e("response", response.toString());
                System.out.println("response of json" + response.toString());
                try {

                    if (response.getInt("code") == 200) {

                    } else if (response.getInt("code") == 5) {
                    }
                    else if (response.getInt("code") == 1) {
                    }

                } catch (Exception e) {
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or HTTP failure is only logged, and with the zero-retry policy below
                // the request is not sent again.
                Log.e("error Login", "is Login:" + error.getMessage());

            }


        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;

            }

        };
        // Same single-attempt, 20-second policy as the two login requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * The dialog shown here stays up until a Facebook callback or the backend response dismisses
     * it.
     */
    public void SignIn_FB_Click(View v) {

        v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        pDialog.show();

        FacebookSignIn();

    }

    /**
     * Starts the Google sign-in intent with RC_SIGN_IN so that onActivityResult can tell its
     * result apart from Facebook's.
     */
    public void GoogleSignIn(View v) {

        v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        pDialog.show();
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with RC_SIGN_IN go to the Google handler; all other results go to the Facebook
        // callback manager, which fires the callback registered in onCreate.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // A null intent gives a null result here, which handleGoogleSignInResult treats as a
            // failed sign-in.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds a fresh user from the Google account and starts the backend login. A null or
     * unsuccessful result, including a cancelled sign-in, only closes the dialog and shows a
     * toast.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {


        if (result != null && result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();
            String personPhotoUrl = "";
            user = new User();
            user.emailId = ( acct.getEmail());
            user.name = acct.getDisplayName();
            user.GoogleUserId = (acct.getId());
            try {
                // An account without a photo gives a null URL, so toString throws and the catch
                // stores an empty link.
                personPhotoUrl = acct.getPhotoUrl().toString();
                user.link =(personPhotoUrl);
            } catch (Exception e) {
                user.link = "";
            }
            LoginFromGooglePlus();


        } else {

            pDialog.dismiss();
            Toast.makeText(this, "Problem occurred", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * A dialog the user cannot cancel, holding a single image in a vertical layout centered
     * horizontally, and spinning that image while it is shown.
     */
    public class TransparentProgressDialog extends Dialog {

        private ImageView iv;

        public TransparentProgressDialog(Context context, int resourceIdOfImage) {
            super(context, R.style.TransparentProgressDialog);
            // Only the horizontal gravity is changed on the window attributes, and the full
            // attributes are then written back to the window.
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, lParams);
            addContentView(layout, lParams);
        }

        @Override
        public void show() {
            super.show();
            // Both pivots are 0.5 relative to the image, so it turns about its own center: one
            // full turn per 3000 ms at constant speed, repeating without end.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            // A new animation is built on every show, so showing the dialog again restarts the
            // spin from 0 degrees.
            iv.setAnimation(anim);
            iv.startAnimation(anim);
        }
    }
}
