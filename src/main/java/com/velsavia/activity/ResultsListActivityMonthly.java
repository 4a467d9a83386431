/*
 * Pages through a contest ranking from the server and lists it, with the signed-in user's own
 * entry shown in a separate panel. onCreate reads the test id, date label and temporary flag from
 * the intent, chooses the header, sets up the list and starts the first getResults task. Each task
 * posts the test id, the test type, the number of rows already shown and the user id. Its
 * background step parses one page into its own rows, and onPostExecute appends them to data.
 * Reaching the bottom of the list starts the next task until the server flags the end.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.adapter.ResultsListCustomAdapter;
import com.velsavia.adapter.ResultsListDataClass;
import com.velsavia.fragment.Fragment_Contest;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ranking of one weekly, monthly (Fragment_Contest.test_type "w"/"m") or advanced ("p") test,
 * paged like ResultsListActivity's daily ranking and with the same rows; a row opens UserProfile.
 */
public class ResultsListActivityMonthly extends Activity {

	String GetResults_URL = Utils.BaseURL + "/iq_test_preparation/get_results_monthly.php";

	String testId, dateLabel;
	/**
	 * allDataCame stops paging once the server flags an empty page. fetchingData is true from a
	 * task's onPreExecute until its onPostExecute, which stops the scroll listener from starting a
	 * second task. ERROR records whether the latest task failed.
	 */
	boolean temporaryResult, allDataCame = false, fetchingData = false, ERROR = false;
	/**
	 * These are filled in the background only when a page brings the user's own entry, and they
	 * are shown by that same task's onPostExecute.
	 */
	String myName = "", myPicUrl = "", myPosition = "", myLocation = "";
	ArrayList<ResultsListDataClass> data = new ArrayList<ResultsListDataClass>();
	ListView list;
	ResultsListCustomAdapter adapter;
	/**
	 * Parses each row's TestDate in year-month-day form; a date in any other shape throws and ends
	 * the parsing of that page.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	SharedPreferences sharedPreferences;
	MyCustomProgressDialog pDialog;
	MyCustomErrorLayout errorLayout;
	GoogleProgressBar progressBar;
	RelativeLayout my_result_layout, not_part_layout;
	TextView myNameTextView, myLocationTextView, myPositionTextView;
	ImageView myPicImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results_list);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		testId = getIntent().getStringExtra("position_item_clicked");
		dateLabel = getIntent().getStringExtra("date");
		temporaryResult = getIntent().getBooleanExtra("temporary", false);

		TextView header_title = (TextView) findViewById(R.id.header_title);
		// The advanced type takes priority over a date label. Without either, the title is fixed:
		// w gets the weekly title and any other type gets the monthly one.
		if ("p".equals(Fragment_Contest.test_type))
			header_title.setText("Advanced Test Results");
		else if (dateLabel != null)
			header_title.setText(dateLabel);
		else
			header_title.setText("w".equals(Fragment_Contest.test_type) ? "Weekly Contest Results" : "Monthly Contest Results");

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		errorLayout = new MyCustomErrorLayout(this, parentLayout, "Problem Occurred\nTap to retry",
				R.drawable.error_in_comment, new View.OnClickListener() {
					public void onClick(View v) {
						// The retry does nothing while the device is offline, so the error layout
						// stays up and the user can tap again once connected.
						if (Utils.isInternetConnected(ResultsListActivityMonthly.this)) {
							errorLayout.dismiss();
							pDialog.show();
							new getResults().execute();
						}
					}
				});

		my_result_layout = (RelativeLayout) findViewById(R.id.layout_my_reuslt);
		myNameTextView = (TextView) findViewById(R.id.name);
		myLocationTextView = (TextView) findViewById(R.id.location);
		myPositionTextView = (TextView) findViewById(R.id.position);
		myPicImageView = (ImageView) findViewById(R.id.profilePic);
		not_part_layout = (RelativeLayout) findViewById(R.id.not_part_layout);
		progressBar = (GoogleProgressBar) findViewById(R.id.list_progress);
		pDialog = new MyCustomProgressDialog(this);

		// Only a running weekly or monthly contest offers to take part.
		((Button) findViewById(R.id.participate_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(ResultsListActivityMonthly.this, R.anim.fade_in));
				Intent intent = new Intent(ResultsListActivityMonthly.this, MonthlyContest.class);
				// A user who is not logged in is passed the text null in place of an id.
				intent.putExtra("FBUserId", sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in), false)
						? sharedPreferences.getString("FB_User_Id", "null") : "null");
				startActivity(intent);
				finish();
			}
		});

		list = (ListView) findViewById(R.id.list);
		adapter = new ResultsListCustomAdapter(this, R.layout.result_list_item, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Animation animation = AnimationUtils.loadAnimation(ResultsListActivityMonthly.this, R.anim.alpha);
				animation.reset();
				view.startAnimation(animation);

				// The tapped row reaches UserProfile through the static Utils.userResult, not
				// through the intent. testPosition is the row's 1-based place in the list, so
				// tapping the third row sends 3.
				Utils.userResult = data.get(position);
				Intent intent = new Intent(ResultsListActivityMonthly.this, UserProfile.class);
				Bundle intentBundle = new Bundle();
				intentBundle.putString("type", "user");
				intentBundle.putInt("testPosition", position + 1);
				intentBundle.putBoolean("temporaryResult", temporaryResult);
				intent.putExtra("intentBundle", intentBundle);
				startActivity(intent);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible. With 20 rows loaded
				// and last visible position 19, the next task asks for offset 20.
				if (scrollState == SCROLL_STATE_IDLE && list.getLastVisiblePosition() >= adapter.getCount() - 1
						&& !allDataCame && !fetchingData) {
					progressBar.setVisibility(View.VISIBLE);
					new getResults().execute();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		if (temporaryResult) {
			TextView tempResult = (TextView) findViewById(R.id.tempResult);
			tempResult.setVisibility(View.VISIBLE);
			tempResult.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_to_bottom_translate));
		}

		if (Utils.isInternetConnected(this)) {
			pDialog.show();
			new getResults().execute();
		} else
			errorLayout.show();
	}

	/**
	 * Shows a cancelable dialog explaining why the positions are temporary; the tapped view gets
	 * the alpha animation first.
	 */
	public void showTempResultMsg(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", null);
		builder.setCancelable(true);
		builder.setMessage("This contest is in progress now. So the positions are temporary and not finalized yet. To see final results please wait till the contest ends.");
		builder.setTitle("Temporary Positions");
		builder.setIcon(R.drawable.ic_launcher);
		builder.create().show();
	}

