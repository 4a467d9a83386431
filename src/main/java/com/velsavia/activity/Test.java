/*
 * Builds a shuffled set of questions from the bundled text files, then lets the user move forward
 * through them choosing options while a countdown runs. answers holds one entry per question: 0
 * for no answer, or 1 to 4 for the chosen option. show redraws the current question from questions
 * and answers after each change. Running out of time, pressing Next on the last question and
 * pressing Finish all go through endTest. endTest sets over so later clicks are ignored, then
 * grades the answers into a dialog whose OK closes the activity.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.fragment.Fragment_Practice_Tests;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A timed practice test: a random mix of questions from the nine practice files (one question
 * for every 30 seconds of the time Utils.setTime gives), answered against the clock. The score
 * shows when the time is up, after the last question or on "Finish Test".
 */
public class Test extends Activity {

	static final String[] FILES = { "NumberSequenceTest.txt", "mental Arithmetic.txt", "Logical Reasoning.txt",
			"VerbalAptitudeTest.txt", "Blood Relationship.txt", "ClockAndCelender.txt",
			"train and boat problems.txt", "AgeQuestions.txt", "WorknProfit.txt" };

	// Each question line: title@question@option1@option2@option3@option4@answer@explanation@
	private final List<String[]> questions = new ArrayList<String[]>();
	private final List<Integer> answers = new ArrayList<Integer>();
	private int current = 0;
	private boolean over = false;
	private CountDownTimer timer;
	private TextView timerText, questionNo, questionText;
	private TextView[] options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		((TextView) findViewById(R.id.header_title)).setText(Fragment_Practice_Tests.header_title);
		((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(Test.this, android.R.anim.fade_in));
				onBackPressed();
			}
		});
		timerText = (TextView) findViewById(R.id.timer);
		questionNo = (TextView) findViewById(R.id.question_no);
		questionText = (TextView) findViewById(R.id.question_text);
		options = new TextView[] { (TextView) findViewById(R.id.option1), (TextView) findViewById(R.id.option2),
				(TextView) findViewById(R.id.option3), (TextView) findViewById(R.id.option4) };

		int seconds = Utils.getTime();
		List<String[]> all = new ArrayList<String[]>();
		for (String file : FILES) {
			for (String line : Utils.readFromFile(file, this)) {
				String[] fields = line.split("@");
				// Lines with fewer than seven fields lack their options or answer and are skipped,
				// so blank or partial lines never reach the test.
				if (fields.length >= 7)
					all.add(fields);
			}
		}
		Collections.shuffle(all);
		// There is at least one question and at most as many as exist: 600 seconds asks for 20
		// questions, and 20 seconds still asks for 1.
		int count = Math.min(all.size(), Math.max(1, seconds / 30));
		for (int i = 0; i < count; i++) {
			questions.add(all.get(i));
			answers.add(0);
		}
		// With nothing to ask, the score dialog closes the activity and no timer is started, which
		// is why later code checks timer for null.
		if (questions.isEmpty()) {
			showScore("No questions are available.");
			return;
		}
		show();
		// Ticks once a second; onTick shows minutes and seconds, so 125000 ms left reads 02:05.
		timer = new CountDownTimer(seconds * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				long left = millisUntilFinished / 1000;
				timerText.setText(String.format(Locale.US, "%02d:%02d", left / 60, left % 60));
			}

			@Override
			public void onFinish() {
				timerText.setText("00:00");
				endTest("Time is up!");
			}
		}.start();
	}

	private void show() {
		String[] q = questions.get(current);
		questionNo.setText("Question " + (current + 1) + "/" + questions.size());
		questionText.setText(q[1]);
		for (int i = 0; i < 4; i++) {
			options[i].setText(q[2 + i]);
			options[i].setBackgroundColor(getResources().getColor(
					answers.get(current) == i + 1 ? R.color.colorAccent : R.color.optionColor));
		}
	}

	public void selectOption(View view) {
		if (over)
			return;
		for (int i = 0; i < 4; i++) {
			// A view that is none of the four options leaves the answer unchanged.
			if (options[i] == view)
				answers.set(current, i + 1);
		}
		show();
	}

	public void nextQuestion(View view) {
		if (over)
			return;
		// Next only moves forward; on the last question it ends the test instead.
		if (current < questions.size() - 1) {
			current++;
			show();
		} else {
			endTest("You have attempted all questions.");
		}
	}

	public void finishTest(View view) {
		if (!over)
			endTest("Test finished.");
	}

	private void endTest(String heading) {
		over = true;
		if (timer != null)
			timer.cancel();
		int correct = 0, wrong = 0;
		for (int i = 0; i < questions.size(); i++) {
			int answer = answers.get(i);
			if (answer == 0)
				continue;
			// Answer 3 reads field 4, the third option, and compares its trimmed text with field
			// 6. So field 6 must hold the exact text of the right option.
			if (questions.get(i)[2 + answer - 1].trim().equals(questions.get(i)[6].trim()))
				correct++;
			else
				wrong++;
		}
		// Unanswered questions count as neither correct nor wrong: 10 questions with 6 right and 2
		// wrong leave 2 not attempted.
		showScore(heading + "\n\nYour score: " + correct + "/" + questions.size() + "\nCorrect: " + correct
				+ "\nWrong: " + wrong + "\nNot attempted: " + (questions.size() - correct - wrong));
	}

	private void showScore(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Result");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(message);
		// The dialog cannot be cancelled, so OK is the only way out, and it closes the test.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// After the test has ended, back leaves at once; before that it asks first, and Cancel
		// keeps the timer running.
		if (over) {
			finish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Practice Test");
		builder.setMessage("Do you really want to leave the test?");
		builder.setPositiveButton("Leave Test", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onFinish cannot run after the activity is gone.
		if (timer != null)
			timer.cancel();
	}
}
