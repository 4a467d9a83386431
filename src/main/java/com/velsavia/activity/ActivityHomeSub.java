/*
 * Runs the app's home screen. It shows a header, a row of tab images that swap fragments into
 * main_container, the user's name, picture and rank stats, and a popup menu for settings, sharing,
 * rating, mail, blog, logout and the ads free purchase. onCreate binds the Play in-app billing
 * service, starts a background version check, registers a OneSignal callback that uploads a
 * changed device token, shows TodayTest, and replays any notification intent once home data
 * exists. Purchases go from upgradeToAdsFreeVersion through the Play buy intent into
 * onActivityResult, which stores a local flag and reports it through updatePurchaseValue. Back
 * presses go through rateCheck, which picks a rate prompt or an exit confirmation from a file flag
 * written by rate().
 */
package com.velsavia.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.fragment.Fragment_Contest;
import com.velsavia.fragment.Fragment_Practice_Tests;
import com.velsavia.fragment.Fragment_Preparation;
import com.velsavia.fragment.PaidTestActivity;
import com.velsavia.fragment.TodayTest;
import com.velsavia.mylibraries.InstallOurNewAppDialog;
import com.velsavia.utils.AdsFreeVersionDialog;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyInterstitialActivity;
import com.velsavia.utils.advertising.MyVideoAdActivity;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Home activity built on MyVideoAdActivity. Most state lives in instance fields set up in
 * onCreate, but a static self reference and three static counters let code outside an instance
 * reach this screen and feed the rank display.
 */
public class ActivityHomeSub extends MyVideoAdActivity {
    ImageView ImgView_Contest_Result, ImgView_Daily_Contest, ImgView_Discussion_Forum, ImgView_Preaparation;
    ImageView ImgView_Practice_Tests;
    CircleImageView iv_profile_pic;
    TextView header_title;
    TextView tv_user_name;
    ImageView header_icon;
    /**
     * Assigned to the running instance in onCreate, so the most recently created home screen can
     * be reached statically.
     */
    public static ActivityHomeSub activityHomeSub;
    /**
     * Counters shown by updateRankWins. Nothing in this class assigns them, so whatever sets them
     * must do so before that method is called, or it shows 0.
     */
    public static int participations;
    public static int rank;
    public static int wins;
    FragmentTransaction fragmentTransaction;
    AlertDialog dlgAlert;
    SharedPreferences.Editor editor;
    LinearLayout rankLayout;
    /**
     * Made visible only by updateRankWins, after the static counters have been written into the
     * three stat views.
     */
    RelativeLayout visual_pattern_layout;

    SharedPreferences sharedPreferences;
    String profile_image_url;
    String profile_name;
    String FB_USER_ID;
    String FB_image_id;
    int id_fb_image_value;
    TextView world_des, participations_des, wins_des;
    RequestQueue queue;
    /**
     * Connectivity helper created in the constructor, before onCreate, so every menu handler can
     * query it without a null check.
     */
    NetorkConnection ntwrk_con;

    /**
     * Billing interface that is null until onServiceConnected runs and again after a disconnect. A
     * purchase started before the binding completes throws inside upgradeToAdsFreeVersion and ends
     * in its generic catch.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    Context context;
    /**
     * Copy of the stored purchase flag, re-read only after a successful purchase result in
     * onActivityResult.
     */
    int purchaseInfo;
    /**
     * Request codes matched in onActivityResult; 200 is the one passed with the Play buy intent in
     * upgradeToAdsFreeVersion.
     */
    private int PURCHASE = 200;
    private int SUB_CATEGORY = 100;

    /**
     * Endpoints are built from Utils.BaseURL when the instance is created; this one receives the
     * JSON purchase report from updatePurchaseValue.
     */
    String Update_Purchase_URL = Utils.BaseURL
            + "/iq_contest/purchase_info_save.php";
    ImageView ImgView_Today;
    /**
     * The version endpoint is called by getAppVersionName, and the device token endpoint by
     * AddDeviceTokenToDataBase.
     */
    String GetDate_URL = Utils.BaseURL + "/iq_test_preparation/user_rank_wins_participations.php";
    String GET_VERSION_NAME_URL = Utils.BaseURL + "/iq_test_preparation/get_app_version_name.php";
    public String UPDATE_DEVICE_TOKEN = Utils.BaseURL + "/iq_test_preparation/update_device_token.php";
    /**
     * Ensures at most one interstitial attempt per instance; rateCheck sets it on the first back
     * press, whichever dialog is shown.
     */
    private boolean adShown = false;

    InstallOurNewAppDialog installOurNewAppDialog;

    /**
     * Plain helper object rather than a started activity; its context is assigned in onCreate
     * before any ad call.
     */
    MyInterstitialActivity interstitialActivity = new MyInterstitialActivity();
    /**
     * Lets onResume tell the resume that directly follows onCreate apart from later returns to
     * this screen.
     */
    boolean isOnResumeFirstCall = true;

