/*
 * Shows one multiple-choice question of the daily test and grades the first tap on one of its four
 * choices. newInstance packs the question into the fragment's argument Bundle, onCreateView
 * unpacks it and populateFragment fills and wires the four choice views, and onClick grades the
 * tap. Grading writes to static views owned by TakeTestActivity (iv_explain, answerStatus) and to
 * the static solution field, so every instance shares that state and the last tap wins. The view
 * must exist before onClick runs, since the choice fields are set only in populateFragment.
 */
package com.velsavia.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsavia.R;
import com.velsavia.activity.TakeTestActivity;
import com.velsavia.utils.Utils;

public class TodayQuestionFragment extends Fragment implements View.OnClickListener{
    View view;
    Context context;
    /**
     * correctOption is 1 to 4 for choices A to D; any other value means no choice is highlighted
     * and every tap is graded wrong.
     */
    int qNo, correctOption;
    String question, optionA, optionB, optionC, optionD;
    /**
     * Static, so every instance shares it; it holds the solution of the question last answered,
     * the one on screen, for QuesExplainActivity.
     */
    public static String solution;
    /**
     * Assigned in populateFragment and read in onClick to disable and recolour choices.
     */
    TextView tvChoiceAtext, tvChoiceBtext, tvChoiceCtext, tvChoiceDtext;

    SharedPreferences preferences;
    /**
     * Kept as a field but only used in populateFragment, which commits right after editing.
     */
    SharedPreferences.Editor editor;

    /**
     * Builds the fragment with all question data in its arguments so the data outlives fragment
     * recreation; the keys here must match those read in onCreateView and onClick.
     */
    public static final TodayQuestionFragment newInstance(int qno, String questionText, String a, String b, String c, String d, int correctOption, String solution)
    {
        TodayQuestionFragment f = new TodayQuestionFragment();
        Bundle bdl = new Bundle(1);
        bdl.putInt("QnO", qno);
        bdl.putString("question",questionText);
        bdl.putString("choiceA",a);
        bdl.putString("choiceB",b);
        bdl.putString("choiceC",c);
        bdl.putString("choiceD",d);
        bdl.putInt("corrOption",correctOption);
        bdl.putString("solution",solution);
        f.setArguments(bdl);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_today_question, container, false);
        context = getActivity();

        // The solution is not read here; onClick reads it from the arguments at tap time.
        qNo = getArguments().getInt("QnO");
        question = getArguments().getString("question");
        optionA = getArguments().getString("choiceA");
        optionB = getArguments().getString("choiceB");
        optionC = getArguments().getString("choiceC");
        optionD = getArguments().getString("choiceD");
        correctOption = getArguments().getInt("corrOption");

