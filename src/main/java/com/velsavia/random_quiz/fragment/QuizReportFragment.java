/*
 * Shows one answered question after a quiz: the question and its four options, the option the user
 * picked marked Correct or Wrong, the correct option, and the explanation. newInstance packs the
 * values into the fragment's arguments, onCreateView reads them back into fields, and
 * populateFragment fills the views. Choices are numbered 1 to 4 for A to D, and 0 means the user
 * did not answer.
 */
package com.velsavia.random_quiz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsavia.R;
import com.velsavia.utils.Utils;

public class QuizReportFragment extends Fragment {
    Context context;
    View view;
    TextView tvChoiceAtext, tvChoiceBtext, tvChoiceCtext, tvChoiceDtext;
    int userChoice;
    int correctOption;
    String question;
    String optionA;
    String optionB;
    String optionC;
    String optionD;
    String solution;

    /**
     * Stores the values under fixed keys that onCreateView reads back. Bundle(1) is only a
     * capacity hint, and the bundle grows to hold all eight entries.
     */
    public static final QuizReportFragment newInstance(int userChoice, String question, String choiceA,
                                                       String choiceB, String choiceC, String choiceD,
                                                       int correctOption, String solution) {
        QuizReportFragment fragment = new QuizReportFragment();
        Bundle args = new Bundle(1);
        args.putInt("userChoice", userChoice);
        args.putString("question", question);
        args.putString("choiceA", choiceA);
        args.putString("choiceB", choiceB);
        args.putString("choiceC", choiceC);
        args.putString("choiceD", choiceD);
        // The key is "corrOption", and onCreateView must read the same string.
        args.putInt("corrOption", correctOption);
        args.putString("solution", solution);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_quiz_report, container, false);
        context = getActivity();

        // getArguments() is only filled when the fragment came from newInstance; a missing int
        // reads as 0, which populateFragment treats as no attempt.
        userChoice = getArguments().getInt("userChoice");
        question = getArguments().getString("question");
        optionA = getArguments().getString("choiceA");
        optionB = getArguments().getString("choiceB");
        optionC = getArguments().getString("choiceC");
        optionD = getArguments().getString("choiceD");
        correctOption = getArguments().getInt("corrOption");
        solution = getArguments().getString("solution");
        populateFragment();