    /**
     * Runs before onCreate, so the helper gets this activity before its context is fully set up;
     * it is only queried later from menu clicks.
     */
    public ActivityHomeSub() {
        ntwrk_con = new NetorkConnection(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_sub);

        installOurNewAppDialog = new InstallOurNewAppDialog(this);

        context = this;
        // The ad helper needs its context before loadAllAds, and loading starts at creation so
        // that an interstitial may be ready by the first back press.
        interstitialActivity.context = this;
        interstitialActivity.loadAllAds();

        // The stored notification value is only logged here; no branch in this class depends on
        // it.
        int notiValue = PreferenceManager.getDefaultSharedPreferences(this).getInt("notivalue", 0);
        Log.e("notivalue", "notivalue: " + notiValue);
        activityHomeSub = this;
        // Keeps mService in step with the billing service's connection state; the binding is
        // released in onDestroy.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        // Newer Android versions require explicit intents for bindService, so the Play Store
        // package is set on the bind action; BIND_AUTO_CREATE starts the service if needed.
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // check the latest app version on the server
        new getAppVersionName().execute();
        // Clearing the shared home data makes handleNotificationIntent wait until it is set again
        // after this screen starts, instead of acting on data left from an earlier screen.
        TodayTest.homeScreenData= null;

        rankLayout = (LinearLayout) findViewById(R.id.rank_layout);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        queue = Volley.newRequestQueue(this);

        world_des = (TextView) findViewById(R.id.world_des);

        participations_des = (TextView) findViewById(R.id.participations_des);
        wins_des = (TextView) findViewById(R.id.wins_des);

        // The stats first show the strings held in HomeActivity; updateRankWins later replaces
        // them with the static counters of this class.
        world_des.setText(HomeActivity.static_world_rank);
        participations_des.setText(HomeActivity.static_participations);
        wins_des.setText(HomeActivity.static_total_wins);

        // Must run after sharedPreferences is assigned above, because the menu variant depends on
        // the stored login flag.
        initializeRatenDropdown();

        iv_profile_pic = (CircleImageView) findViewById(R.id.iv_profile_pic);

        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        // Missing preferences default to the literal string "null", which the checks below treat
        // as no value; for example a stored name of "null" shows an empty name field.
        this.profile_image_url = sharedPreferences.getString("pref_user_Link", "null");

        profile_name = sharedPreferences.getString("pref_user_Name", "null");
        System.out.println("Image url " + profile_image_url);

        if (profile_name.equals("null")) {

            tv_user_name.setText("");
        } else {

            tv_user_name.setText(profile_name);
        }
        // A URL is loaded only if it is non-null, not the literal "null" and non-empty; otherwise
        // the no_image drawable is shown, and empty_profile_pic is the error fallback in both
        // cases.
        if (profile_image_url != null && !profile_image_url.equals("null") && !profile_image_url.isEmpty()
                && profile_image_url.length() != 0) {

            Picasso.with(this).load(profile_image_url).error(R.drawable.empty_profile_pic).into(iv_profile_pic);

            System.out.println("Image url1 " + profile_image_url);

        } else {
            Picasso.with(this).load(R.drawable.no_image).error(R.drawable.empty_profile_pic).into(iv_profile_pic);
        }

        header_title = (TextView) findViewById(R.id.header_title);
        header_icon = (ImageView) findViewById(R.id.header_icon);

        // The header starts out matching the TodayTest fragment placed below, the same state the
        // iv_today_section tab sets in image_clicked.
        header_title.setText("Today's Challenge");
        header_icon.setBackgroundResource(R.drawable.today_icon_white);

        ImgView_Contest_Result = (ImageView) findViewById(R.id.iv_contest_result);
        ImgView_Daily_Contest = (ImageView) findViewById(R.id.iv_contest);
        ImgView_Discussion_Forum = (ImageView) findViewById(R.id.iv_discussion_forum);
        ImgView_Preaparation = (ImageView) findViewById(R.id.iv_preparation);
        ImgView_Practice_Tests = (ImageView) findViewById(R.id.iv_practice_test);
        ImgView_Today = (ImageView) findViewById(R.id.iv_today_section);

        // TodayTest is the first fragment. commit is wrapped because FragmentTransaction.commit
        // throws IllegalStateException after state has been saved; a failure simply leaves the
        // container as it was.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_container, new TodayTest());
        try {
            fragmentTransaction.commit();
        } catch (Exception ex) {

        }

        // Handles a notification that launched the activity; later notifications reach onNewIntent
        // when this instance is reused.
        handleNotificationIntent(getIntent());

        // Builds the ads free offer dialog with an upgrade callback that runs the same billing
        // flow as menu item 99.
        AdsFreeVersionDialog pop = new AdsFreeVersionDialog(this, new AdsFreeVersionDialog.OnClickToUpgradeListener() {
            @Override
            public void onUpgrade() {
                upgradeToAdsFreeVersion();
            }
        });

        // OneSignal reports the push player id asynchronously; a null id means none is available
        // yet, and nothing is uploaded.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.e("osplayerid", "User:" + userId);
                if (userId != null) {
                    SharedPreferences prefs_p = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean is_logged_in = prefs_p.getBoolean(
                            getResources().getString(R.string.pref_logged_in), false);
                    String FB_user_id = prefs_p.getString("FB_User_Id", "null");

                    // The last token uploaded for a user is stored under OSPlayerId_ followed by
                    // that user's id. An upload runs only when the user is logged in, the id is
                    // not "null", and the current token differs, so an unchanged token causes no
                    // request.
                    String osPlayerId = prefs_p.getString("OSPlayerId_" + FB_user_id, "");
                    if (is_logged_in && !FB_user_id.equals("null")) {
                        if (!osPlayerId.equals(userId)) { // check if this is
                            // different device token
                            new AddDeviceTokenToDataBase(FB_user_id, userId,
                                    context).execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs when a new notification intent is delivered to the existing instance, so the same
     * handling as in onCreate applies.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    /**
     * Reacts only to intents carrying notification_type. The action is deferred to a main-thread
     * Handler one second later, and the runnable reposts itself every second until
     * TodayTest.homeScreenData is non-null.
     */
    void handleNotificationIntent(Intent intent) {
        //handle notification
        if (intent.hasExtra("notification_type")) {
            final String notiType = intent.getStringExtra("notification_type");

            // Created on the calling thread, which is the main thread in both callers, so the
            // runnable can touch views and start activities.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When the data is still null the else branch reposts the same runnable
                        // with another one second delay, repeating until the data is set or the
                        // activity's process ends.
                        if(TodayTest.homeScreenData != null) {

                            // Each known type triggers one action and returns; an unknown type
                            // does nothing. The tab types reuse image_clicked with the matching
                            // tab view, so the header, fragment and icons change exactly as they
                            // do on a tap.
                            if (notiType.equals("announcement")) {

                                Intent i = new Intent(ActivityHomeSub.this, Annoucments.class);
                                startActivity(i);
                                return;
                            }

                            if (notiType.equals("contest")) {
                                image_clicked(ImgView_Daily_Contest);
                                return;
                            }

                            if (notiType.equals("preparation")) {
                                image_clicked(ImgView_Preaparation);
                                return;
                            }
                            if (notiType.equals("practice")) {
                                image_clicked(ImgView_Practice_Tests);
                                return;
                            }
                            if (notiType.equals("advanced")) {
                                // "advanced" maps to the iv_contest_result view, so the login
                                // check in image_clicked still applies and guests get the login
                                // alert instead.
                                image_clicked(ImgView_Contest_Result);
                                return;
                            }
                            if (notiType.equals("comment")) {

                                // The extras are read from the captured intent, not from
                                // getIntent(), so the values belong to the notification that
                                // scheduled this runnable.
                                String id = intent.getStringExtra("profileFBUserId");
                                String resultId = intent.getStringExtra("resultId");
                                Intent profileIntent = new Intent(ActivityHomeSub.this, UserProfile.class);
                                Bundle home_bundle = new Bundle();
                                // UserProfile receives a bundle with type "noti", so it can tell
                                // this entry point apart; resultId and id may be null if the
                                // extras are missing.
                                home_bundle.putString("type", "noti");
                                home_bundle.putString("resultId", resultId);
                                home_bundle.putString("id", id);
                                profileIntent.putExtra("intentBundle", home_bundle);
                                startActivity(profileIntent);
                                return;
                            }

                            // The blog slug is passed through unchanged; a missing extra gives
                            // BlogActivity a null slug.
                            if (notiType.equals("blog")) {
                                Intent intent2 = new Intent(context, BlogActivity.class);
                                intent2.putExtra("slug", intent.getStringExtra("slug"));
                                startActivity(intent2);
                                return;
                            }
                        }
                        else {
                            // home data not loaded yet, try again later
                            handler.postDelayed(this,1000);
                        }
                    } catch (Exception e) {
                    }

                }
            },1000);
        }
    }