        // Needs context, so it comes after getActivity(); populateFragment then relies on
        // preferences being set.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        populateFragment();
        return view;
    }

    /**
     * Runs once per view creation, writes the completion flag if needed, and renders the question
     * and choices.
     */
    private void populateFragment() {
        // Reaching the last question marks today's test as done
        if(qNo == TakeTestActivity.noOfQuestion) {
            // The flag is written when the last question's view is built, before any answer is
            // given; commit() writes synchronously.
            editor = preferences.edit();
            editor.putString(Utils.testDate,"done");
            editor.commit();
        }

        TextView tv = view.findViewById(R.id.question_text);
        // For these background ids the question text is switched to black; for any other id it
        // keeps the layout's colour.
        if(Utils.backgroundImageId == 0 || Utils.backgroundImageId ==2 || Utils.backgroundImageId ==3 || Utils.backgroundImageId ==5
                || Utils.backgroundImageId ==6 ||Utils.backgroundImageId ==7){
            tv.setTextColor(getResources().getColor(R.color.black));
        }
        // Html.fromHtml renders any markup in the stored question text; the choices below are
        // handled the same way.
        tv.setText(Html.fromHtml(question));

        //Choice A
        tvChoiceAtext = view.findViewById(R.id.choiceAText);
        tvChoiceAtext.setText(Html.fromHtml(optionA));
        //Choice B
        tvChoiceBtext = view.findViewById(R.id.choiceBText);
        tvChoiceBtext.setText(Html.fromHtml(optionB));
        //Choice C
        tvChoiceCtext = view.findViewById(R.id.choiceCText);
        tvChoiceCtext.setText(Html.fromHtml(optionC));
        //Choice D
        tvChoiceDtext = view.findViewById(R.id.choiceDText);
        tvChoiceDtext.setText(Html.fromHtml(optionD));

        // All four choices share this fragment as their listener, and onClick tells them apart by
        // view id.
        tvChoiceAtext.setOnClickListener(this);
        tvChoiceBtext.setOnClickListener(this);
        tvChoiceCtext.setOnClickListener(this);
        tvChoiceDtext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Log.e("selct","selct");
        // Published to the shared static field at tap time, so it holds the solution of whichever
        // question was answered most recently.
        solution = getArguments().getString("solution");
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        // Only the four choice ids are handled; a view with any other id skips the switch but
        // still gets the final highlight below.
        switch (v.getId()) {
            case R.id.choiceAText:
                Log.e("selct","A");
                TakeTestActivity.iv_explain.setVisibility(View.VISIBLE);
                TakeTestActivity.answerStatus.setVisibility(View.VISIBLE);
                tvChoiceAtext.setAnimation(anim);
                tvChoiceBtext.setClickable(false);
                tvChoiceCtext.setClickable(false);
                tvChoiceDtext.setClickable(false);
                // Example: correctOption 1 and a tap on A paints A green and reports correct; any
                // other value paints A with the wrong colour.
                if(correctOption==1) {
                    tvChoiceAtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
                    TakeTestActivity.answerStatus.setText("Your Answer is Correct");
                    TakeTestActivity.answerStatus.setTextColor(getResources().getColor(R.color.green));
                }else{
                    tvChoiceAtext.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
                    TakeTestActivity.answerStatus.setText("Your Answer is Wrong");
                    TakeTestActivity.answerStatus.setTextColor(getResources().getColor(R.color.wrongAnswer));
                }

                break;
            case R.id.choiceBText:
                Log.e("selct","B");
                TakeTestActivity.iv_explain.setVisibility(View.VISIBLE);
                TakeTestActivity.answerStatus.setVisibility(View.VISIBLE);
                tvChoiceBtext.setAnimation(anim);
                tvChoiceAtext.setClickable(false);
                tvChoiceCtext.setClickable(false);
                tvChoiceDtext.setClickable(false);
                if(correctOption==2) {
                    tvChoiceBtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
                    TakeTestActivity.answerStatus.setText("Your Answer is Correct");
                    TakeTestActivity.answerStatus.setTextColor(getResources().getColor(R.color.green));
                }else{
                    tvChoiceBtext.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
                    TakeTestActivity.answerStatus.setText("Your Answer is Wrong");
                    TakeTestActivity.answerStatus.setTextColor(getResources().getColor(R.color.wrongAnswer));
                }

                break;
            case R.id.choiceCText:
                TakeTestActivity.iv_explain.setVisibility(View.VISIBLE);
                TakeTestActivity.answerStatus.setVisibility(View.VISIBLE);
                tvChoiceCtext.setAnimation(anim);
                tvChoiceBtext.setClickable(false);
                tvChoiceAtext.setClickable(false);
                tvChoiceDtext.setClickable(false);
                if(correctOption==3) {
                    tvChoiceCtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
                    TakeTestActivity.answerStatus.setText("Your Answer is Correct");
                    TakeTestActivity.answerStatus.setTextColor(getResources().getColor(R.color.green));
                }else{
                    tvChoiceCtext.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
                    TakeTestActivity.answerStatus.setText("Your Answer is Wrong");
                    TakeTestActivity.answerStatus.setTextColor(getResources().getColor(R.color.wrongAnswer));
                }
                break;
            case R.id.choiceDText:
                TakeTestActivity.iv_explain.setVisibility(View.VISIBLE);
                TakeTestActivity.answerStatus.setVisibility(View.VISIBLE);
                tvChoiceDtext.setAnimation(anim);
                tvChoiceBtext.setClickable(false);
                tvChoiceCtext.setClickable(false);
                tvChoiceAtext.setClickable(false);
                if(correctOption==4) {
                    tvChoiceDtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
                    TakeTestActivity.answerStatus.setText("Your Answer is Correct");
                    TakeTestActivity.answerStatus.setTextColor(getResources().getColor(R.color.green));
                }else{
                    tvChoiceDtext.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
                    TakeTestActivity.answerStatus.setText("Your Answer is Wrong");
                    TakeTestActivity.answerStatus.setTextColor(getResources().getColor(R.color.wrongAnswer));
                }
                break;
        }
        // Always highlight the correct choice after a selection
        if(correctOption==1) {
            tvChoiceAtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
        }else if(correctOption==2) {
            tvChoiceBtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
        }else if(correctOption==3) {
            tvChoiceCtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
        }else if(correctOption==4) {
            tvChoiceDtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
        }
    }
}
