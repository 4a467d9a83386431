/*
 * Runs a timed contest. onCreate sets up the question screen and, if an FBUserId is present,
 * starts getQuestions. getQuestions fills test; startTest then sizes answers and starts a
 * countdown of one minute per question. submitTest runs from the confirmation dialog or when the
 * timer finishes; it scores the answers and starts saveResult. Both tasks share the ERROR flag and
 * the message fields, and the submitted flag tells the retry layout which of the two steps to
 * repeat. Subclasses change only testType, title and showPositions.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.fbfunctions.ContestTest;
import com.velsavia.fbfunctions.Question;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Today's daily contest: loads the test's questions, lets the user answer them against the clock
 * (one minute a question) and saves the result, which then shows in the rankings
 * (ContestResultDates → ResultsListActivity). MonthlyContest does the same for the week's or the
 * month's test.
 */
public class Contest extends Activity {

	String GetQuestions_URL = Utils.BaseURL + "/iq_test_preparation/get_contest_questions.php";
	String SaveResult_URL = Utils.BaseURL + "/iq_test_preparation/save_contest_result.php";

	/**
	 * Filled by createTest inside getQuestions; it must hold at least one question before
	 * startTest runs.
	 */
	ContestTest test = new ContestTest();
	String FBUserId;
	// Chosen option (1..4) of each question; 0 = not answered.
	int[] answers;
	/**
	 * Index of the question on screen; option clicks write into answers at this index.
	 */
	int current = 0;
	int correct, wrong;
	/**
	 * All three are milliseconds measured with elapsedRealtime, so changing the device clock does
	 * not affect them.
	 */
	long startTime, timeLimit, solvingTime;
	CountDownTimer countDownTimer;
	boolean submitted = false;

	/**
	 * Either AsyncTask sets this in the background and reads it in its own onPostExecute; each
	 * task resets it to false in onPreExecute.
	 */
	boolean ERROR = false;
	/**
	 * A null ERROR_MSG means there is no usable server message, so the retry layout is shown
	 * instead of a message dialog.
	 */
	String ERROR_MSG = "", reply;

	TextView header_title, timerText, questionNo, questionText;
	RadioGroup options;
	RadioButton[] optionButtons = new RadioButton[4];
	Button previous, next, submit;
	View contestLayout;
	MyCustomProgressDialog pDialog;
	MyCustomErrorLayout errorLayout;

	/** "d" for the daily contest; MonthlyContest answers "w" or "m". */
	protected String testType() {
		return "d";
	}

	protected String title() {
		return "Daily Contest";
	}