	public class getResults extends AsyncTask<Void, Void, Void> {

		/**
		 * Set only when this page carried the user's own entry. A later page without it leaves the
		 * panel hidden, because onPostExecute hides the panel on every page.
		 */
		boolean myDataCame = false;
		// A page's rows are parsed in the background and join the list's data on the UI thread.
		ArrayList<ResultsListDataClass> rows = new ArrayList<ResultsListDataClass>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ERROR = false;
			fetchingData = true;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// A guest, or a logged-in user with no stored id, is sent as user 0.
			String user_id = "0";
			if (sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in), false))
				user_id = sharedPreferences.getString("FB_User_Id", "0");

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("test_id", testId));
			params.add(new BasicNameValuePair("testtype", Fragment_Contest.test_type));
			// The offset is the number of rows already in data, so each task asks for the rows
			// that come after them.
			params.add(new BasicNameValuePair("offset", data.size() + ""));
			params.add(new BasicNameValuePair("user_id", user_id));
			String json_data = new ServiceHandler().makeServiceCall(GetResults_URL, ServiceHandler.POST, params);
			Log.e("json", "" + json_data);
			try {
				JSONObject fetch_result = new JSONObject(json_data);
				// The end flag is set before the rows are parsed, so a final page can still carry
				// rows, and those are added too.
				if (fetch_result.getString("empty_output1").equals("1"))
					allDataCame = true;
				JSONArray json_array = fetch_result.getJSONArray("output1");
				for (int i = 0; i < json_array.length(); i++) {
					JSONObject json_obj = json_array.getJSONObject(i);
					String gender = json_obj.getString("Gender");
					// The server sends a missing gender or location as the text null, and a blank
					// string is stored in its place.
					if (gender.equals("null"))
						gender = "";
					String location = json_obj.getString("Location");
					if (location.equals("null"))
						location = "";
					// Only the first character of AllowComments is stored. A missing field or a
					// failed parse throws, and the rows already parsed from this page are kept.
					rows.add(new ResultsListDataClass(json_obj.getInt("TestId"), format.parse(json_obj.getString("TestDate")), json_obj.getString("ChallengeType"), json_obj.getInt("Correct"), json_obj.getInt("Wrong"), json_obj.getInt("SolvingTime"), json_obj.getString("FBUserId"), json_obj.getString("Name"), gender, location, json_obj.getString("ImageUrl"), json_obj.getInt("position"), json_obj.getString("AllowComments").charAt(0), json_obj.getInt("ResultId")));
				}
				if (!fetch_result.getString("empty_output2").equals("1")) {
					JSONObject obj = fetch_result.getJSONArray("output2").getJSONObject(0);
					myName = obj.optString("Name");
					myPosition = obj.optString("position");
					myLocation = obj.optString("Location");
					myPicUrl = obj.optString("ImageUrl");
					myDataCame = true;
				}
			} catch (Exception e) {
				// Any failure while getting or reading the response is caught here and only
				// flagged.
				ERROR = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			fetchingData = false;
			// Rows join data on the UI thread before the checks below, so the partial rows of a
			// failed page are still shown.
			data.addAll(rows);
			pDialog.dismiss();
			progressBar.setVisibility(View.GONE);
			// A failure shows the error layout only when nothing has loaded yet. A failed later
			// page leaves the list as it is, and scrolling to the end again starts a new attempt.
			if (ERROR && data.size() == 0) {
				errorLayout.show();
				return;
			}
			TextView no_data = (TextView) findViewById(R.id.text);
			no_data.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();

			// Both panels are hidden first, so each page decides again which of them, if either,
			// is shown.
			not_part_layout.setVisibility(View.GONE);
			my_result_layout.setVisibility(View.GONE);
			if (myDataCame) {
				my_result_layout.setVisibility(View.VISIBLE);
				myNameTextView.setText(myName);
				myLocationTextView.setText(myLocation.equals("null") ? "" : myLocation);
				myPositionTextView.setText(Html.fromHtml("<font color='#A52A2A'><b>Position:</b></font>"));
				myPositionTextView.append(" " + Utils.ordinal(myPosition));
				// An empty picture URL, or the text null, leaves the image view unchanged.
				// Otherwise Picasso shows the empty profile picture while the image loads and if
				// loading fails.
				if (myPicUrl != null && !myPicUrl.equals("") && !myPicUrl.equals("null"))
					Picasso.with(ResultsListActivityMonthly.this).load(myPicUrl).error(R.drawable.empty_profile_pic)
							.placeholder(R.drawable.empty_profile_pic).into(myPicImageView);
			} else if (temporaryResult && !"p".equals(Fragment_Contest.test_type))
				not_part_layout.setVisibility(View.VISIBLE);
		}
	}
}
