/*
 * Runs one paid test through two Volley JSON POSTs that share one queue. getQuestions fills
 * questions, sizes answers to match and starts the clock. The previous, next and submit handlers
 * first copy the checked option into answers with saveAnswer, then move or submit. saveResult
 * scores the answers, sends them with the solving time and, on code 200, shows the tally and
 * closes the activity. The retry layout repeats only getQuestions.
 */
package com.velsavia.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.db.classes.Question;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes one bought advanced test (extra test_id) and saves the result for the user (extra
 * FBUserId); the result then shows under the Results tab of PaidTestActivity.
 */
public class MyTest extends AppCompatActivity {

	String GetQuestions_URL = Utils.BaseURL + "/iq_test_preparation/get_paid_test_questions.php";
	String SaveResult_URL = Utils.BaseURL + "/iq_test_preparation/save_paid_test_result.php";
	String FBUserId, test_id, testTitle;
	ArrayList<Question> questions = new ArrayList<Question>();
	// The option (1..4) chosen for each question, 0 when not answered.
	int[] answers = new int[0];
	int index = 0;
	long startTime;
	RequestQueue queue;
	MyCustomProgressDialog pDialog;
	MyCustomErrorLayout myCustomErrorLayout;
	View questionLayout;
	TextView questionNumber, questionText;
	RadioGroup optionsGroup;
	RadioButton[] options = new RadioButton[4];
	Button previousButton, nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test);
		FBUserId = getIntent().getStringExtra("FBUserId");
		test_id = getIntent().getStringExtra("test_id");
		testTitle = getIntent().getStringExtra("testTitle");

		((TextView) findViewById(R.id.myTestTitle)).setText(testTitle);
		questionLayout = findViewById(R.id.questionLayout);
		questionNumber = (TextView) findViewById(R.id.questionNumber);
		questionText = (TextView) findViewById(R.id.questionText);
		optionsGroup = (RadioGroup) findViewById(R.id.optionsGroup);
		options[0] = (RadioButton) findViewById(R.id.option1);
		options[1] = (RadioButton) findViewById(R.id.option2);
		options[2] = (RadioButton) findViewById(R.id.option3);
		options[3] = (RadioButton) findViewById(R.id.option4);
		previousButton = (Button) findViewById(R.id.previousButton);
		nextButton = (Button) findViewById(R.id.nextButton);

		queue = Volley.newRequestQueue(this);
		pDialog = new MyCustomProgressDialog(this);
		myCustomErrorLayout = new MyCustomErrorLayout(this, (RelativeLayout) findViewById(R.id.parentLayout),
				"Problem Occurred\nTap to retry", R.drawable.error_in_comment, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myCustomErrorLayout.dismiss();
						getQuestions();
					}
				});
		getQuestions();
	}

	public void getQuestions() {
		pDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", FBUserId);
		map.put("TestId", test_id);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, GetQuestions_URL, new JSONObject(map),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						pDialog.dismiss();
						Log.e("response", response.toString());
						try {
							// Code 200 loads the test, code 5 means it has no questions and closes
							// the activity, and any other code or parse failure shows the retry
							// layout.
							if (response.getInt("code") == 200) {
								questions.clear();
								JSONArray result = response.getJSONArray("result");
								for (int i = 0; i < result.length(); i++) {
									JSONObject q = result.getJSONObject(i);
									questions.add(new Question(q.getInt("QuestionId"), q.getString("QuestionText"),
											q.getString("Option1"), q.getString("Option2"), q.getString("Option3"),
											q.getString("Option4"), q.getInt("CorrectOption")));
								}
								// A reload starts over: the answers are reset, the index goes back
								// to 0 and the clock restarts.
								answers = new int[questions.size()];
								index = 0;
								startTime = SystemClock.elapsedRealtime();
								questionLayout.setVisibility(View.VISIBLE);
								showQuestion();
							} else if (response.getInt("code") == 5) {
								Toast.makeText(MyTest.this, "This test has no questions yet", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(MyTest.this, "Problem occurred, please try again", Toast.LENGTH_SHORT).show();
								myCustomErrorLayout.show();
							}
						} catch (Exception e) {
							Toast.makeText(MyTest.this, "Problem occurred, please try again", Toast.LENGTH_SHORT).show();
							myCustomErrorLayout.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						Log.e("error my test", "error my test:" + error.getMessage());
						Toast.makeText(MyTest.this, "Internet Connection Problem", Toast.LENGTH_SHORT).show();
						myCustomErrorLayout.show();
					}
				}) {
			// Sets a JSON content type and forwards the system http.agent property as the
			// User-agent.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("User-agent", System.getProperty("http.agent"));
				return headers;
			}
		};
		// A 20-second timeout with no retries.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}

	void showQuestion() {
		Question q = questions.get(index);
		questionNumber.setText("Question " + (index + 1) + "/" + questions.size());
		questionText.setText(q.questionText);
		options[0].setText(q.option1);
		options[1].setText(q.option2);
		options[2].setText(q.option3);
		options[3].setText(q.option4);
		// Checks by view id; for example, answer 3 checks options[2].
		if (answers[index] == 0)
			optionsGroup.clearCheck();
		else
			optionsGroup.check(options[answers[index] - 1].getId());
		previousButton.setEnabled(index > 0);
		nextButton.setEnabled(index < questions.size() - 1);
	}

	/** Keeps the option checked on the question shown. */
	void saveAnswer() {
		// Resetting to 0 first means a question with nothing checked records "not answered".
		answers[index] = 0;
		for (int i = 0; i < 4; i++)
			if (options[i].isChecked())
				answers[index] = i + 1;
	}

	public void previousQuestion(View v) {
		// The answer is saved before moving because showQuestion replaces the check with the next
		// question's stored answer.
		saveAnswer();
		if (index > 0) {
			index--;
			showQuestion();
		}
	}

	public void nextQuestion(View v) {
		saveAnswer();
		if (index < questions.size() - 1) {
			index++;
			showQuestion();
		}
	}

	public void submitTest(View v) {
		saveAnswer();
		int answered = 0;
		for (int answer : answers)
			if (answer != 0)
				answered++;
		new AlertDialog.Builder(this)
				.setTitle("Submit Test")
				.setMessage("You have answered " + answered + " of " + questions.size() + " questions. Submit now?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveResult();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	/**
	 * Sends the score, the solving time in milliseconds and the chosen options ("2,0,4,...", 0 for
	 * not answered, in question order) so that the report can show them later.
	 */
	void saveResult() {
		// Taken when saveResult runs, so the time includes the confirmation dialog; it is final
		// because the listener reads it.
		final long solvingTime = SystemClock.elapsedRealtime() - startTime;
		int correct = 0, wrong = 0;
		StringBuilder chosen = new StringBuilder();
		for (int i = 0; i < questions.size(); i++) {
			// For example, answers {2,0,4} against correct options {2,3,1} give correct 1, wrong 1
			// and chosen "2,0,4".
			if (answers[i] == questions.get(i).correctOption)
				correct++;
			else if (answers[i] != 0)
				wrong++;
			if (i > 0)
				chosen.append(',');
			chosen.append(answers[i]);
		}
		// Final copies so that the response listener can read the counts.
		final int correctCount = correct, wrongCount = wrong;
		pDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", FBUserId);
		map.put("TestId", test_id);
		// Every value is sent as a string inside the JSON body.
		map.put("Correct", "" + correct);
		map.put("Wrong", "" + wrong);
		map.put("SolvingTime", "" + solvingTime);
		map.put("Answers", chosen.toString());
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, SaveResult_URL, new JSONObject(map),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						pDialog.dismiss();
						Log.e("response", response.toString());
						try {
							// The "Not answered" figure is derived; for example, 10 questions with
							// 6 correct and 3 wrong show 1.
							if (response.getInt("code") == 200) {
								new AlertDialog.Builder(MyTest.this)
										.setTitle("Result Saved")
										.setMessage("Correct: " + correctCount + "\nWrong: " + wrongCount
												+ "\nNot answered: " + (questions.size() - correctCount - wrongCount)
												+ "\nSolving Time: " + (solvingTime / 1000) + " sec")
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										})
										.show();
							} else {
								// On failure the activity stays open with its answers, so the user
								// can submit again; no retry layout is shown.
								Toast.makeText(MyTest.this, "Problem occurred, please try again", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(MyTest.this, "Problem occurred, please try again", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						Log.e("error my test", "error my test:" + error.getMessage());
						Toast.makeText(MyTest.this, "Internet Connection Problem", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("User-agent", System.getProperty("http.agent"));
				return headers;
			}
		};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}
}
