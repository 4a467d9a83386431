/*
 * Reads a test id, index and date from the launching intent and posts the id to fetch that test's
 * questions. It builds one fragment per question for a ViewPager and keeps a "current/total"
 * counter. When the last page is reached, it marks the test done both in default preferences and
 * in the matching TodayTest.homeScreenData entry. Interstitials may appear on certain page numbers
 * and on the first back press, and a banner loads unless a purchase flag is set. Static views and
 * the static question count are shared with other classes and always refer to the most recently
 * created instance.
 */
package com.velsavia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.adapter.TodayQuestionPagerAdapter;
import com.velsavia.fragment.TodayQuestionFragment;
import com.velsavia.fragment.TodayTest;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyBannerAd;
import com.velsavia.utils.advertising.MyInterstitialActivity;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeTestActivity extends MyInterstitialActivity implements View.OnClickListener {

    RelativeLayout rlTakeTest;
    Context context;
    ImageView backButton;
    /**
     * Static so other classes can update the counter without a reference to the activity.
     */
    public static TextView tvQNo;
    ViewPager pager;
    TextView tvTestDate;
    TodayQuestionPagerAdapter adapter;
    TextView serverDataFound;
    ProgressBar progressBar;
    /**
     * Set when the questions arrive; until then it is 0 from class loading, or the count from an
     * earlier instance.
     */
    public static int noOfQuestion;
    ImageView iv_left, iv_right;
    /**
     * Static so the question fragments can show or hide these; the pager hides both on every
     * scroll.
     */
    public static ImageView iv_explain;
    public static TextView answerStatus, tvQNoText;

    /**
     * Filled in server order by the response listener and handed to the adapter.
     */
    public ArrayList<TodayQuestionFragment> fragments = new ArrayList<TodayQuestionFragment>();

    int testId;
    String date;
    public int pagerPosition;

    /**
     * Position of this test in TodayTest.homeScreenData.data_list, used to mark it solved.
     */
    int index = 0;

    /**
     * Controls the first-back-press ad: once true, back finishes at once. Page changes reset it to
     * whether an ad actually showed.
     */
    boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_take_test);

        rlTakeTest = (RelativeLayout) findViewById(R.id.rl_takeTest);
        // The background image is picked from Utils.bgImages by the shared
        // Utils.backgroundImageId.
        rlTakeTest.setBackgroundResource(Utils.bgImages[Utils.backgroundImageId]);

        // getExtras must not be null; absent int keys read as 0 and an absent date reads as null.
        index = getIntent().getExtras().getInt("index");
        testId = getIntent().getExtras().getInt("test_id");
        date = getIntent().getExtras().getString("test_date");
        serverDataFound = (TextView) findViewById(R.id.server_status);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this)
                .colors(getResources().getIntArray(R.array.progressBarColor))
                .build());

        context = this;
        // init must run first, because the response listener uses pager, tvQNo and the other views
        // it binds.
        init();
        getTestQuestion();
        // The first press tries an interstitial and stays if one shows; a later press, or a first
        // press with no ad loaded, finishes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!adShown) {
                    boolean adIsShown = showAdIfLoaded();
                    adShown = true;
                    if (adIsShown)
                        return;
                }
                finish();
            }
        });

        // The banner loads only when "info" in the in_app_purchase_info preferences is 0, which
        // includes when the key is absent.
        if (getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE).getInt("info", 0) == 0) {
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adView);
            MyBannerAd adBanner = new MyBannerAd(this, adLayout);
            adBanner.loadBannerAd();
        }


    }


    @Override
    public void onBackPressed() {
        // Same ad-then-finish rule as the on-screen back button.
        if (!adShown) {
            boolean adIsShown = showAdIfLoaded();
            adShown = true;
            if (adIsShown)
                return;
        }
        finish();
    }

    private void init() {
        backButton = (ImageView) findViewById(R.id.backButton);
        tvQNo = (TextView) findViewById(R.id.qno);
        tvTestDate = (TextView) findViewById(R.id.testDate);
        tvTestDate.setText(date);

        pager = (ViewPager) findViewById(R.id.viewPager);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

                // Pages are 0-based and the counter is 1-based; for example, page index 2 of 10
                // shows "3/10".
                int selectedQuesNo = pager.getCurrentItem() + 1;
                tvQNo.setText(selectedQuesNo + "/" + noOfQuestion);

                // Arriving on the last page marks the test done under "test_" plus its
                // orignalDate. Errors such as a bad index are printed and ignored.
                if (pager.getCurrentItem() == (fragments.size() - 1)) {
                    try {


                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putString("test_" + TodayTest.homeScreenData.data_list.get(index).orignalDate, "done");
                        editor.commit();
                        TodayTest.homeScreenData.data_list.get(index).testSolved = true;


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Ads are tried on question 4, and above 10 on multiples of 5 that are not
                // multiples of 10: 15, 25, 35 and so on. 20 fails the %10 test, and 5 fails the
                // >10 test.
                if (selectedQuesNo == 4 || (selectedQuesNo > 10 && selectedQuesNo % 5 == 0 && selectedQuesNo % 10 != 0)) {

                    // A failed attempt sets adShown to false, which lets the next back press try
                    // an ad again.
                    adShown = showAdIfLoaded();

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Any drag or programmatic page scroll hides the explanation icon and answer
                // status.
                TakeTestActivity.iv_explain.setVisibility(View.GONE);
                TakeTestActivity.answerStatus.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        iv_left = (ImageView) findViewById(R.id.backImage);
        iv_right = (ImageView) findViewById(R.id.forwardImage);
        iv_explain = (ImageView) findViewById(R.id.quesExplainImage);
        answerStatus = (TextView) findViewById(R.id.answer_status);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_explain.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both animations are loaded on every click, whichever view was clicked.
        Animation animationRightRotate = AnimationUtils.loadAnimation(context, R.anim.right_rotate_image);
        animationRightRotate.setRepeatCount(0);
        Animation animationLeftRotate = AnimationUtils.loadAnimation(context, R.anim.left_rotate_image);
        animationLeftRotate.setRepeatCount(0);
        switch (view.getId()) {
            case R.id.forwardImage:
                // adapter is null until the questions arrive, so forward does nothing before
                // loading finishes.
                if (adapter != null && pager != null) {
                    int currentItem = pager.getCurrentItem();
                    Log.e("adpter_count", "" + adapter.getCount());
                    // On the last page, forward does not move. It shows a toast and marks the test
                    // done the same way the page listener does.
                    if (currentItem == adapter.getCount() - 1) {
                        Toast.makeText(TakeTestActivity.this, "You have attempted all questions", Toast.LENGTH_SHORT).show();
                        try {


                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            editor.putString("test_" + TodayTest.homeScreenData.data_list.get(index).orignalDate, "done");
                            editor.commit();
                            TodayTest.homeScreenData.data_list.get(index).testSolved = true;


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        iv_right.startAnimation(animationRightRotate);
                        pager.setCurrentItem(currentItem + 1, true);
                    }
                }
                break;
            case R.id.backImage:
                int currentItem = pager.getCurrentItem();
                // On the first page, back only shows a toast.
                if (currentItem == 0) {
                    Toast.makeText(TakeTestActivity.this, "No Previous Question Available", Toast.LENGTH_SHORT).show();
                } else {
                    iv_left.startAnimation(animationLeftRotate);
                    pager.setCurrentItem(currentItem - 1, true);
                }
                break;
            case R.id.quesExplainImage:
                // Opens the explanation screen with no extras.
                Intent intent = new Intent(context, QuesExplainActivity.class);
                startActivity(intent);
                break;

        }


    }

    /**
     * Posts test_id as a form field and expects JSON with a "result" array. Each element needs
     * QuestionText, Option1 to Option4, CorrectOption and Solution, or the whole parse falls to
     * the catch.
     */
    public void getTestQuestion() {
        StringRequest questionsRequest = new StringRequest(Request.Method.POST, Utils.url + "get_test_questions.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("js", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray questions = obj.getJSONArray("result");
                            int questionNo = 0;
                            if (questions.length() > 0) {
                                // Set before the loop, so the counter shows the full count.
                                noOfQuestion = questions.length();
                                Log.e("noQuest", "" + noOfQuestion);
                                serverDataFound.setVisibility(View.INVISIBLE);
                                for (int i = 0; i < questions.length(); i++) {
                                    // Hidden inside the loop, so it is hidden again on every
                                    // iteration.
                                    progressBar.setVisibility(View.INVISIBLE);

                                    JSONObject q = questions.getJSONObject(i);
                                    // Html.fromHtml turns markup into plain text; the solution
                                    // below is handled the same way.
                                    String questionText = Html.fromHtml(q.getString("QuestionText")).toString();
                                    String option1 = q.getString("Option1");
                                    String option2 = q.getString("Option2");
                                    String option3 = q.getString("Option3");
                                    String option4 = q.getString("Option4");
                                    int correctOption = q.getInt("CorrectOption");
                                    String explainSolution = Html.fromHtml(q.getString("Solution")).toString();
                                    // Question numbers passed to fragments are 1-based.
                                    questionNo = i + 1;
                                    fragments.add(TodayQuestionFragment.newInstance(questionNo, questionText, option1, option2, option3, option4, correctOption, explainSolution));
                                }
                            } else {
                                // With an empty array, the status text shows, and the pager still
                                // gets an adapter over an empty list.
                                noOfQuestion = 0;
                                serverDataFound.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            // Always starts at 1, so an empty test shows "1/0".
                            tvQNo.setText("1/" + noOfQuestion);
                            // Created only after the list is complete; the forward button checks
                            // for this adapter.
                            adapter = new TodayQuestionPagerAdapter(getSupportFragmentManager(), fragments);
                            pager.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            serverDataFound.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        serverDataFound.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(context, "Server Error", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // testId comes from the intent extra and defaults to 0 when absent.
                params.put("test_id", "" + testId);
                return params;
            }
        };

        /**
         * Add the request to the RequestQueue.
         */

        questionsRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call creates a new queue and passes it through Utils.stopWhenFinished before adding
        // the request, which has a 20-second timeout and no retries.
        RequestQueue requestQueue = Utils.stopWhenFinished(Volley.newRequestQueue(context));
        requestQueue.add(questionsRequest);
    }
}
