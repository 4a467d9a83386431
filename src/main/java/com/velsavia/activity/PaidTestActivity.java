/*
 * Shows a three-tab screen of paid tests, the tests the user holds and their results, and a bottom
 * bar that opens other screens. downloadAllpaidtests shows a spinner and chains three POST
 * requests: each success handler fills a group of static parallel string lists and then starts the
 * next request. The last reply, or any failure along the way, calls setTabs, which dismisses the
 * spinner, copies the lists into row objects in tabsData and builds the ViewPager. tabsData is
 * published through a static field on the fragment-side class in onCreate, and a reload asked
 * through it reruns the whole chain and rebuilds the tabs.
 */
package com.velsavia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.velsavia.R;
import com.velsavia.adapter.ViewPagerAdapter;
import com.velsavia.db.classes.AllTestDataClass;
import com.velsavia.db.classes.MyTestDataClass;
import com.velsavia.db.classes.TestResultsDataClass;
import com.velsavia.fragment.FragmentResults;
import com.velsavia.fragment.FragmentsAllTests;
import com.velsavia.fragment.FragmentsMyTests;
import com.velsavia.utils.MyInterstitial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity instance owns the request queue, the spinner and the tab holder, but the downloaded
 * rows live in static lists, so every instance of this activity reads and overwrites the same
 * lists.
 */
public class PaidTestActivity extends AppCompatActivity {

    /**
     * Bottom bar icons; image_clicked and onRestart swap their drawables so that one icon shows
     * its selected image and the other four show their plain one.
     */
    ImageView ImgView_Contest_Result, ImgView_Discussion_Forum, ImgView_Daily_Contest, ImgView_Practice_Tests, ImgView_Preaparation;
    ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Shown at the start of the download chain and dismissed only in setTabs.
     */
    private TransparentProgressDialog pDialog;

    // paid test fragment...
    public static MyInterstitial fullAd;
    /**
     * The seven all-tests lists are parallel: index i in each of them belongs to the same server
     * row, and fillTabsData relies on their sizes matching.
     */
    public static ArrayList<String> alltestid = new ArrayList<>();

    public static ArrayList<String> alltestprice = new ArrayList<>();
    public static ArrayList<String> alltestdiscount = new ArrayList<>();
    public static ArrayList<String> alltesttotal = new ArrayList<>();
    public static ArrayList<String> alltestTitle = new ArrayList<>();
    public static ArrayList<String> alltestinapppurchaseid = new ArrayList<>();
    public static ArrayList<String> alltestdetails = new ArrayList<>();
    /**
     * Reset to 1 before each all-tests request and overwritten with the server's "code" once a
     * reply is parsed, so it stays 1 when the request fails before any reply is read.
     */
    public static int code_of_alltests = 1;
    // The My Tests tab

    public static ArrayList<String> allid = new ArrayList<>();
    /**
     * Parallel lists for the My Tests rows, indexed the same way as the all-tests lists.
     */
    public static ArrayList<String> alluserid = new ArrayList<>();
    public static ArrayList<String> alltestidmytest = new ArrayList<>();
    public static ArrayList<String> allquestions = new ArrayList<>();
    public static ArrayList<String> alltitle = new ArrayList<>();
    public static ArrayList<String> alltestdetails_mytest = new ArrayList<>();
    /**
     * Same reset-then-overwrite rule as code_of_alltests, for the my-tests request.
     */
    public static int code_of_mytests = 1;
    // The Results tab
    public static ArrayList<String> alltestid_results = new ArrayList<>();
    /**
     * Parallel lists for the Results rows, indexed the same way as the all-tests lists.
     */
    public static ArrayList<String> alluser_id_results = new ArrayList<>();
    public static ArrayList<String> allcorrect_results = new ArrayList<>();
    public static ArrayList<String> allwrong_results = new ArrayList<>();
    public static ArrayList<String> allsolvingtime_results = new ArrayList<>();
    public static ArrayList<String> allresultsidresults = new ArrayList<>();
    public static ArrayList<String> alltitle_results = new ArrayList<>();
    public static ArrayList<String> alltestdetails_results = new ArrayList<>();
    /**
     * Same reset-then-overwrite rule as code_of_alltests, for the results request.
     */
    public static int code_of_results = 1;

