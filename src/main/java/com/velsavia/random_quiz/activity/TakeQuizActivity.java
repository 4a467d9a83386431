/*
 * Runs one quiz session. onCreate reads the player and opponent names and images from the intent,
 * wires the back controls and the pager, then posts one request for the quiz questions. The
 * response builds one TodayQuestionFragment per question into fragments, resets the shared scoring
 * state in Utils, and hands the list to a TodayQuestionPagerAdapter on the non-swipeable pager.
 * Page changes update the "n/total" header and trigger interstitials at set question numbers. Both
 * exit paths try an interstitial through adShown before asking for confirmation.
 */
package com.velsavia.random_quiz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.random_quiz.adapter.TodayQuestionPagerAdapter;
import com.velsavia.random_quiz.fragment.TodayQuestionFragment;
import com.velsavia.random_quiz.pager.NonSwipableViewpager;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyBannerAd;
import com.velsavia.utils.advertising.MyInterstitialActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeQuizActivity extends MyInterstitialActivity {
    public static int quizId;
    /**
     * Set to this instance in onCreate; nothing here clears it.
     */
    public static TakeQuizActivity takeQuizActivity;
    public static NonSwipableViewpager pager;
    /**
     * Question count from the last successful response, used as the header's denominator; reset to
     * 0 when no questions load.
     */
    public static int noOfQuestion;
    public static TodayQuestionPagerAdapter adapter;
    /**
     * True between onResume and onPause, so it tells whether this screen is in the foreground.
     */
    public static boolean activityOpened;
    /**
     * Filled only by getQuizQuestion and never cleared, so a second call would append to the first
     * call's questions.
     */
    public ArrayList<TodayQuestionFragment> fragments = new ArrayList<>();
    TextView tvQNo;
    TextView username;
    TextView oppName;
    ImageView userImage;
    ImageView oppImage;
    ImageView backButton;
    ProgressBar progressBar;
    TextView serverDataFound;
    Context context;
    String user_image = "";
    String user_name = "";
    String oppo_image = "";
    String oppo_name = "";
    /**
     * Set once an exit path has tried an interstitial, so the next back press goes straight to the
     * dialog. A page change also writes it, to whether its own interstitial showed.
     */
    boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_test2);

        Intent intent = getIntent();
        // Missing extras leave these null; the response handler checks the image strings for null
        // before loading them.
        user_image = intent.getStringExtra("user_image");
        user_name = intent.getStringExtra("user_name");
        oppo_name = intent.getStringExtra("oppo_name");
        oppo_image = intent.getStringExtra("oppo_image");

        RelativeLayout main_content = (RelativeLayout) findViewById(R.id.rl_quiz);
        // backgroundImageId indexes the shared bgImages table, so it must lie within that array's
        // bounds.
        main_content.setBackgroundResource(Utils.bgImages[Utils.backgroundImageId]);

        context = this;
        takeQuizActivity = this;

        serverDataFound = (TextView) findViewById(R.id.server_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(TakeQuizActivity.this, android.R.anim.fade_in));

                // On the first press only, the result of showAdIfLoaded is taken as whether an
                // interstitial appeared. If one did, the press ends there and the dialog waits for
                // the next press. adShown is set either way, so an unloaded ad is not retried from
                // here.
                if (!adShown) {
                    boolean isLoaded = showAdIfLoaded();
                    adShown = true;
                    if (isLoaded) {
                        return;
                    }
                }


                AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
                alertBox.setTitle("IQ Contest");
                alertBox.setIcon(R.drawable.ic_launcher);
                alertBox.setMessage("Do you really want to leave the contest?");
                alertBox.setPositiveButton("Leave Contest",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                finish();
                            }
                        });
                alertBox.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertBox.show();
            }
        });

        // Views must be bound before the response arrives, because its callback writes to the
        // header, name, image and pager views.
        init();

        getQuizQuestion();

        // A missing preference reads as 0 (not purchased), so the banner loads unless a nonzero
        // value was stored.
        boolean isAppPurchased = getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE).getInt("info", 0) != 0;
        if (!isAppPurchased) {
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
            MyBannerAd myBannerAd = new MyBannerAd(this, adContainer);
            myBannerAd.loadBannerAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityOpened = true;
    }

    private void init() {
        tvQNo = (TextView) findViewById(R.id.qNo);

        username = (TextView) findViewById(R.id.user_name);
        oppName = (TextView) findViewById(R.id.opp_name);

        userImage = (ImageView) findViewById(R.id.user_image);
        oppImage = (ImageView) findViewById(R.id.opp_image);

        pager = (NonSwipableViewpager) findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int num) {
                // The parameter is overwritten with the 1-based position read from the pager. For
                // a 20-question quiz, index 3 gives num 4 and the header "4/20".
                num = pager.getCurrentItem() + 1;
                tvQNo.setText(num + "/" + noOfQuestion);
                // Interstitial after question 4, then at 15, 25, 35, ...
                boolean shouldShowAd = (num == 4 || num > 10 && num % 5 == 0 && num % 10 != 0);
                // && binds tighter than ||, so this means num == 4, or num > 10 and a multiple of
                // 5 but not of 10. num 20 fails the % 10 test, and num 10 fails num > 10.
                if (shouldShowAd) {
                    // adShown records whether this ad actually showed, so a failed attempt leaves
                    // the back press free to try one.
                    adShown = showAdIfLoaded();
                }
            }
        });
    }

    /**
     * Fetches the questions and builds one TodayQuestionFragment per entry. Only a "Success"
     * message with a non-empty "result" fills the pager. Other messages are logged and show the
     * no-data status, and the header, names and images are set in every case.
     */
    public void getQuizQuestion() {

        // Volley delivers both listeners on the main thread, so they update views directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "get_quiz_questions.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("js", response);
                        try {
                            JSONObject js = new JSONObject(response);
                            if (js.getString("message").equals("Success")) {
                                JSONArray array = js.getJSONArray("result");

                                // An empty result fills no fragments, and is shown as no data below.
                                if (array.length() > 0) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    Utils.quizQuestionArray = array;
                                    // A new quiz: the computer opponent may attempt, and scores and answers start afresh.
                                    Utils.attemptingQuiz = true;
                                    Utils.userCorrectOption = Utils.userTotalAttempts = Utils.computerAttempts = 0;
                                    Utils.userSelection.clear();
                                    noOfQuestion = array.length();
                                    Log.e("noQuest", noOfQuestion + "");
                                    serverDataFound.setVisibility(View.INVISIBLE);
                                    for (int i = 0; i < array.length(); i++) {
                                        // getInt and getString throw on a missing key, so one
                                        // malformed entry aborts the loop. The catch then shows no
                                        // data, while fragments added before that entry stay in
                                        // the list and no adapter is set.
                                        JSONObject object = array.getJSONObject(i);
                                        int QuestionId = object.getInt("QuestionId");
                                        String QuestionText = object.getString("QuestionText");
                                        String Option1 = object.getString("Option1");
                                        String Option2 = object.getString("Option2");
                                        String Option3 = object.getString("Option3");
                                        String Option4 = object.getString("Option4");
                                        int CorrectOption = object.getInt("CorrectOption");
                                        fragments.add(TodayQuestionFragment.newInstance(QuestionId, QuestionText, Option1, Option2,
                                                Option3, Option4, CorrectOption));
                                    }
                                }
                            } else if (js.getString("message").equals("no question available")) {
                                // These messages, and any other non-Success message, only log
                                // here; the fragments.isEmpty check below turns them into the
                                // no-data status.
                                Log.e("quiz", "no question available against quiz id");
                            } else if (js.getString("message").equals("bad request")) {
                                Log.e("quiz", "check quiz id");
                            }
                            // Without questions the spinner stops, the no-data status shows and the
                            // header reads "1/0", not a previous session's count.
                            if (fragments.isEmpty()) {
                                noOfQuestion = 0;
                                progressBar.setVisibility(View.INVISIBLE);
                                serverDataFound.setVisibility(View.VISIBLE);
                            }
                            tvQNo.setText(1 + "/" + noOfQuestion);
                            Log.e("reached", "at images");
                            // The opponent image has no fallback branch, so an empty or null URL
                            // leaves the layout's image. The user image instead falls back to
                            // empty_profile_pic.
                            if (oppo_image != null && oppo_image.length() > 0)
                                Picasso.with(context).load(oppo_image)
                                        .placeholder(R.drawable.empty_profile_pic)
                                        .error(R.drawable.empty_profile_pic).into(oppImage);
                            if (user_image != null && user_image.length() > 0)
                                Picasso.with(context).load(user_image)
                                        .placeholder(R.drawable.empty_profile_pic)
                                        .error(R.drawable.empty_profile_pic).into(userImage);
                            else userImage.setImageResource(R.drawable.empty_profile_pic);
                            username.setText(user_name);
                            oppName.setText(oppo_name);
                            // The adapter is set even when the list is empty, giving a pager with
                            // no pages beside the no-data status.
                            adapter = new TodayQuestionPagerAdapter(getSupportFragmentManager(), fragments);
                            pager.setAdapter(adapter);
                        } catch (Exception e) {
                            Log.e("caught in catch", "caught in catch");
                            e.printStackTrace();
                            // A parsing failure ends like a network error, minus the toast: the
                            // spinner is hidden and the no-data status is shown.
                            progressBar.setVisibility(View.INVISIBLE);
                            serverDataFound.setVisibility(View.VISIBLE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        serverDataFound.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Server Error", Toast.LENGTH_LONG).show();
                    }
                }
        );

        // A 20000 ms timeout, 0 retries and a backoff of 1.0 mean the request is tried once and
        // fails after 20 seconds without a response.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        postRequest.setRetryPolicy(policy);
        // Each call creates its own RequestQueue rather than sharing one, stopped once its request
        // finishes.
        RequestQueue requestQueue = Utils.stopWhenFinished(Volley.newRequestQueue(context));
        requestQueue.add(postRequest);
    }

    /**
     * Same flow as the on-screen back button. super is never called, so the system back key leaves
     * only through the dialog's Leave Contest.
     */
    @Override
    public void onBackPressed() {

        if (!adShown) {
            boolean isLoaded = showAdIfLoaded();
            adShown = true;
            if (isLoaded) {
                return;
            }
        }

        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setTitle("IQ Contest");
        alertBox.setIcon(R.drawable.ic_launcher);
        alertBox.setMessage("Do you really want to leave the contest?");
        alertBox.setPositiveButton("Leave Contest", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBox.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityOpened = false;
    }

}