	/** Opens the rankings of this kind of contest. */
	protected void showPositions() {
		startActivity(new Intent(this, ContestResultDates.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest);

		FBUserId = getIntent().getStringExtra("FBUserId");

		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(title());
		RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		contestLayout = findViewById(R.id.contest_layout);
		timerText = (TextView) findViewById(R.id.timer);
		questionNo = (TextView) findViewById(R.id.question_no);
		questionText = (TextView) findViewById(R.id.question_text);
		options = (RadioGroup) findViewById(R.id.options);
		optionButtons[0] = (RadioButton) findViewById(R.id.option1);
		optionButtons[1] = (RadioButton) findViewById(R.id.option2);
		optionButtons[2] = (RadioButton) findViewById(R.id.option3);
		optionButtons[3] = (RadioButton) findViewById(R.id.option4);
		previous = (Button) findViewById(R.id.previous_button);
		next = (Button) findViewById(R.id.next_button);
		submit = (Button) findViewById(R.id.submit_button);

		for (int i = 0; i < 4; i++) {
			// A final copy lets each listener store its own 1-based option; for example, the third
			// button stores 3.
			final int option = i + 1;
			optionButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					answers[current] = option;
				}
			});
		}
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (current > 0)
					showQuestion(current - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bound keeps next from going past the last question.
				if (current < test.questions.size() - 1)
					showQuestion(current + 1);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Contest.this);
				builder.setTitle("Submit");
				builder.setMessage("Do you want to submit your answers?");
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						submitTest();
					}
				});
				builder.setNegativeButton("NO", null);
				builder.create().show();
			}
		});

		pDialog = new MyCustomProgressDialog(this);
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		errorLayout = new MyCustomErrorLayout(this, parentLayout, "Problem Occurred\nTap to retry",
				R.drawable.error_in_comment, new View.OnClickListener() {
					// Retry first checks the connection and does nothing while offline, so the
					// layout stays shown. The submitted flag picks which request is repeated, so a
					// failed save is retried without retaking the test.
					public void onClick(View v) {
						if (Utils.isInternetConnected(Contest.this)) {
							errorLayout.dismiss();
							if (submitted)
								new saveResult().execute();
							else
								new getQuestions().execute();
						}
					}
				});

		// A missing id, an empty id or the literal string "null" all count as logged out; the
		// return skips loading the questions.
		if (FBUserId == null || FBUserId.length() == 0 || FBUserId.equals("null")) {
			showLoginDialog();
			return;
		}

		if (Utils.isInternetConnected(this))
			new getQuestions().execute();
		else
			errorLayout.show();
	}

	public void showLoginDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoguebox);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.textView_offer)).setText("Alert!");
		((TextView) dialog.findViewById(R.id.description)).setText("Please login to participate in contest.");
		Button cancel = (Button) dialog.findViewById(R.id.rate_us);
		cancel.setText("Cancel");
		Button login = (Button) dialog.findViewById(R.id.later_dialog);
		login.setText("Login");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(Contest.this, SliderActivity.class));
				finish();
			}
		});
		dialog.show();
	}

	public void showQuestion(int index) {
		// current is set first, so option clicks after this call go to the newly shown question.
		current = index;
		Question question = test.questions.get(index);
		questionNo.setText("Question " + (index + 1) + "/" + test.questions.size());
		questionText.setText(Html.fromHtml(question.questionText));
		optionButtons[0].setText(question.option1);
		optionButtons[1].setText(question.option2);
		optionButtons[2].setText(question.option3);
		optionButtons[3].setText(question.option4);
		// The check is cleared before the saved answer is restored; otherwise the previous
		// question's choice would stay checked.
		options.clearCheck();
		// For example, answers[index] == 2 checks optionButtons[1].
		if (answers[index] > 0)
			optionButtons[answers[index] - 1].setChecked(true);
		previous.setEnabled(index > 0);
		next.setEnabled(index < test.questions.size() - 1);
	}

	public void startTest() {
		answers = new int[test.questions.size()];
		contestLayout.setVisibility(View.VISIBLE);
		showQuestion(0);
		// For example, 10 questions give 10 * 60 * 1000 = 600000 ms; the long literal makes the
		// product a long.
		timeLimit = test.questions.size() * 60 * 1000L;
		startTime = SystemClock.elapsedRealtime();
		countDownTimer = new CountDownTimer(timeLimit, 1000) {
			public void onTick(long millisUntilFinished) {
				long seconds = millisUntilFinished / 1000;
				// For example, 125000 ms left gives 125 seconds, shown as "Time left: 02:05".
				timerText.setText(String.format("Time left: %02d:%02d", seconds / 60, seconds % 60));
			}

			public void onFinish() {
				timerText.setText("Time up");
				submitTest();
			}
		}.start();
	}

	/** Counts the answers and saves the result; runs once, by the submit button or when the time is up. */
	public void submitTest() {
		// The guard stops the submit button and the timer's finish from both scoring and saving.
		if (submitted)
			return;
		submitted = true;
		countDownTimer.cancel();
		// Capped at the limit; a finish measured at 600300 ms against a 600000 ms limit records
		// 600000.
		solvingTime = Math.min(SystemClock.elapsedRealtime() - startTime, timeLimit);
		correct = 0;
		wrong = 0;
		for (int i = 0; i < answers.length; i++) {
			// An unanswered question (0) is counted as wrong only through the answers[i] > 0
			// branch, which it fails. For example, answers {2,0,4} against correct options {2,3,1}
			// give 1 correct and 1 wrong.
			if (answers[i] == test.questions.get(i).correctOption)
				correct++;
			else if (answers[i] > 0)
				wrong++;
		}
		contestLayout.setVisibility(View.GONE);
		new saveResult().execute();
	}

	@Override
	public void onBackPressed() {
		// Before the questions load (answers is null) or after submitting, the activity closes
		// without asking; during the test the user must confirm, because leaving discards the
		// answers.
		if (answers == null || submitted) {
			finish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setMessage("Do you really want to leave the contest? Your answers will not be saved.");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("NO", null);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer does not exist if the questions never loaded. Cancelling it stops onFinish
		// from submitting after the activity is gone.
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	public void showMessage(String title, String message, final boolean finishOnOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (finishOnOk)
					finish();
			}
		});
		builder.create().show();
	}

	public class getQuestions extends AsyncTask<Void, Void, Void> {

		/**
		 * True only when the reply parsed into at least one question.
		 */
		boolean created = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ERROR = false;
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("FBUserId", FBUserId));
			params.add(new BasicNameValuePair("testtype", testType()));
			reply = new ServiceHandler().makeServiceCall(GetQuestions_URL, ServiceHandler.POST, params);
			Log.e("contest json", String.valueOf(reply));
			// A null reply marks a failed call. A reply starting with "[" is parsed as the
			// question array; any other text is shown to the user as the server's reason in
			// onPostExecute.
			if (reply == null)
				ERROR = true;
			else if (reply.trim().startsWith("["))
				created = test.createTest(reply) && test.questions.size() > 0;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// The order matters: a failed call comes first, then a loaded test, then an array that
			// failed to parse or was empty, and last the server's text.
			if (ERROR)
				errorLayout.show();
			else if (created)
				startTest();
			else if (reply.trim().startsWith("["))
				showMessage("Problem Occurred", "Unable to load the contest. Please try again later.", true);
			else
				// The server tells why there is no test to take (e.g. already participated).
				showMessage(title(), reply, true);
		}
	}

	public class saveResult extends AsyncTask<Void, Void, Void> {

		String message = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ERROR = false;
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("FBUserId", FBUserId));
			// Set by createTest while getQuestions ran.
			params.add(new BasicNameValuePair("testId", Global.test_id));
			params.add(new BasicNameValuePair("testtype", testType()));
			params.add(new BasicNameValuePair("correct", String.valueOf(correct)));
			params.add(new BasicNameValuePair("wrong", String.valueOf(wrong)));
			// Sent in milliseconds.
			params.add(new BasicNameValuePair("solvingTime", String.valueOf(solvingTime)));
			String json = new ServiceHandler().makeServiceCall(SaveResult_URL, ServiceHandler.POST, params);
			Log.e("save json", String.valueOf(json));
			try {
				// Expects an object with "message" and "error". A null or non-JSON reply goes to
				// the catch, whose null ERROR_MSG brings up the retry layout. A reply with error
				// true shows the server's message and closes the activity on OK.
				JSONObject obj = new JSONObject(json);
				message = obj.getString("message");
				if (obj.getBoolean("error")) {
					ERROR = true;
					ERROR_MSG = message;
				}
			} catch (Exception e) {
				ERROR = true;
				ERROR_MSG = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (ERROR) {
				if (ERROR_MSG == null)
					errorLayout.show();
				else
					showMessage("Problem Occurred", ERROR_MSG, true);
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(Contest.this);
			builder.setTitle("Your Result");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setCancelable(false);
			// Integer division truncates; for example, 95800 ms shows as 95 sec.
			builder.setMessage("Correct Answers: " + correct + "\nWrong Answers: " + wrong + "\nSolving Time: "
					+ (solvingTime / 1000) + " sec\n\n" + message);
			builder.setPositiveButton("View Positions", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showPositions();
					finish();
				}
			});
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		}
	}
}