    /**
     * Adds nothing beyond the default state saving.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * Releases the billing binding made in onCreate. mServiceConn is assigned there before
     * bindService, so it is set on every created instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Receives the Play purchase result. Only request code PURCHASE is acted on, and the
     * SUB_CATEGORY branch does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == PURCHASE) {
                // A missing RESPONSE_CODE defaults to 9, so only an explicit 0 counts as success.
                // A null data intent throws, and the catch below discards the result silently.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 9);
                if (responseCode == 0) {

                    // The purchase flag is kept in its own preferences file, separate from the
                    // default preferences used for login and profile data.
                    SharedPreferences settings = this
                            .getSharedPreferences(
                                    "in_app_purchase_info",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Writing 1 stops both popup menus from adding the Ads Free item (id 99) the
                    // next time they open.
                    editor.putInt("info", 1);
                    editor.commit();
                    // to make sure we must now send this info to server
                    updatePurchaseValue();
                    // Read back after the write, so purchaseInfo ends up as 1 here.
                    purchaseInfo = settings.getInt(
                            "info", 0);

                }
            } else if (requestCode == SUB_CATEGORY) {

            }
        } catch (Exception e) {

        }
    }

    /**
     * Wires the drop_down_icon to one of two popup menus, chosen by the login flag read at this
     * moment, and hides the rate button.
     */
    void initializeRatenDropdown() {

        // The login state is read once here, so the menu type stays fixed for this instance;
        // logging in or out goes through SliderActivity and finishes this screen.
        final boolean is_logged_in = sharedPreferences
                .getBoolean(getResources().getString(R.string.pref_logged_in),
                        false);

        final ImageView drop_down_icon = (ImageView) findViewById(R.id.drop_down_icon);
        if (is_logged_in) {
            // Each tap builds a fresh PopupMenu from poupup_menu, so the purchase check below runs
            // again every time the menu opens.
            drop_down_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(ActivityHomeSub.this, drop_down_icon);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

                    //registering popup with OnMenuItemClickListener

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            Intent it;

                            // Items that open online content check connectivity first and show a
                            // centred long toast when offline; the mail and blog items skip the
                            // check and swallow any launch failure.
                            switch (item.getItemId()) {


                                case R.id.one: {

                                    // For logged-in users, item one opens Settings, but only when
                                    // a connection is available.
                                    if (ntwrk_con.isConnectingToInternet()) {
                                        it = new Intent(ActivityHomeSub.this,
                                                Settings.class);
                                        startActivity(it);
                                    } else {
                                        Toast toast = Toast.makeText(
                                                ActivityHomeSub.this,
                                                "Internet Connection is Not Available",
                                                Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    return true;
                                }

                                case R.id.two:

                                    if (ntwrk_con.isConnectingToInternet()) {

                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        // The store link uses getPackageName(), so the shared text
                                        // always points at whichever package is installed.
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download IQ Test Preparations App: \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                                        startActivity(Intent.createChooser(shareIntent, "Share via"));

                                    } else {
                                        android.widget.Toast toast = android.widget.Toast
                                                .makeText(ActivityHomeSub.this,
                                                        "Internet Connection is Not Available",
                                                        android.widget.Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }

                                    return true;

                                case R.id.three:

                                    if (ntwrk_con.isConnectingToInternet()) {
                                        it = new Intent(ActivityHomeSub.this,
                                                Annoucments.class);
                                        startActivity(it);
                                    } else {
                                        android.widget.Toast toast = android.widget.Toast
                                                .makeText(ActivityHomeSub.this,
                                                        "Internet Connection is Not Available",
                                                        android.widget.Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }

                                    return true;


                                case R.id.ten: {

                                    if (ntwrk_con.isConnectingToInternet()) {
                                        // Opens the store page through a market URI; if no app
                                        // handles it, ActivityNotFoundException produces a toast
                                        // instead of a crash.
                                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                        Intent rateApp = new Intent(Intent.ACTION_VIEW, uri);

                                        try {
                                            startActivity(rateApp);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(ActivityHomeSub.this,
                                                    " unable to find market app", Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    } else {
                                        android.widget.Toast toast = android.widget.Toast
                                                .makeText(ActivityHomeSub.this,
                                                        "Internet Connection is Not Available",
                                                        android.widget.Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }

                                    return true;
                                }


                                case R.id.eleven: {

                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    // Builds a mailto URI from the contact_email resource with the
                                    // subject in the query; startActivity throws when no mail app
                                    // exists, and the empty catch turns that into a no-op.
                                    i.setData(Uri.parse("mailto:" + getResources().getString(R.string.contact_email) + "?subject=Feedback - IQ Test Preparation"));
                                    try {
                                        startActivity(i);
                                    } catch (Exception e) {

                                    }
                                    return true;
                                }


                                case R.id.twelve: {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("mailto:" + getResources().getString(R.string.contact_email) + "?subject=Submit Questions - IQ Test Preparation"));
                                    try {
                                        startActivity(i);
                                    } catch (Exception e) {

                                    }
                                    return true;
                                }

                                case R.id.fifteen: {
                                    try {
                                         // BlogActivity is opened without a slug extra, unlike the
                                         // blog notification, which passes one.
                                         it = new Intent(context, BlogActivity.class);
                                        startActivity(it);
                                    } catch (Exception e) {

                                    }
                                    return true;
                                }


                                case R.id.four: {
                                    // Reuses the dialoguebox layout with new texts: the rate_us
                                    // button acts as Yes and later_dialog as No.
                                    final Dialog dialog = new Dialog(ActivityHomeSub.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialoguebox);
                                    TextView headingTextView = (TextView) dialog.findViewById(R.id.textView_offer);
                                    TextView descriptionTextView = (TextView) dialog.findViewById(R.id.description);

                                    headingTextView.setText("Logout");
                                    descriptionTextView.setText("Do you really want to Logout from the App?");

                                    Button yesButton = (Button) dialog.findViewById(R.id.rate_us);
                                    yesButton.setText("Yes");
                                    Button noButton = (Button) dialog.findViewById(R.id.later_dialog);
                                    noButton.setText("No");
                                    noButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dialog.dismiss();
                                        }
                                    });
                                    yesButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();

                                            // Now clear all the prefs

                                            editor.putBoolean(
                                                    getResources().getString(
                                                            R.string.pref_logged_in),
                                                    false);
                                            // Logout writes logged-in false, registration 0, skip
                                            // 0, an image link of "null" and an empty name through
                                            // the shared editor. Each commit writes synchronously,
                                            // and the "null" link matches the default that
                                            // onCreate treats as no picture.
                                            editor.putInt(
                                                    "registration",
                                                    0);
                                            editor.commit();
                                            editor.putInt(
                                                    "skip",
                                                    0);
                                            editor.commit();

                                            editor.putString("pref_user_Link", "null");
                                            editor.commit();

                                            editor.putString("pref_user_Name", "");
                                            editor.commit();


                                            // Returns to SliderActivity and finishes this screen,
                                            // so pressing back there doesn't land on a screen
                                            // still showing the old user.
                                            Intent it = new Intent(ActivityHomeSub.this,
                                                    SliderActivity.class);
                                            startActivity(it);
                                            finish();


                                        }
                                    });


                                    dialog.show();
                                    return true;
                                }


                                // Id 99 exists only when the item is added below, which happens
                                // while the purchase flag is 0.
                                case 99:
                                    upgradeToAdsFreeVersion();
                                    return true;

                                default:
                                    return false;
                            }
                        }
                    });

                    // The flag is read on every opening with mode 0, which is MODE_PRIVATE; once a
                    // purchase stores 1, the item is no longer added.
                    if (getSharedPreferences("in_app_purchase_info", 0).getInt("info", 0) == 0) {
                        popup.getMenu().add(Menu.NONE, 99, Menu.FIRST, "Ads Free Version");
                    }

                    //displaying the popup
                    popup.show();
                }
            });
        } else {
            // FB user or is not login
            drop_down_icon.setOnClickListener(new View.OnClickListener() {

                // Guest menu inflated from poupup_menu1, where the ids carry other meanings: one
                // shares without a connectivity check, two leads to SliderActivity for login, and
                // the rest match the logged-in menu.
                @Override
                public void onClick(View v) {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(ActivityHomeSub.this, drop_down_icon);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.poupup_menu1, popup.getMenu());

                    //registering popup with OnMenuItemClickListener

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            Intent it;

                            switch (item.getItemId()) {
                                case R.id.one: {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Download IQ Test Preparations App: \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                                    return true;
                                }

                                case R.id.three:
                                    if (ntwrk_con.isConnectingToInternet()) {
                                        it = new Intent(ActivityHomeSub.this,
                                                Annoucments.class);
                                        startActivity(it);
                                    } else {
                                        android.widget.Toast toast = android.widget.Toast
                                                .makeText(ActivityHomeSub.this,
                                                        "Internet Connection is Not Available",
                                                        android.widget.Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }

                                    return true;
                                // The login path finishes this activity, so after signing in the
                                // home screen is created again with the logged-in menu.
                                case R.id.two:
                                    if (ntwrk_con.isConnectingToInternet()) {
                                        it = new Intent(ActivityHomeSub.this,
                                                SliderActivity.class);
                                        startActivity(it);
                                        finish();
                                    } else {
                                        android.widget.Toast toast = android.widget.Toast
                                                .makeText(ActivityHomeSub.this,
                                                        "Internet Connection is Not Available",
                                                        android.widget.Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }

                                    return true;

                                case R.id.ten: {

                                    if (ntwrk_con.isConnectingToInternet()) {
                                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                        Intent rateApp = new Intent(Intent.ACTION_VIEW, uri);

                                        try {
                                            startActivity(rateApp);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(ActivityHomeSub.this,
                                                    " unable to find market app", Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    } else {
                                        android.widget.Toast toast = android.widget.Toast
                                                .makeText(ActivityHomeSub.this,
                                                        "Internet Connection is Not Available",
                                                        android.widget.Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }

                                    return true;
                                }
                                case R.id.eleven: {

                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("mailto:" + getResources().getString(R.string.contact_email) + "?subject=Feedback - IQ Test Preparation"));
                                    try {
                                        startActivity(i);
                                    } catch (Exception e) {

                                    }
                                    return true;
                                }


                                case R.id.twelve: {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("mailto:" + getResources().getString(R.string.contact_email) + "?subject=Submit Questions - IQ Test Preparation"));
                                    try {
                                        startActivity(i);
                                    } catch (Exception e) {

                                    }
                                    return true;
                                }

                                case R.id.fifteen: {
                                    try {
                                        it = new Intent(context, BlogActivity.class);
                                        startActivity(it);
                                    } catch (Exception e) {

                                    }
                                    return true;
                                }


                                case 99:
                                    upgradeToAdsFreeVersion();
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });

                    // Same purchase check as in the logged-in menu, so guests can also buy the ads
                    // free version.
                    if (getSharedPreferences("in_app_purchase_info", 0).getInt("info", 0) == 0) {
                        popup.getMenu().add(Menu.NONE, 99, Menu.FIRST, "Ads Free Version");
                    }

                    //displaying the popup
                    popup.show();
                }
            });
        }

        // The rate button is hidden whatever the login state; rating stays reachable through menu
        // item ten and the back press prompt.
        ImageView rateButton = (ImageView) findViewById(R.id.rate_button);
        rateButton.setVisibility(View.GONE);

    }

    /**
     * Starts the Play billing v3 purchase of the "upgrade" in-app item through the bound mService
     * and branches on the response code in the returned bundle.
     */
    void upgradeToAdsFreeVersion() {
        try {

            // Billing API version 3 is requested for the product "upgrade" of type inapp; the
            // payload string is returned by Play along with the purchase data.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    "upgrade", "inapp",
                    "DEVELOPER_PAYLOAD");

            // A bundle without RESPONSE_CODE gives -1, which falls to the default branch.
            int response = buyIntentBundle.getInt("RESPONSE_CODE", -1);

            // In the Play billing v3 API, code 7 means the item is already owned, so the flag is
            // stored and reported without a purchase screen. Any other code goes to the default
            // branch and launches the returned BUY_INTENT.
            switch (response) {
                case 7: {
                    SharedPreferences settings = getSharedPreferences("in_app_purchase_info", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("info", 1);
                    editor.commit();
                    updatePurchaseValue();

                    break;
                }
                default: {
                    // The buy screen's result comes back to onActivityResult with request code
                    // PURCHASE. If the bundle has no BUY_INTENT, getParcelable returns null, the
                    // call throws, and the last catch logs it.
                    startIntentSenderForResult(
                            ((PendingIntent) buyIntentBundle
                                    .getParcelable("BUY_INTENT"))
                                    .getIntentSender(), PURCHASE,
                            new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the congratulation dialog from dialoguebox, with later_dialog hidden so Done is the
     * only button and only dismisses it.
     */
    void showPurcahseSuccessDialog() {

        final Dialog dialog = new Dialog(ActivityHomeSub.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoguebox);
        TextView headingTextView = (TextView) dialog.findViewById(R.id.textView_offer);
        TextView descriptionTextView = (TextView) dialog.findViewById(R.id.description);

        headingTextView.setText("Congratulations!");
        descriptionTextView.setText("You have been successfully upgraded to Ads free version. Enjoy using the the premium version of the App.");

        Button doneButton = (Button) dialog.findViewById(R.id.rate_us);
        doneButton.setText("Done");

        Button b = (Button) dialog.findViewById(R.id.later_dialog);
        b.setVisibility(View.GONE);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Shows the success dialog first in every case. Then, only when the stored FB_User_Id is not
     * "null", it posts {"UserId": id} as JSON to Update_Purchase_URL through the Volley queue
     * created in onCreate.
     */
    public void updatePurchaseValue() {
        // should show a dialog there that the user have puurchased
        showPurcahseSuccessDialog();
        FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");
        // The empty statement after the condition makes a "null" id skip straight past the
        // request; only the else branch sends anything.
        if (FB_USER_ID.equals("null")) ;

        else {
            // new JSONObject(params) turns the one-entry map into the JSON body, for example
            // {"UserId":"123"} for a stored id of 123.
            Map<String, String> params = new HashMap<String, String>();
            params.put("UserId", FB_USER_ID);
            final JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, Update_Purchase_URL,
                    new JSONObject(params),

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("response", response.toString());
                            System.out.println("response of json"
                                    + response.toString());
                            try {

                                // The server's code field is read and logged with the response;
                                // parse failures end in the empty catch, and the local flag is
                                // left as it is.
                                int code = response.getInt("code");
                                if (code == 200 || code == 5) {
                                } else if (code == 400) {

                                }

                            } catch (Exception ex) {

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error Login", "is Login:" + error.getMessage());
                }
            }) {

                // Sends a JSON content type and the platform's http.agent system property as the
                // User-agent header.
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type",
                            "application/json; charset=utf-8");
                    headers.put("User-agent",
                            System.getProperty("http.agent"));
                    return headers;
                }
            };
            // 20 000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow server
            // gets exactly one attempt; the local purchase flag stays set whatever happens.
            request.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    1.0f));
            queue.add(request);

        }

    }

    /**
     * Dispatches on the tapped view's id. Each tab case sets the header text and icon, replaces
     * the fragment in main_container, and gives the chosen tab its highlighted drawable while the
     * others get their plain ones.
     */
    public void image_clicked(View v) {

        switch (v.getId()) {

            case R.id.iv_today_section:
                header_title.setText("Today's Challenge");
                header_icon.setBackgroundResource(R.drawable.today_icon_white);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, new TodayTest());
                try {
                    fragmentTransaction.commit();
                } catch (Exception ex) {

                }

                // Today uses today_test_new when selected and today_icon_white otherwise; each
                // numbered tab switches between iconN and iconN_new, for example icon01 and
                // icon1_new for Preparation.
                ImgView_Today.setImageResource(R.drawable.today_test_new);
                ImgView_Contest_Result.setImageResource(R.drawable.icon04);
                ImgView_Preaparation.setImageResource(R.drawable.icon01);
                ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
                ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
                break;

            case R.id.iv_preparation:

                header_title.setText("Preparation");
                header_icon.setBackgroundResource(R.drawable.icon01);

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container,
                        new Fragment_Preparation());
                try {
                    fragmentTransaction.commit();
                } catch (Exception ex) {

                }

                ImgView_Preaparation.setImageResource(R.drawable.icon1_new);
                ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
                ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
                ImgView_Contest_Result.setImageResource(R.drawable.icon04);
                ImgView_Today.setImageResource(R.drawable.today_icon_white);
                break;

            case R.id.iv_practice_test:

                header_title.setText("Practice Tests");
                header_icon.setBackgroundResource(R.drawable.icon02);

                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.main_container,
                        new Fragment_Practice_Tests());
                try {
                    fragmentTransaction.commit();
                } catch (Exception ex) {

                }

                ImgView_Practice_Tests.setImageResource(R.drawable.icon2_new);
                ImgView_Contest_Result.setImageResource(R.drawable.icon04);
                ImgView_Preaparation.setImageResource(R.drawable.icon01);
                ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
                ImgView_Today.setImageResource(R.drawable.today_icon_white);
                break;

            // The forum tab doesn't swap fragments or icons; it fades the tapped view in and opens
            // Forum as a separate activity, leaving the current tab selected.
            case R.id.iv_discussion_forum:

            {
                v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                Intent in = new Intent(this, Forum.class);
                startActivity(in);
            }

            break;

            case R.id.iv_contest:

                header_title.setText("Contest");
                header_icon.setBackgroundResource(R.drawable.icon03);

                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.main_container,
                        new Fragment_Contest());
                try {
                    fragmentTransaction.commit();
                } catch (Exception ex) {

                }

                ImgView_Daily_Contest.setImageResource(R.drawable.icon3_new);
                ImgView_Contest_Result.setImageResource(R.drawable.icon04);
                ImgView_Preaparation.setImageResource(R.drawable.icon01);
                ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
                ImgView_Today.setImageResource(R.drawable.today_icon_white);
                break;

            case R.id.iv_contest_result:

                // The login flag is read fresh on every tap, unlike the menu, which fixes it in
                // initializeRatenDropdown.
                boolean is_logged_in = sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in), false);
                if (is_logged_in) {
                    header_title.setText("Advanced Tests");
                    header_icon.setBackgroundResource(R.drawable.icon04);

                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.main_container,
                            new PaidTestActivity());
                    try {
                        fragmentTransaction.commit();
                    } catch (Exception ex) {

                    }

                    ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
                    ImgView_Contest_Result.setImageResource(R.drawable.icon4_new);
                    ImgView_Preaparation.setImageResource(R.drawable.icon01);
                    ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
                    ImgView_Today.setImageResource(R.drawable.today_icon_white);
                } else {
                    //ALert the user to login
                    final Dialog dialog = new Dialog(ActivityHomeSub.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialoguebox);
                    TextView titleTV = (TextView) dialog.findViewById(R.id.textView_offer);
                    TextView msgTV = (TextView) dialog.findViewById(R.id.description);

                    titleTV.setText("Alert!");
                    msgTV.setText("Please login to access this Advanced Test feature.");

                    Button cancelBtn = (Button) dialog.findViewById(R.id.rate_us);
                    cancelBtn.setText("Cancel");
                    Button okBtn = (Button) dialog.findViewById(R.id.later_dialog);
                    okBtn.setText("Login");

                    okBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try{
                                dialog.dismiss();
                            // Finishing after starting SliderActivity means this screen is created
                            // again after login, with the login flag reread.
                            Intent it = new Intent(ActivityHomeSub.this, SliderActivity.class);
                            startActivity(it);
                            finish();
                            }catch (Exception ex){

                            }
                        }
                    });
                    cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    dialog.show();

                }

                break;

        }
    }

    /**
     * Replaces the default back behaviour without calling super, so the activity closes only
     * through the buttons of the dialog that rateCheck shows.
     */
    @Override
    public void onBackPressed() {
        this.rateCheck();
    }

    /**
     * Picks the exit dialog from the first line of the private file rateCheck.txt, which only
     * rate() writes.
     */
    public void rateCheck() {

        String rateCheckString = "";
        try {
            // openFileInput throws FileNotFoundException when rate() has never written the file,
            // which leaves rateCheckString as the empty string.
            InputStream inputStream = openFileInput("rateCheck.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);


                // Only the first line is used; an empty file makes readLine return null.
                rateCheckString = bufferedReader.readLine();

            }

            inputStream.close();


        } catch (FileNotFoundException e) {
            Log.e("", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("", "Can not read file: " + e.toString());
        }

        // Worked cases: no file gives "", which differs from "1", so the rate prompt shows; "1"
        // shows the exit confirm; an empty file gives null, which also shows the exit confirm; any
        // other text shows the rate prompt.
        if (rateCheckString != null && rateCheckString.compareTo("1") != 0) {


            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialoguebox);

            Button yesButton = (Button) dialog.findViewById(R.id.rate_us);
            Button cancel = (Button) dialog.findViewById(R.id.later_dialog);
            // In the rate prompt the later button dismisses and closes the activity, while the
            // rate button opens the store and records the choice but leaves the activity open.
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    finish();
                }
            });

            yesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rate();
                    dialog.dismiss();

                }
            });


            dialog.show();
            // The interstitial is attempted only on the first back press of this instance and only
            // if MyInterstitialActivity has one loaded; later dialogs show no ad.
            if (!adShown) {
                interstitialActivity.showAdIfLoaded();
                adShown = true;
            }
        } else {
            // Exit confirmation, used once the rate flag is stored: Yes finishes the activity and
            // No only dismisses the dialog.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialoguebox);
            TextView headingTextView = (TextView) dialog.findViewById(R.id.textView_offer);
            TextView descriptionTextView = (TextView) dialog.findViewById(R.id.description);

            headingTextView.setText("Confirm");
            descriptionTextView.setText("Do you really want to Exit?");

            Button yesButton = (Button) dialog.findViewById(R.id.rate_us);
            yesButton.setText("Yes");
            Button noButton = (Button) dialog.findViewById(R.id.later_dialog);
            noButton.setText("No");
            noButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            yesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                    finish();

                }
            });

            dialog.show();
            if (!adShown) {
                interstitialActivity.showAdIfLoaded();
                adShown = true;
            }
        }
    }

    /**
     * Opens the store page of a fixed package id, not getPackageName(), then records in
     * rateCheck.txt that the user chose to rate.
     */
    public void rate() {

        try {
            // A missing store app throws ActivityNotFoundException, which is ignored, so the
            // method continues to write the flag.
            Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));

            startActivity(intentRate);

        } catch (ActivityNotFoundException e) {

        }

        // Written even when the store couldn't be opened, so from then on back presses show the
        // exit confirm; MODE_PRIVATE replaces any earlier content of the file.
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(this.openFileOutput("rateCheck.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write("1");
            outputStreamWriter.close();
        } catch (IOException e) {

            Log.e("", "File write failed: " + e.toString());
        }
    }

    /**
     * The first resume follows onCreate and skips the new-app check; every later return to this
     * screen runs checkForNewApps. Each resume also picks a new Utils.backgroundImageId.
     */
    @Override
    public void onResume() {
        if (!isOnResumeFirstCall) {
            installOurNewAppDialog.checkForNewApps();
        }
        isOnResumeFirstCall = false;

        super.onResume();
        Utils.backgroundImageId = chooseRandomNumber();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns a value from 0 to 6: low 0 and high 7 give rn.nextInt(7) + 0, and nextInt excludes
     * its bound.
     */
    public static int chooseRandomNumber() {
        Random rn = new Random();
        int low = 0;
        int high = 7;
        return rn.nextInt(high - low) + low;
    }

    /**
     * Restores the plain drawables of five tab images, including the forum tab, which
     * image_clicked never changes.
     */
    private void resetTabIcons() {
        ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
        ImgView_Contest_Result.setImageResource(R.drawable.icon04);
        ImgView_Preaparation.setImageResource(R.drawable.icon01);
        ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
        ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);

    }

    /**
     * Shows the static counters as text, for example rank 12 becomes "12", and makes rankLayout
     * visible. It touches views, so callers must run it on the main thread.
     */
    public void updateRankWins() {
        world_des.setText(rank + "");
        wins_des.setText(wins + "");
        participations_des.setText(participations + "");
        rankLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Treats the raw server response as the latest version name and shows an update dialog when
     * Utils.isOlderVersion says the installed versionName is older. Any exception, such as from a
     * badly formatted version, is logged and no dialog appears.
     */
    public void compareVersion(String response) {
        try {
            String currentVersion = "";
            try {
                PackageManager manager = getPackageManager();
                // Looks up this app's own package, so NameNotFoundException is not expected; if it
                // occurs, the method returns without comparing.
                PackageInfo info = manager.getPackageInfo(
                        getPackageName(), 0);
                currentVersion = info.versionName;


            } catch (PackageManager.NameNotFoundException e1) {

                e1.printStackTrace();
                return;
            }

            if (Utils.isOlderVersion(currentVersion, response)) {
                //This is the case. They need to update
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        ActivityHomeSub.this);
                // A null listener on Later just dismisses the dialog; setCancelable(true) also
                // lets back or an outside tap close it.
                builder.setNegativeButton("Later", null);

                builder.setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Update opens the same fixed store package as rate(). Unlike
                                // rate(), it has no catch here, but the outer catch only wraps
                                // building the dialog, not this later click.
                                Intent intentRate = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
                                startActivity(intentRate);
                            }
                        });

                builder.setCancelable(true);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setMessage("Please upgrade to latest version of IQ Test Preparation to get more features.");
                builder.setTitle("Update Available");
                builder.create().show();

            }
        } catch (Exception e) {
            //Something was wrong. The current version and out latest app version did not have a correct format.
            Log.e("exception", "exception in loading App");
        }
    }


    /**
     * Background task that posts the user id and OneSignal token as form pairs through
     * ServiceHandler, and on success stores the token under the same per-user key that onCreate
     * compares against.
     */
    public class AddDeviceTokenToDataBase extends AsyncTask<Void, Void, Void> {

        String FBUserId;
        String deviceToken;
        /**
         * The context is passed in because the preferences are written from doInBackground, off
         * the main thread.
         */
        Context context;

        public AddDeviceTokenToDataBase(String FBUserId, String deviceToken, Context context) {
            this.FBUserId = FBUserId;
            this.deviceToken = deviceToken;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> cparams = new ArrayList<NameValuePair>();
            cparams.add(new BasicNameValuePair("FBUserId", FBUserId));
            cparams.add(new BasicNameValuePair("device_token", deviceToken));
            ServiceHandler sh = new ServiceHandler();
            // makeServiceCall runs on the AsyncTask worker thread, so the network call doesn't
            // block the UI.
            String jsonStr = sh.makeServiceCall(UPDATE_DEVICE_TOKEN, ServiceHandler.POST,
                    cparams);

            // Success means the reply starts with '1'. Any other reply, or a null or empty one,
            // leaves the stored token unchanged, so the next launch with the same token tries the
            // upload again.
            if (jsonStr != null && jsonStr.length() > 0) {
                if (jsonStr.charAt(0) == '1') {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("OSPlayerId_" + FBUserId, deviceToken);
                    editor.commit();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Background task that fetches the latest version name from GET_VERSION_NAME_URL and hands it
     * to compareVersion.
     */
    public class getAppVersionName extends AsyncTask<Void, Void, Void> {

        public getAppVersionName() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> cparams = new ArrayList<NameValuePair>();
            ServiceHandler sh = new ServiceHandler();
            // The request carries an empty parameter list; the server's whole reply is taken as
            // the version name.
            String jsonStr = sh.makeServiceCall(GET_VERSION_NAME_URL, ServiceHandler.POST,
                    cparams);

            // A null reply skips the version check entirely.
            if (jsonStr != null) {
                final String json = jsonStr;
                // compareVersion builds and shows a dialog, so it is posted to the UI thread; the
                // reply is copied to a final local for the anonymous Runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        compareVersion(json);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


}