    /**
     * PURCHASE is the request code that onActivityResult acts on; any other code is ignored there.
     */
    private int PURCHASE = 200, SUB_CATEGORY = 100;
    int purchaseInfo;
    String Update_Purchase_URL = "https://app-backend.example/iq_contest/purchase_info_save.php";
    public static String GetAllResults_URL = "https://app-backend.example/iq_contest/results.php";
    String GetMyTest_URL = "https://app-backend.example/iq_contest/my_tests.php";
    String GetAllTest_URL = "https://app-backend.example/iq_contest/all_paid_test_list.php";
    /**
     * Static and reassigned in every onCreate; each download step reads the user id from it just
     * before sending.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    /**
     * Reread before each request; when the preference is missing it holds the literal four-letter
     * string "null", and that string is sent as UserId.
     */
    String FB_USER_ID;

    /**
     * One queue per activity instance, and all three chained requests go through it.
     */
    RequestQueue queue;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paid_activity);
        // Must be set before downloadAllpaidtests runs below, because that method reads the user
        // id from these preferences straight away.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        // Needs this activity, so it cannot be built before onCreate.
        fullAd = new MyInterstitial(this);

        queue = Volley.newRequestQueue(this);
        // Built before the download starts, because downloadAllpaidtests shows it as its first
        // step.
        pDialog = new TransparentProgressDialog(this, R.drawable.spinner);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        ImgView_Contest_Result =  findViewById(R.id.iv_contest_result);
        ImgView_Daily_Contest =  findViewById(R.id.iv_contest);
        ImgView_Discussion_Forum =  findViewById(R.id.iv_discussion_forum);
        ImgView_Preaparation =  findViewById(R.id.iv_preparation);
        ImgView_Practice_Tests =  findViewById(R.id.iv_practice_test);
        // The layout is shared with the home screen's tab, which hides this bottom bar.
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        // tabsData is a field initializer, which runs before onCreate, so it is already non-null
        // when it is published here for the tab fragments.
        com.velsavia.fragment.PaidTestActivity.activityTabsData = tabsData;


        // Starts the chain; the tabs are not built until setTabs runs at its end.
        downloadAllpaidtests();


    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("BUY 5");
        // Only the purchase request is handled; results for any other request code fall through
        // with no effect.
        if (requestCode == PURCHASE) {
            // If the reply has no RESPONSE_CODE extra, 9 is used, which is not 0, so the branch
            // below is skipped.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 9);
            System.out.println("BUY 6 " + responseCode);
            // On 0 the activity is finished and InsertTest is called on a newly built
            // FragmentsAllTests that is not part of any view pager.
            if (responseCode == 0)
            {
                finish();
                FragmentsAllTests fragment = new FragmentsAllTests();
                fragment.InsertTest();
            }

        }
    }

    /**
     * A new adapter is made on every call, so each reload replaces the previous fragments; the add
     * order fixes the tab order: 0 All Tests, 1 My Tests, 2 Results.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentsAllTests(), "All Tests");
        adapter.addFragment(new FragmentsMyTests(), "My Tests");
        adapter.addFragment(new FragmentResults(), "Results");
        viewPager.setAdapter(adapter);
    }


    // Loads all tests, then my tests, then results; the tabs are built after the last step or on any failure.
    public void downloadAllpaidtests() {
        // The chain is built so that every path ends in setTabs, which is what dismisses this
        // dialog; a path that skipped it would leave the screen covered and uncancellable.
        pDialog.show();
        // Reset so that a request failing before its reply is parsed does not leave the code from
        // an earlier load.
        code_of_alltests = 1;
        alltestid.clear();
        alltestprice.clear();
        alltestdiscount.clear();
        alltesttotal.clear();
        alltestTitle.clear();
        alltestinapppurchaseid.clear();
        // Only the all-tests lists are cleared here; the other groups are cleared by their own
        // step, so they keep their old contents if the chain stops before reaching them.
        alltestdetails.clear();

        FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");

        Map<String, String> params = new HashMap<String, String>();
        // Sent as the JSON body {"UserId": id}.
        params.put("UserId", FB_USER_ID);

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, GetAllTest_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        System.out.println("Response of data " + response.toString());
                        JSONObject row;
                        try {

                            // Stored before the check so the tabs see the server's code even when
                            // it is not 200; with any other code the lists stay empty and the
                            // chain still continues.
                            code_of_alltests = response.getInt("code");
                            if (response.getInt("code") == 200) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // getString throws when a key is missing; the catch below
                                        // then ends the chain and shows the tabs with the rows
                                        // added so far.
                                        row = jsonArray.getJSONObject(i);
                                        alltestid.add(row.getString("TestId"));
                                        alltestprice.add(row.getString("full_price"));
                                        alltestdiscount.add(row.getString("discount_price"));
                                        alltesttotal.add(row.getString("total_questions"));
                                        alltestTitle.add(row.getString("title"));
                                        alltestinapppurchaseid.add(row.getString("paid_test_purchase_id"));
                                        alltestdetails.add(row.getString("DateDescription"));
                                    }
                                }

                            } else if (response.getInt("code") == 5) {

                            }
                            // The next request starts only after this reply is handled, so the
                            // three requests run one after another and never overlap.
                            downloadMytests();

                        } catch (Exception e) {
                            // A parse error stops the chain here; the my-tests and results lists
                            // are not cleared and keep whatever the previous load left in them.
                            setTabs();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network error or timeout: the tabs are built at once from whatever the lists now
                // hold.
                setTabs();
                Log.e("error Login", "is Login:" + error.getMessage());

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sent with every request: a JSON content type and the platform's default
                // http.agent string as the user agent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        // 20000 ms timeout with 0 retries: each step makes a single attempt, and a timeout goes
        // straight to the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);
    }

    /**
     * Second step, started only from the all-tests success handler; it follows the same reset,
     * fill and chain pattern.
     */
    public void downloadMytests() {
        allid.clear();
        alluserid.clear();
        alltestidmytest.clear();
        allquestions.clear();
        alltitle.clear();
        alltestdetails_mytest.clear();
        code_of_mytests = 1;

        FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", FB_USER_ID);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, GetMyTest_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        System.out.println("Response of data " + response.toString());
                        JSONObject row;
                        try {

                            // Stored before the check, as in the first step, so a non-200 code
                            // still reaches the My Tests tab.
                            code_of_mytests = response.getInt("code");
                            if (response.getInt("code") == 200) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        row = jsonArray.getJSONObject(i);
                                        allid.add(row.getString("id"));
                                        alluserid.add(row.getString("user_id"));
                                        alltestidmytest.add(row.getString("test_id"));
                                        allquestions.add(row.getString("total_questions"));
                                        alltitle.add(row.getString("title"));
                                        alltestdetails_mytest.add(row.getString("description"));
                                    }
                                }

                            } else if (response.getInt("code") == 5) {

                            }
                            // Hands on to the last step; as in the first step, a parse error goes
                            // to setTabs instead.
                            downloadResults();
                        } catch (Exception e) {
                            setTabs();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setTabs();
                Log.e("error Login", "is Login:" + error.getMessage());

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);
    }

    /**
     * Last step of the chain; whether it succeeds, fails to parse or fails on the network, it ends
     * in setTabs.
     */
    public void downloadResults() {
        alltestid_results.clear();
        alluser_id_results.clear();
        alltitle_results.clear();
        allcorrect_results.clear();
        allwrong_results.clear();
        allsolvingtime_results.clear();
        allresultsidresults.clear();
        alltestdetails_results.clear();
        code_of_results = 1;

        FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", FB_USER_ID);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, GetAllResults_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        System.out.println("Response of data " + response.toString());
                        JSONObject row;
                        try {

                            // Stored before the check, as in the earlier steps, so the Results tab
                            // sees a non-200 code too.
                            code_of_results = response.getInt("code");
                            if (response.getInt("code") == 200) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        row = jsonArray.getJSONObject(i);
                                        alltestid_results.add(row.getString("TestId"));
                                        alltitle_results.add(row.getString("title"));
                                        alluser_id_results.add(row.getString("FBUserId"));
                                        allcorrect_results.add(row.getString("Correct"));
                                        allwrong_results.add(row.getString("Wrong"));
                                        allsolvingtime_results.add(row.getString("SolvingTime"));
                                        allresultsidresults.add(row.getString("ResultId"));
                                        alltestdetails_results.add(row.getString("DateDescription"));

                                    }
                                }

                            } else if (response.getInt("code") == 5) {

                            }
                            // Normal end of the chain: all three groups of lists now hold this
                            // load's rows.
                            setTabs();

                        } catch (Exception e) {
                            setTabs();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setTabs();
                Log.e("error Login", "is Login:" + error.getMessage());

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same single-attempt, 20-second policy as the earlier steps.
        queue.add(postRequest);
    }

    public void setTabs(){
        if (isDestroyed())   // left before the reply came: nothing to show
            return;
        // The spinner is dismissed first, so the screen is freed even if building the tabs below
        // throws.
        pDialog.dismiss();
        // The holder must be filled before the adapter creates the fragments, since they read
        // their rows from it.
        fillTabsData();
        setupViewPager(viewPager);
         tabLayout.setupWithViewPager(viewPager);
         // The first colour is used for unselected tab titles, the second for the selected one.
         tabLayout.setTabTextColors(Color.parseColor("#A8A8A8"), Color.parseColor("#C4302C"));

    }



    /**
     * Each case gives the tapped icon its selected drawable and the others their plain ones; every
     * case except the contest result also opens another screen.
     */
    public void image_clicked(View v) {
        final int view_id = v.getId();
        switch (view_id) {
            // The contest result icon only switches icons and opens nothing.
            case R.id.iv_contest_result:

                ImgView_Contest_Result.setImageResource(R.drawable.icon4);
                ImgView_Preaparation.setImageResource(R.drawable.icon01);
                ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
                ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
                ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);

                break;
            case R.id.iv_discussion_forum:
                // The 200 ms delay lets the icon change be drawn before the new screen starts; the
                // forum is opened without finishing this activity, so coming back goes through
                // onRestart.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(PaidTestActivity.this, Forum.class);
                        startActivity(intent);
                    }
                }, 200);
                ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
                ImgView_Contest_Result.setImageResource(R.drawable.icon04);
                ImgView_Preaparation.setImageResource(R.drawable.icon01);
                ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
                ImgView_Discussion_Forum.setImageResource(R.drawable.icon5);

                break;
            case R.id.iv_contest:
                // This activity is finished after the start, so back from the contest screen does
                // not return here; the same holds for the next two cases.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(PaidTestActivity.this, ActivityContestSub.class);
                        startActivity(intent);
                        finish();
                    }
                }, 200);
                ImgView_Daily_Contest.setImageResource(R.drawable.icon3);
                ImgView_Contest_Result.setImageResource(R.drawable.icon04);
                ImgView_Preaparation.setImageResource(R.drawable.icon01);
                ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
                ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);

                break;
            case R.id.iv_practice_test:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(PaidTestActivity.this, ActivityPractiseTest.class);
                        startActivity(intent);
                        finish();
                    }
                }, 200);


                ImgView_Practice_Tests.setImageResource(R.drawable.icon2);
                ImgView_Contest_Result.setImageResource(R.drawable.icon04);
                ImgView_Preaparation.setImageResource(R.drawable.icon01);
                ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
                ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);

                break;
            case R.id.iv_preparation:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(PaidTestActivity.this, ActivityHomeSub.class);
                        startActivity(intent);
                        finish();
                    }
                }, 200);

                ImgView_Preaparation.setImageResource(R.drawable.icon1);
                ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
                ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
                ImgView_Contest_Result.setImageResource(R.drawable.icon04);
                ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);

                break;
        }
    }


    /**
     * The tab fragments read their lists and status codes from a fragment.PaidTestActivity; this
     * one holds what this activity downloaded, and a refetch asked by a tab reloads it here.
     */
    public class TabsData extends com.velsavia.fragment.PaidTestActivity {
        /**
         * Sends a reload asked by a tab back to the outer activity, which clears the static lists,
         * reruns the whole chain and rebuilds the tabs.
         */
        @Override
        public void downloadAllpaidtests() {
            PaidTestActivity.this.downloadAllpaidtests();
        }
    }

    /**
     * Instance field, so each activity has its own holder, while the static field set in onCreate
     * points at the most recently created one.
     */
    TabsData tabsData = new TabsData();

    /**
     * Rebuilds the holder's three row lists from the static lists: if the all-tests reply had two
     * rows, alltestid has size 2 and allTests gets two AllTestDataClass objects. Each loop is
     * bounded by the size of its first list and reads the same index from the others, so every
     * list in a group must have at least that many entries.
     */
    void fillTabsData() {
        tabsData.code_of_alltests = code_of_alltests;
        // Cleared first so a reload replaces the rows instead of appending a second copy; the same
        // is done for the other two row lists.
        tabsData.allTests.clear();
        for (int i = 0; i < alltestid.size(); i++) {
            AllTestDataClass atdc = new AllTestDataClass();
            atdc.alltestid = alltestid.get(i);
            atdc.alltestprice = alltestprice.get(i);
            atdc.alltestdiscount = alltestdiscount.get(i);
            atdc.alltesttotal = alltesttotal.get(i);
            atdc.alltestTitle = alltestTitle.get(i);
            atdc.alltestinapppurchaseid = alltestinapppurchaseid.get(i);
            atdc.alltestdetails = alltestdetails.get(i);
            tabsData.allTests.add(atdc);
        }
        tabsData.code_of_mytests = code_of_mytests;
        tabsData.myTests.clear();
        for (int i = 0; i < allid.size(); i++) {
            MyTestDataClass mtdc = new MyTestDataClass();
            mtdc.allid = allid.get(i);
            mtdc.alluserid = alluserid.get(i);
            mtdc.alltestidmytest = alltestidmytest.get(i);
            mtdc.allquestions = allquestions.get(i);
            mtdc.alltitle = alltitle.get(i);
            mtdc.alltestdetails_mytest = alltestdetails_mytest.get(i);
            tabsData.myTests.add(mtdc);
        }
        tabsData.code_of_results = code_of_results;
        tabsData.testResults.clear();
        for (int i = 0; i < alltestid_results.size(); i++) {
            TestResultsDataClass trdc = new TestResultsDataClass();
            trdc.alltestid_results = alltestid_results.get(i);
            trdc.alltitle_results = alltitle_results.get(i);
            trdc.alluser_id_results = alluser_id_results.get(i);
            trdc.allcorrect_results = allcorrect_results.get(i);
            trdc.allwrong_results = allwrong_results.get(i);
            trdc.allsolvingtime_results = allsolvingtime_results.get(i);
            trdc.allresultsidresults = allresultsidresults.get(i);
            trdc.alltestdetails_results = alltestdetails_results.get(i);
            tabsData.testResults.add(trdc);
        }
    }

    /**
     * Borderless spinner dialog: one ImageView that rotates while the dialog is shown.
     */
    public class TransparentProgressDialog extends Dialog {

        private ImageView iv;

        public TransparentProgressDialog(Context context, int resourceIdOfImage) {
            // The dialog is attached to the outer activity, while the layout and image below are
            // built from the context argument.
            super(PaidTestActivity.this, R.style.TransparentProgressDialog);
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            // Centred horizontally; the vertical position is left to the window's default.
            wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            // Back presses and outside taps cannot close it, so only dismiss, called in setTabs,
            // removes it.
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, params);
            addContentView(layout, params);
        }

        @Override
        public void show() {
            super.show();
            // One full turn about the image's centre (0.5, 0.5 of its own size), at constant
            // speed, 3000 ms per turn, repeated until the dialog goes away.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            iv.setAnimation(anim);
            iv.startAnimation(anim);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and resets the static attempted-test flag on
        // FragmentsMyTests.
        FragmentsMyTests.test_attempted = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restores the selected state to the contest result icon, undoing the highlight set by
        // image_clicked when the user returns, for example from the forum.
        ImgView_Contest_Result.setImageResource(R.drawable.icon4);
        ImgView_Preaparation.setImageResource(R.drawable.icon01);
        ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
        ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
        ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
    }
}