        return view;
    }

    private void populateFragment() {
        TextView question_text = (TextView) view.findViewById(R.id.question_text);
        TextView explanation_text = (TextView) view.findViewById(R.id.explanation_text);

        tvChoiceAtext = (TextView) view.findViewById(R.id.choiceAText);
        tvChoiceBtext = (TextView) view.findViewById(R.id.choiceBText);
        tvChoiceCtext = (TextView) view.findViewById(R.id.choiceCText);
        tvChoiceDtext = (TextView) view.findViewById(R.id.choiceDText);

        // This local TextView shadows the int field of the same name, which is why the comparisons
        // below use this.correctOption.
        TextView correctOption = (TextView) view.findViewById(R.id.correctOption);
        TextView correctOptionText = (TextView) view.findViewById(R.id.correctOptionText);

        TextView userOption = (TextView) view.findViewById(R.id.mecorrectOption);
        TextView userOptionText = (TextView) view.findViewById(R.id.mecorrectOptionText);

        TextView answerStatus = (TextView) view.findViewById(R.id.answerStatus);

        // Light backgrounds need dark text
        if (Utils.backgroundImageId == 0 || Utils.backgroundImageId == 2 || Utils.backgroundImageId == 3
                || Utils.backgroundImageId == 5 || Utils.backgroundImageId == 6 || Utils.backgroundImageId == 7) {
            // Background ids 0, 2, 3, 5, 6 and 7 switch the question, options, explanation and
            // both answer texts to black. The option labels and answerStatus keep their layout
            // colours.
            question_text.setTextColor(getResources().getColor(R.color.black));
            explanation_text.setTextColor(getResources().getColor(R.color.black));
            tvChoiceBtext.setTextColor(getResources().getColor(R.color.black));
            tvChoiceAtext.setTextColor(getResources().getColor(R.color.black));
            tvChoiceCtext.setTextColor(getResources().getColor(R.color.black));
            tvChoiceDtext.setTextColor(getResources().getColor(R.color.black));

            correctOptionText.setTextColor(getResources().getColor(R.color.black));
            userOptionText.setTextColor(getResources().getColor(R.color.black));
        }
        // Html.fromHtml renders markup in the question and option strings, so tags appear as
        // formatting rather than as text.
        question_text.setText(Html.fromHtml(question));
        tvChoiceCtext.setText(Html.fromHtml(optionC));
        tvChoiceBtext.setText(Html.fromHtml(optionB));
        tvChoiceAtext.setText(Html.fromHtml(optionA));
        tvChoiceDtext.setText(Html.fromHtml(optionD));

        // Choices 1 to 4 map to A to D. For example, userChoice 3 with correctOption 3 shows
        // "(C)", option C's text and "(Correct)" in correctSelectColor.
        if (userChoice == this.correctOption) {
            if (userChoice == 1) {
                userOption.setText("(A)");
                userOptionText.setText(Html.fromHtml(optionA));
                answerStatus.setText("(Correct)");
                answerStatus.setTextColor(getResources().getColor(R.color.correctSelectColor));
            } else if (userChoice == 2) {
                userOption.setText("(B)");
                userOptionText.setText(Html.fromHtml(optionB));
                answerStatus.setText("(Correct)");
                answerStatus.setTextColor(getResources().getColor(R.color.correctSelectColor));
            } else if (userChoice == 3) {
                userOption.setText("(C)");
                userOptionText.setText(Html.fromHtml(optionC));
                answerStatus.setText("(Correct)");
                answerStatus.setTextColor(getResources().getColor(R.color.correctSelectColor));
            } else if (userChoice == 4) {
                userOption.setText("(D)");
                userOptionText.setText(Html.fromHtml(optionD));
                answerStatus.setText("(Correct)");
                answerStatus.setTextColor(getResources().getColor(R.color.correctSelectColor));
            }
        } else if (userChoice == 0) {
            // A choice of 0 hides the letter label and the status, and the line names
            // Utils.compName as the one who attempted.
            userOption.setVisibility(View.GONE);
            userOptionText.setText("You Failed to Attempt, " + Utils.compName + " attempted");
            answerStatus.setVisibility(View.GONE);
            answerStatus.setTextColor(getResources().getColor(R.color.green));

        } else if (userChoice == 1) {
            // Any other choice from 1 to 4 differs from the correct option and is marked Wrong.
            // For example, userChoice 2 with correctOption 4 shows "(B)" and "(Wrong)". A value
            // outside 0 to 4 sets neither line.
            userOption.setText("(A)");
            userOptionText.setText(Html.fromHtml(optionA));
            answerStatus.setText("(Wrong)");
            answerStatus.setTextColor(getResources().getColor(R.color.wrongSelectColor));
        } else if (userChoice == 2) {
            userOption.setText("(B)");
            userOptionText.setText(Html.fromHtml(optionB));
            answerStatus.setText("(Wrong)");
            answerStatus.setTextColor(getResources().getColor(R.color.wrongSelectColor));
        } else if (userChoice == 3) {
            userOption.setText("(C)");
            userOptionText.setText(Html.fromHtml(optionC));
            answerStatus.setText("(Wrong)");
            answerStatus.setTextColor(getResources().getColor(R.color.wrongSelectColor));
        } else if (userChoice == 4) {
            userOption.setText("(D)");
            userOptionText.setText(Html.fromHtml(optionD));
            answerStatus.setText("(Wrong)");
            answerStatus.setTextColor(getResources().getColor(R.color.wrongSelectColor));
        }

        // The correct option is shown whatever the user chose; a value outside 1 to 4 leaves both
        // views as laid out.
        if (this.correctOption == 1) {
            correctOption.setText("(A)");
            correctOptionText.setText(Html.fromHtml(optionA));
        } else if (this.correctOption == 2) {
            correctOption.setText("(B)");
            correctOptionText.setText(Html.fromHtml(optionB));
        } else if (this.correctOption == 3) {
            correctOption.setText("(C)");
            correctOptionText.setText(Html.fromHtml(optionC));
        } else if (this.correctOption == 4) {
            correctOption.setText("(D)");
            correctOptionText.setText(Html.fromHtml(optionD));
        }
        // solution must be non-null because length() is called on it; an empty string shows the
        // fallback text.
        if (solution.length() == 0) {
            explanation_text.setText("No Explanation Available");
        } else {
            explanation_text.setText(Html.fromHtml(solution));
        }
    }
}
