/*
 * Shows one four-choice quiz question as a page of the quiz pager in TakeQuizActivity, scores the
 * choice the user taps, and races the user against a simulated opponent. The arguments packed by
 * newInstance are read in onCreateView and drawn by populateFragment. Every choice tap goes to
 * onClick, which colors the answer, updates the shared counters in Utils and appends a
 * UserAnswerSelection. moveToNextPage either opens QuizResult after the last page or turns the
 * pager after 500 ms and arms computerRandomAttempt for the new page. The computer timer answers
 * with choice 0 only if no selection has been recorded for its page by then.
 */
package com.velsavia.random_quiz.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velsavia.R;
import com.velsavia.random_quiz.activity.QuizResult;
import com.velsavia.random_quiz.activity.TakeQuizActivity;
import com.velsavia.random_quiz.model.User;
import com.velsavia.random_quiz.model.UserAnswerSelection;
import com.velsavia.utils.Utils;

import java.util.Random;

public class TodayQuestionFragment extends Fragment implements View.OnClickListener {
	String question, optionA, optionB, optionC, optionD;
	int questionId;
	TextView tvChoiceAtext, tvChoiceBtext, tvChoiceCtext, tvChoiceDtext;
	public static String solution;
	String yourAnswer;
	int correctOption;
	UserAnswerSelection selection;
	Context context;
	View view;
	int qNo;
	User user;
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	String packageName = "com.velsavia.iqtestprepration.iqtest";
	Handler handler;
	Runnable runnable;

	/**
	 * The keys written here must match the ones onCreateView reads back. The Bundle size is only
	 * an initial capacity, so all seven entries fit. correctOption is 1 to 4 for choices A to D.
	 */
	public static final TodayQuestionFragment newInstance(int questionId,
														  String question, String choiceA, String choiceB,
														  String choiceC, String choiceD, int correctOption) {

		TodayQuestionFragment f = new TodayQuestionFragment();
		Bundle bdl = new Bundle(1);
		bdl.putInt("QuestionId", questionId);
		bdl.putString("question", question);
		bdl.putString("choiceA", choiceA);
		bdl.putString("choiceB", choiceB);
		bdl.putString("choiceC", choiceC);
		bdl.putString("choiceD", choiceD);
		bdl.putInt("corrOption", correctOption);

		f.setArguments(bdl);
		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.fragment_today_question2, container, false);
		context = getActivity();
		handler = new Handler();

		// This assumes the fragment was built through newInstance; without arguments,
		// getArguments() returns null here.
		questionId = getArguments().getInt("QuestionId");
		question = getArguments().getString("question");
		optionA = getArguments().getString("choiceA");
		optionB = getArguments().getString("choiceB");
		optionC = getArguments().getString("choiceC");
		optionD = getArguments().getString("choiceD");
		correctOption = getArguments().getInt("corrOption");

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		populateFragment();
		// compute attempts
		if (TakeQuizActivity.pager.getCurrentItem() == 0) {
			// Only the first page arms its timer when it is created. Each later page's timer is
			// armed by moveToNextPage after the pager turns, so a page built before it is shown
			// does not start a timer early.
			computerRandomAttempt();
		}

