/*
 * Loads one result's report from the server when the activity is created, then fills a title, a
 * summary line and a per-question list from it. onCreate sets up the list adapter over the shared
 * rows list, the request queue, the progress dialog and a tap-to-retry error layout, and then
 * calls getReport. A successful response replaces the rows and refreshes the adapter. Any failure
 * shows the error layout instead, and tapping it dismisses the layout and calls getReport again.
 */
package com.velsavia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The report of one advanced-test result (extra result_id): each question with the user's
 * answer and the right one.
 */
public class PaidResultReport extends AppCompatActivity {

	String GetReport_URL = Utils.BaseURL + "/iq_test_preparation/get_paid_result_report.php";
	String result_id;
	/**
	 * Backs the adapter; each successful response clears it and refills it, so the list shows only
	 * the latest report.
	 */
	ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
	ArrayAdapter<JSONObject> adapter;
	TextView reportTitle, reportSummary;
	RequestQueue queue;
	MyCustomProgressDialog pDialog;
	MyCustomErrorLayout myCustomErrorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paid_result_report);
		result_id = getIntent().getStringExtra("result_id");
		reportTitle = (TextView) findViewById(R.id.reportTitle);
		reportSummary = (TextView) findViewById(R.id.reportSummary);
		ListView reportList = (ListView) findViewById(R.id.reportList);
		adapter = new ArrayAdapter<JSONObject>(this, R.layout.paid_report_item, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The list reuses row views as it scrolls, so every text and colour below is set
				// on each call and not only when a row is inflated.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.paid_report_item, parent, false);
				JSONObject row = rows.get(position);
				// optInt gives 0 for a missing key, so a row without UserOption reads as not
				// answered. Option texts are looked up by number, so UserOption 3 reads the field
				// Option3.
				int userOption = row.optInt("UserOption"), correctOption = row.optInt("CorrectOption");
				TextView userAnswer = (TextView) convertView.findViewById(R.id.reportUserAnswer);
				((TextView) convertView.findViewById(R.id.reportQuestion)).setText((position + 1) + ". " + row.optString("QuestionText"));
				userAnswer.setText("Your answer: " + (userOption == 0 ? "Not answered" : row.optString("Option" + userOption)));
				// Green only when the two numbers match; an unanswered row (0) whose right option
				// is 2 is shown in red.
				userAnswer.setTextColor(Color.parseColor(userOption == correctOption ? "#2E7D32" : "#C62828"));
				((TextView) convertView.findViewById(R.id.reportRightAnswer)).setText("Right answer: " + row.optString("Option" + correctOption));
				return convertView;
			}
		};
		reportList.setAdapter(adapter);

		queue = Volley.newRequestQueue(this);
		pDialog = new MyCustomProgressDialog(this);
		myCustomErrorLayout = new MyCustomErrorLayout(this, (RelativeLayout) findViewById(R.id.parentLayout),
				"Problem Occurred\nTap to retry", R.drawable.error_in_comment, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myCustomErrorLayout.dismiss();
						getReport();
					}
				});
		getReport();
	}

	public void getReport() {
		pDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// The request body is the JSON object built from this one-entry map, holding only the
		// result id.
		map.put("ResultId", result_id);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, GetReport_URL, new JSONObject(map),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						pDialog.dismiss();
						Log.e("response", response.toString());
						try {
							// Any code other than 200 counts as a missing report; a missing key or
							// a value of the wrong type throws and lands in the catch below.
							if (response.getInt("code") == 200) {
								reportTitle.setText(response.getString("title"));
								// SolvingTime arrives in milliseconds and integer division cuts it
								// to whole seconds, so 95400 shows as 95 sec.
								reportSummary.setText("Correct: " + response.getString("Correct") + "    Wrong: "
										+ response.getString("Wrong") + "    Solving Time: "
										+ (response.getLong("SolvingTime") / 1000) + " sec");
								// The list is cleared before it is refilled, so a retry does not
								// append a second copy of the questions.
								rows.clear();
								JSONArray result = response.getJSONArray("result");
								for (int i = 0; i < result.length(); i++)
									rows.add(result.getJSONObject(i));
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(PaidResultReport.this, "Report not found", Toast.LENGTH_SHORT).show();
								myCustomErrorLayout.show();
							}
						} catch (Exception e) {
							Toast.makeText(PaidResultReport.this, "Problem occurred, please try again", Toast.LENGTH_SHORT).show();
							myCustomErrorLayout.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						Log.e("error report", "error report:" + error.getMessage());
						Toast.makeText(PaidResultReport.this, "Internet Connection Problem", Toast.LENGTH_SHORT).show();
						myCustomErrorLayout.show();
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
		// A 20-second timeout with zero retries: a slow or failed request goes straight to the
		// error listener, and the retry is left to the user's tap on the error layout.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}
}
