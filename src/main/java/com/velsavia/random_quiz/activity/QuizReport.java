/*
 * Review screen shown after a quiz. It builds one QuizReportFragment per question from the shared
 * Utils.quizQuestionArray, paired with the user's choice at the same index in Utils.userSelection,
 * and pages through them in a ViewPager with arrow buttons. onCreate wires the back button, then
 * calls init before getTestQuestion, because the latter needs the pager and counter view that init
 * looks up, and finally loads a banner. Leaving the screen, by the on-screen button or the system
 * back key, tries one interstitial first, and if one shows, the screen stays open until back is
 * pressed again.
 */
package com.velsavia.random_quiz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.velsavia.R;
import com.velsavia.random_quiz.adapter.QuizReportPagerAdapter;
import com.velsavia.random_quiz.fragment.QuizReportFragment;
import com.velsavia.random_quiz.model.UserAnswerSelection;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyBannerAd;
import com.velsavia.utils.advertising.MyInterstitialActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizReport extends MyInterstitialActivity implements View.OnClickListener {
    ImageView backButton, iv_left, iv_right;
    public ViewPager pager;
    public int pagerPosition;
    public ArrayList<QuizReportFragment> fragments = new ArrayList<QuizReportFragment>();
    Context context;
    QuizReportPagerAdapter adapter;
    TextView tvQNo, serverDataFound;
    /**
     * noOfQuestion stays 0 until getTestQuestion reads a non-empty question array.
     */
    int noOfQuestion = 0, testId;
    /** if the ad is shown */
    boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_report);
        RelativeLayout myLayout = findViewById(R.id.rl_report);

        myLayout.setBackgroundResource(Utils.bgImages[Utils.backgroundImageId]);
        serverDataFound = findViewById(R.id.server_status);
        context = this;
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(QuizReport.this, android.R.anim.fade_in));

                // Show Interstitial Ad
                if (!adShown) {
                    // adShown is set whether or not an ad was available. If an ad shows, this tap
                    // only shows the ad and the next tap finishes; if none was loaded, the screen
                    // finishes now.
                    boolean isAdShown = showAdIfLoaded();
                    adShown = true;
                    if (isAdShown) {
                        return;
                    }
                }

                // finish the activity
                finish();
            }
        });

        // The order matters: getTestQuestion writes to tvQNo and pager, which stay null until init
        // runs.
        init();
        getTestQuestion();

        /** Create Banner Ad Object */
        RelativeLayout adView = findViewById(R.id.adView);
        MyBannerAd myBannerAd = new MyBannerAd(this, adView);

        // load banner ad
        myBannerAd.loadBannerAd();
    }

    @Override
    public void onBackPressed() {
        if (!adShown) {
            boolean isAdShown = showAdIfLoaded();
            adShown = true;
            if (isAdShown) {
                return;
            }
        }
        // finish the activity
        finish();
    }

    private void init() {

        tvQNo = (TextView) findViewById(R.id.qNo);
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the zero-based page into a one-based question number for the "n/total"
                // counter.
                int currentItemIndex = pager.getCurrentItem() + 1;
                tvQNo.setText(currentItemIndex + "/" + noOfQuestion);

                // show interstitial ad on the 4th question and on every odd multiple of 5 after 10
                if ((currentItemIndex == 4) || (currentItemIndex > 10 && (currentItemIndex % 5 == 0) && (currentItemIndex % 10 != 0))) {
                    // adShown takes the result, so an ad shown while paging means the next back
                    // press finishes at once, while a failed attempt resets it to false and back
                    // will try again.
                    adShown = showAdIfLoaded();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        iv_left = (ImageView) findViewById(R.id.backImage);
        iv_right = (ImageView) findViewById(R.id.forwardImage);

        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        Animation animYourButton = AnimationUtils.loadAnimation(context, R.anim.left_rotate_image);
        animYourButton.setRepeatCount(0);
        Animation animYourButton1 = AnimationUtils.loadAnimation(context, R.anim.right_rotate_image);
        animYourButton1.setRepeatCount(0);
        // Animation for moving
        Animation move_left_to_right_toggle = AnimationUtils.loadAnimation(context, R.anim.slide_left_to_right);
        Animation move_right_to_left_toggle = AnimationUtils.loadAnimation(context, R.anim.slide_right_to_left);
        Handler handler = new Handler();
        switch (view.getId()) {
            case R.id.backImage: {
                int currentItemPage = pager.getCurrentItem();

                // The first page has no previous page, so the user gets a toast instead of a move.
                if (currentItemPage == 0) {
                    Toast.makeText(QuizReport.this, "No Previous Question Available", Toast.LENGTH_SHORT).show();
                } else {
                    iv_left.startAnimation(animYourButton);
                    pager.setCurrentItem(currentItemPage - 1, true);
                }

                break;
            }
            case R.id.forwardImage: {
                int currentItemPage = pager.getCurrentItem();
                Log.e("adpter_count", "" + adapter.getCount());

                // The last index is count minus one; with 10 questions, the forward arrow on page
                // index 9 only shows a toast.
                if (currentItemPage == adapter.getCount() - 1) {
                    Toast.makeText(QuizReport.this, "No Question Available", Toast.LENGTH_SHORT).show();
                } else {
                    iv_right.startAnimation(animYourButton1);
                    pager.setCurrentItem(currentItemPage + 1, true);
                }

                break;
            }

        }

    }

    public void getTestQuestion() {
        try {

            JSONArray quizQuestionArray = Utils.quizQuestionArray;

            // With an empty array, noOfQuestion stays 0, the counter reads "1/0" and the adapter
            // is empty.
            if (quizQuestionArray.length() > 0) {
                noOfQuestion = quizQuestionArray.length();
                Log.e("noQuest", "" + noOfQuestion);
                serverDataFound.setVisibility(View.INVISIBLE);
                // parse the question

                for (int i = 0; i < quizQuestionArray.length(); i++) {
                    JSONObject quizQuestionObj = quizQuestionArray.getJSONObject(i);

                    // Every key is read with a throwing getter, so one malformed question jumps to
                    // the catch and skips the adapter setup below, leaving the pager empty.
                    String questionText = quizQuestionObj.getString("QuestionText");
                    String opt1 = quizQuestionObj.getString("Option1");
                    String opt2 = quizQuestionObj.getString("Option2");
                    String opt3 = quizQuestionObj.getString("Option3");
                    String opt4 = quizQuestionObj.getString("Option4");
                    int correctOption = quizQuestionObj.getInt("CorrectOption");
                    String solution = quizQuestionObj.getString("Solution");

                    Spanned htmlSolution = Html.fromHtml(solution);
                    Spanned htmlQuestion = Html.fromHtml(questionText);
                    // Expects Utils.userSelection to hold at least as many entries as there are
                    // questions; a shorter list throws at the first missing index and is caught
                    // below in the same way.
                    UserAnswerSelection userAnswerSelection = Utils.userSelection.get(i);
                    fragments.add(QuizReportFragment.newInstance(userAnswerSelection.userChoice, questionText, opt1, opt2, opt3, opt4,
                            correctOption, solution));
                }
            }

            tvQNo.setText("1/" + noOfQuestion);
            adapter = new QuizReportPagerAdapter(getSupportFragmentManager(), fragments);
            pager.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