		return view;
	}

	private void populateFragment() {
		TextView questionText = (TextView) view.findViewById(R.id.question_text);

		// For these background ids the question text is switched to black; for any other id it
		// keeps the layout's color.
		if(Utils.backgroundImageId==0 || Utils.backgroundImageId==2 || Utils.backgroundImageId==3 || Utils.backgroundImageId==5 || Utils.backgroundImageId==6 || Utils.backgroundImageId==7) {
			questionText.setTextColor(getResources().getColor(R.color.black));
		}

		// Html.fromHtml renders the question and the choices as markup, so tags in the strings
		// appear as formatting rather than as literal text.
		questionText.setText(Html.fromHtml(question));

		tvChoiceAtext = (TextView) view.findViewById(R.id.choiceAText);
		tvChoiceAtext.setText(Html.fromHtml(optionA));

		tvChoiceBtext = (TextView) view.findViewById(R.id.choiceBText);
		tvChoiceBtext.setText(Html.fromHtml(optionB));

		tvChoiceCtext = (TextView) view.findViewById(R.id.choiceCText);
		tvChoiceCtext.setText(Html.fromHtml(optionC));

		tvChoiceDtext = (TextView) view.findViewById(R.id.choiceDText);
		tvChoiceDtext.setText(Html.fromHtml(optionD));

		// All four choices share this fragment as their listener, and onClick tells them apart by
		// view id.
		tvChoiceAtext.setOnClickListener(this);
		tvChoiceBtext.setOnClickListener(this);
		tvChoiceCtext.setOnClickListener(this);
		tvChoiceDtext.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Animation animBounce = AnimationUtils.loadAnimation(context,
				R.anim.bounce);
		// The picked choice takes no second tap either, so one pick is counted once.
		view.setClickable(false);

		// Each case also blocks the other three choices, so only the first tap on the page is
		// scored. The choice number, 1 to 4, is compared with correctOption.
		switch (view.getId()) {
			case R.id.choiceAText:
				Log.e("selct", "A");
				tvChoiceBtext.setClickable(false);
				tvChoiceCtext.setClickable(false);
				tvChoiceDtext.setClickable(false);
				tvChoiceAtext.startAnimation(animBounce);
				if (correctOption == 1) {
					Utils.userCorrectOption += 1;

					tvChoiceAtext.setBackgroundColor(getResources().getColor(
							R.color.correctSelectColor));

				} else {

					tvChoiceAtext.setBackgroundColor(getResources().getColor(
							R.color.wrongSelectColor));
				}
				// Every user pick counts as an attempt, right or wrong; only a match also adds to
				// userCorrectOption.
				Utils.userTotalAttempts += 1;
				moveToNextPage();

				// The selection is recorded after moveToNextPage, yet getCurrentItem() still
				// returns this page because the turn is posted 500 ms later. On page index 2 this
				// stores question number 3 with choice 1. The size of Utils.userSelection is what
				// the computer timer checks.
				selection = new UserAnswerSelection(
						TakeQuizActivity.pager.getCurrentItem() + 1, 1);

				Utils.userSelection.add(selection);

				break;
			case R.id.choiceBText:
				Log.e("selct", "B");
				tvChoiceBtext.startAnimation(animBounce);
				tvChoiceAtext.setClickable(false);
				tvChoiceCtext.setClickable(false);
				tvChoiceDtext.setClickable(false);
				if (correctOption == 2) {
					Utils.userCorrectOption += 1;
					tvChoiceBtext.setBackgroundColor(getResources().getColor(
							R.color.correctSelectColor));
				} else {

					tvChoiceBtext.setBackgroundColor(getResources().getColor(
							R.color.wrongSelectColor));

				}

				Utils.userTotalAttempts += 1;
				moveToNextPage();

				selection = new UserAnswerSelection(
						TakeQuizActivity.pager.getCurrentItem() + 1, 2);
				Utils.userSelection.add(selection);
				break;
			case R.id.choiceCText:
				tvChoiceCtext.startAnimation(animBounce);
				tvChoiceAtext.setClickable(false);
				tvChoiceBtext.setClickable(false);
				tvChoiceDtext.setClickable(false);
				if (correctOption == 3) {
					Utils.userCorrectOption += 1;
					tvChoiceCtext.setBackgroundColor(getResources().getColor(
							R.color.correctSelectColor));

				} else {

					tvChoiceCtext.setBackgroundColor(getResources().getColor(
							R.color.wrongSelectColor));

				}

				Utils.userTotalAttempts += 1;
				moveToNextPage();

				selection = new UserAnswerSelection(
						TakeQuizActivity.pager.getCurrentItem() + 1, 3);

				Utils.userSelection.add(selection);
				break;
			case R.id.choiceDText:
				tvChoiceDtext.startAnimation(animBounce);
				tvChoiceBtext.setClickable(false);
				tvChoiceCtext.setClickable(false);
				tvChoiceAtext.setClickable(false);
				if (correctOption == 4) {
					Utils.userCorrectOption += 1;
					tvChoiceDtext.setBackgroundColor(getResources().getColor(
							R.color.correctSelectColor));

				} else {
					tvChoiceDtext.setBackgroundColor(getResources().getColor(
							R.color.wrongSelectColor));

				}

				Utils.userTotalAttempts += 1;
				moveToNextPage();

				selection = new UserAnswerSelection(
						TakeQuizActivity.pager.getCurrentItem() + 1, 4);
				Utils.userSelection.add(selection);

				break;
		}
		// After any pick the correct choice is also colored, so a wrong answer shows the picked
		// choice in the wrong color next to the right one. A correctOption outside 1 to 4
		// highlights nothing.
		if (correctOption == 1) {
			tvChoiceAtext.setBackgroundColor(getResources().getColor(
					R.color.correctSelectColor));
		} else if (correctOption == 2) {
			tvChoiceBtext.setBackgroundColor(getResources().getColor(
					R.color.correctSelectColor));
		} else if (correctOption == 3) {
			tvChoiceCtext.setBackgroundColor(getResources().getColor(
					R.color.correctSelectColor));
		} else if (correctOption == 4) {
			tvChoiceDtext.setBackgroundColor(getResources().getColor(
					R.color.correctSelectColor));
		}

	}

	public void moveToNextPage() {
		// The current page is the last one when its index plus one equals the adapter count, for
		// example index 9 of 10 pages.
		if (TakeQuizActivity.adapter.getCount() == TakeQuizActivity.pager
				.getCurrentItem() + 1) {
			startActivity(new Intent(context, QuizResult.class));

			// Clearing attemptingQuiz makes any pending computer timer skip its attempt.
			Utils.attemptingQuiz = false;
			getActivity().finish();

		} else {
			// The colored answer stays on screen for 500 ms before the turn. The timer is armed
			// after setCurrentItem, so it captures the new page's index.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int currentInt = TakeQuizActivity.pager.getCurrentItem();
					TakeQuizActivity.pager.setCurrentItem(currentInt + 1, true);
					computerRandomAttempt();
				}
			}, 500);


		}

	}

	public void computerRandomAttempt() {
		final int pagerPosition = TakeQuizActivity.pager.getCurrentItem();
		// the computer answers after a random delay of 20 to 59 seconds
		Random random = new Random();
		// nextInt(40) yields 0 to 39. A draw of 7 gives 27, which is posted below as 27000 ms.
		int delay = random.nextInt(40) + 20;
		Log.e("random", "called  " + delay);

		// The Runnable goes to this fragment's own handler, which is created in onCreateView, so
		// computerRandomAttempt must not run before that.
		handler.postDelayed(new Runnable() {
			public void run() {

				boolean activityOpened=false;
				// If reading the flag throws, activityOpened stays false and the timer does
				// nothing.
				try {
					activityOpened = TakeQuizActivity.activityOpened;
				}catch (Exception e){}

				// If the page has been answered (its answer is recorded at once, the page turns
				// 500 ms later) or the pager has moved on, the old timer does nothing; nor does one
				// of a finished game (its page no longer belongs to the current quiz screen).
				if (getActivity() == TakeQuizActivity.takeQuizActivity && TakeQuizActivity.pager
						.getCurrentItem() == pagerPosition && Utils.userSelection.size() == pagerPosition
						&& Utils.attemptingQuiz && Utils.isAppRunning(context,packageName) && activityOpened) {
					// The computer's attempt takes the user's turn: the page moves on and choice 0
					// is stored for it, which keeps the userSelection size equal to the next
					// page's index. userTotalAttempts and userCorrectOption are left unchanged.
					moveToNextPage();
					Utils.computerAttempts += 1;
					selection = new UserAnswerSelection(
							TakeQuizActivity.pager.getCurrentItem() + 1, 0);
					Utils.userSelection.add(selection);
					Toast.makeText(context, Utils.compName + " attempted", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}, delay * 1000);

	}

}
