/*
 * Result screen comparing the user's score with that of a computer opponent, read from shared
 * static state in Utils and TakeQuizActivity.noOfQuestion. The opponent's score is a random value
 * below Utils.computerAttempts when that exceeds 1, and computerAttempts itself otherwise.
 * clickButton routes taps by view id: play again after a 10-second waiting dialog, close the
 * screen, or open QuizReport. onDestroy dismisses the waiting dialog so it does not outlive the
 * screen.
 */
package com.velsavia.random_quiz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velsavia.R;
import com.velsavia.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class QuizResult extends AppCompatActivity {
    ImageView backButton;
    TextView username, oppName, tv_userCorrect, tv_userPercentage, tv_oppCorrect, tv_oppPercentage, tv_quiz_status, tv_oppScoreText, tv_oppIncorrect;
    ImageView oppImage, userImage;
    int compCorrectOption;
    Context context;
    /** The waiting dialog of play again, closed when this screen is destroyed. */
    AlertDialog waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);
        RelativeLayout myLayout = findViewById(R.id.rl_result);

        myLayout.setBackgroundResource(Utils.bgImages[Utils.backgroundImageId]);
        context = this;
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(QuizResult.this, android.R.anim.fade_in));
                finish();
            }
        });
        username = (TextView) findViewById(R.id.user_name);
        oppName = (TextView) findViewById(R.id.opp_name);
        userImage = (ImageView) findViewById(R.id.user_image);
        oppImage = (ImageView) findViewById(R.id.opp_image);
        tv_quiz_status = (TextView) findViewById(R.id.quiz_status);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userImageLink = prefs.getString("pref_user_Link", "");
        String userName = prefs.getString("pref_user_Name", "You");
        if (Utils.compImage.length() > 0) {
            Picasso.with(context).load(Utils.compImage).placeholder(R.drawable.empty_profile_pic)
                    .error(R.drawable.empty_profile_pic).into(oppImage);
        }

        if (userImageLink.length() > 0) {
            Picasso.with(context).load(userImageLink).placeholder(R.drawable.empty_profile_pic)
                    .error(R.drawable.empty_profile_pic).into(userImage);
        } else {
            userImage.setImageResource(R.drawable.empty_profile_pic);
        }
        username.setText(userName);
        oppName.setText(Utils.compName);
        tv_userCorrect = (TextView) findViewById(R.id.user_correct);
        tv_userPercentage = (TextView) findViewById(R.id.user_percentage);
        tv_oppCorrect = (TextView) findViewById(R.id.opp_correct);
        tv_oppPercentage = (TextView) findViewById(R.id.opp_percentage);
        tv_userCorrect.setText(Utils.userCorrectOption + "/" + TakeQuizActivity.noOfQuestion);
        // Float division, so 7 correct out of 10 shows "70.0%" and 1 out of 3 shows "33.333332%".
        Float userPerce = (((Utils.userCorrectOption * 100.00f) / TakeQuizActivity.noOfQuestion));

        Log.e("perce", "" + userPerce);
        // With 0 questions, 0 divided by 0 gives NaN in float arithmetic, which is caught here by
        // its string form and shown as 0%.
        if (String.valueOf(userPerce).equals("NaN")) {
            tv_userPercentage.setText("0%");
        } else {
            tv_userPercentage.setText(userPerce + "%");
        }
        if (Utils.computerAttempts > 1) {
            // nextInt needs a positive bound, which holds in this branch; with 8 attempts the
            // opponent scores between 0 and 7.
            compCorrectOption = generateRandomNumber();
            tv_oppCorrect.setText(compCorrectOption + "/" + TakeQuizActivity.noOfQuestion);
            Float compPerce = (((compCorrectOption * 100.00f) / TakeQuizActivity.noOfQuestion));
            tv_oppPercentage.setText(compPerce + "%");

        } else {
            // For 0 or 1 attempts, the count itself is the opponent's score and is shown without
            // the "/total" suffix; 1 attempt over 10 questions gives "1" and "10.0%".
            tv_oppCorrect.setText(Utils.computerAttempts + "");
            compCorrectOption = Utils.computerAttempts;
            Float compPerce = ((Utils.computerAttempts * 100.00f) / TakeQuizActivity.noOfQuestion);

            Log.e("perce", compPerce + "");
            if (String.valueOf(compPerce).equals("NaN")) {
                tv_oppPercentage.setText("0%");
            } else {
                tv_oppPercentage.setText((compPerce) + "%");
            }

        }
        // On a tie, neither branch runs and the status keeps whatever text the layout gave it.
        if (Utils.userCorrectOption > compCorrectOption) {
            tv_quiz_status.setText("You Won!");

        } else if (Utils.userCorrectOption != compCorrectOption) {
            tv_quiz_status.setText("You lose!");
        }
    }

    private int generateRandomNumber() {
        Random rand = new Random();
        int randomNum = rand.nextInt(Utils.computerAttempts);
        return randomNum;
    }

    public void clickButton(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        switch (v.getId()) {
            case R.id.play_again: {
                // The dialog is not cancelable, so the user waits the full 10 seconds before the
                // next quiz starts.
                showWaiting(QuizResult.this, "Waiting for " + Utils.compName + " to respond", false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The user's name and image are read again from preferences, with the same
                        // defaults as in onCreate, and the opponent stays the same.
                        Intent intent = new Intent(context, TakeQuizActivity.class);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuizResult.this);
                        String userImageLink = prefs.getString("pref_user_Link", "");
                        String userName = prefs.getString("pref_user_Name", "You");
                        intent.putExtra("user_image", userImageLink);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("oppo_name", Utils.compName);
                        intent.putExtra("oppo_image", Utils.compImage);

                        startActivity(intent);
                        // Finishing removes this result screen, so back from the new quiz does not
                        // return here.
                        finish();
                    }
                }, 10000);

                break;
            }
            case R.id.finish: {
                finish();
                break;
            }
            case R.id.report: {
                startActivity(new Intent(context, QuizReport.class));
                break;
            }
        }
    }

    void showWaiting(Context context, String msg, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // inflate the layout
        View dialogView = View.inflate(this, R.layout.dialog_waiting, null);
        TextView tvMsg = dialogView.findViewById(R.id.textView);
        tvMsg.setText(msg);
        builder.setView(dialogView);
        builder.setCancelable(cancelable);
        // builder.show() both creates and shows the dialog; keeping the reference lets onDestroy
        // dismiss it.
        waiting = builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where play again was never tapped.
        if (waiting != null) waiting.dismiss();
    }
}
