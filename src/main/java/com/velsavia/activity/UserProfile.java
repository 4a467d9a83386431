/*
 * Shows one contest result with its comment thread and a box for posting. onCreate reads the login
 * state from the default preferences and reads the "intentBundle" extra. The "user" type takes the
 * result from Utils.userResult at once; the other types load it with the getResult task, which
 * sets userData before calling showResult. showResult builds the adapter over data and userData,
 * and submitComment appends rows to that same list. The timer is handed to the adapter and
 * cancelled in onDestroy.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsavia.R;
import com.velsavia.adapter.CommentsListCustomAdapter;
import com.velsavia.adapter.ResultsListDataClass;
import com.velsavia.fbfunctions.CommentOnResult;
import com.velsavia.fbfunctions.User;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One contest result and its comments. Extra Bundle "intentBundle": type "user" (the row in
 * Utils.userResult, with testPosition and temporaryResult), "me" (id, date: the user's result of
 * that day) or "noti" (id, resultId: from a comment notification). The comments load, refresh,
 * post, delete and block through CommentsListCustomAdapter.
 */
public class UserProfile extends Activity {

	/**
	 * Both endpoints are called with form POSTs through ServiceHandler, and their bodies are
	 * parsed as a JSON array of result rows.
	 */
	String GetUserResult_URL = Utils.BaseURL + "/iq_test_preparation/get_user_result.php";
	String GetResultInfo_URL = Utils.BaseURL + "/iq_test_preparation/get_result_info.php";

	/**
	 * Shared with the adapter. Index 0 is the result placeholder and later indexes are comments;
	 * showResult clears and refills it.
	 */
	ArrayList<CommentOnResult> data = new ArrayList<CommentOnResult>();
	CommentsListCustomAdapter adapter;
	/**
	 * Cancelled in onDestroy, so its scheduled tasks stop with the screen.
	 */
	Timer timer = new Timer();
	ResultsListDataClass userData;
	Bundle intentBundle;
	/**
	 * me_UserFBId stays empty for a guest, and submitComment treats an empty id as not logged in.
	 */
	String type, me_UserFBId = "";
	int testPosition;
	boolean temporaryResult, loggedIn;
	SharedPreferences sharedPreferences;
	/**
	 * Parses the TestDate field of server rows as year-month-day.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	ListView list;
	TextView noCommentYet;
	EditText commentText;
	View commentLayout;
	MyCustomProgressDialog pDialog;
	MyCustomErrorLayout errorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The stored id is read only when logged in; otherwise me_UserFBId keeps its empty
		// default.
		loggedIn = sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in), false);
		if (loggedIn)
			me_UserFBId = sharedPreferences.getString("FB_User_Id", "");

		((TextView) findViewById(R.id.header_title)).setText("Result");
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		list = (ListView) findViewById(R.id.list);
		noCommentYet = (TextView) findViewById(R.id.noCommentYet);
		commentText = (EditText) findViewById(R.id.commentText);
		commentLayout = findViewById(R.id.comment_layout);
		pDialog = new MyCustomProgressDialog(this);
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		// The error view is shown only on the loading path, so a retry tap reruns getResult. It
		// does nothing while still offline.
		errorLayout = new MyCustomErrorLayout(this, parentLayout, "Problem Occurred\nTap to retry",
				R.drawable.error_in_comment, new View.OnClickListener() {
					public void onClick(View v) {
						if (Utils.isInternetConnected(UserProfile.this)) {
							errorLayout.dismiss();
							new getResult().execute();
						}
					}
				});

		// Missing keys fall back to type "user", position 0 and not temporary.
		intentBundle = getIntent().getBundleExtra("intentBundle");
		type = intentBundle.getString("type", "user");
		testPosition = intentBundle.getInt("testPosition", 0);
		temporaryResult = intentBundle.getBoolean("temporaryResult", false);

		// The "user" path uses no network and relies on Utils.userResult having been set before
		// this screen opened.
		if (type.equals("user")) {
			userData = Utils.userResult;
			showResult();
		} else if (Utils.isInternetConnected(this))
			new getResult().execute();
		else
			errorLayout.show();
	}

	/** Shows the result as the first row and its comments below it. */
	public void showResult() {
		commentLayout.setVisibility(View.VISIBLE);
		// Row 0 is the result itself; the adapter binds it from userData, not from this placeholder.
		data.clear();
		data.add(new CommentOnResult(-1, null, userData.resultId, "", null, 'd'));
		adapter = new CommentsListCustomAdapter(this, R.layout.comment_list_item, data, userData.FBUserId,
				me_UserFBId, userData, userData.FBUserId, temporaryResult, noCommentYet, timer);
		list.setAdapter(adapter);

		// Comments are hidden when the owner has set allowComments to 'n', except for the owner.
		// For example, with allowComments 'n', owner A and viewer B, B sees no box and a notice
		// built with getGender's possessive.
		if (userData.allowComments == 'n' && !userData.FBUserId.equals(me_UserFBId)) {
			commentLayout.setVisibility(View.GONE);
			noCommentYet.setText(userData.name + " does not allow comments on " + Utils.getGender(userData.gender) + " results.");
			noCommentYet.setVisibility(View.VISIBLE);
		}
	}

	/** onClick of the send button: an empty comment is refused; a guest is asked to log in. */
	public void submitComment(View v) {
		// Trimmed, so a comment of only spaces counts as empty.
		String text = commentText.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "Please write a comment first", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both checks are needed: loggedIn can be true with no stored id, and that also leads to
		// the login dialog.
		if (!loggedIn || me_UserFBId.length() == 0) {
			showLoginDialog();
			return;
		}
		// Email and name come from preferences and default to empty; the last two fields are
		// passed as empty strings.
		User me = new User(sharedPreferences.getString("pref_user_Email", ""), me_UserFBId,
				sharedPreferences.getString("pref_user_Name", ""), "", "");
		// The adapter posts rows marked 's' when it binds them.
		data.add(new CommentOnResult(0, me, userData.resultId, text, null, 's'));
		adapter.notifyDataSetChanged();
		commentText.setText("");
		// Scrolls to the new comment, the last index of data.
		list.setSelection(data.size() - 1);
	}

	/**
	 * Reuses the dialoguebox layout: its rate_us button becomes Cancel and later_dialog becomes
	 * Login. Login opens SliderActivity and finishes this screen.
	 */
	public void showLoginDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoguebox);
		((TextView) dialog.findViewById(R.id.textView_offer)).setText("Alert!");
		((TextView) dialog.findViewById(R.id.description)).setText("Please login to comment on results.");
		Button cancel = (Button) dialog.findViewById(R.id.rate_us);
		cancel.setText("Cancel");
		Button login = (Button) dialog.findViewById(R.id.later_dialog);
		login.setText("Login");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(UserProfile.this, SliderActivity.class));
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/** Loads the result for "me" (get_user_result.php) or "noti" (get_result_info.php). */
	public class getResult extends AsyncTask<Void, Void, Void> {

		ResultsListDataClass result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// For "me", id names the user whose result on the given date is asked for. For "noti",
			// only resultId is sent.
			String id = intentBundle.getString("id", "");
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			String json;
			if (type.equals("me")) {
				params.add(new BasicNameValuePair("date", intentBundle.getString("date")));
				params.add(new BasicNameValuePair("FBUserId", id));
				json = new ServiceHandler().makeServiceCall(GetUserResult_URL, ServiceHandler.POST, params);
			} else {
				params.add(new BasicNameValuePair("resultId", intentBundle.getString("resultId")));
				json = new ServiceHandler().makeServiceCall(GetResultInfo_URL, ServiceHandler.POST, params);
			}
			// A null body is logged as "null". The parse below then fails and is caught, leaving
			// result null.
			Log.e("result json", String.valueOf(json));
			try {
				JSONArray json_array = new JSONArray(json);
				// Stops at the first row kept. For "me", rows of other users are skipped, so the
				// match is by FBUserId; for "noti", the first row is taken.
				for (int i = 0; i < json_array.length() && result == null; i++) {
					JSONObject json_obj = json_array.getJSONObject(i);
					if (type.equals("me") && !json_obj.getString("FBUserId").equals(id))
						continue;
					// The text "null" for gender or location is turned into an empty string.
					String gender = json_obj.getString("Gender");
					String location = json_obj.getString("Location");
					// Only the first character of AllowComments is kept, such as 'n'. An empty
					// value throws, and result stays unset.
					result = new ResultsListDataClass(json_obj.getInt("TestId"), format.parse(json_obj.getString("TestDate")), json_obj.getString("ChallengeType"), json_obj.getInt("Correct"), json_obj.getInt("Wrong"), json_obj.getInt("SolvingTime"), json_obj.getString("FBUserId"), json_obj.getString("Name"), gender.equals("null") ? "" : gender, location.equals("null") ? "" : location, json_obj.getString("Link"), json_obj.getInt("position"), json_obj.getString("AllowComments").charAt(0), json_obj.getInt("ResultId"));
				}
			} catch (Exception e) {
				// Any JSON, date or field failure lands here with result still null, and
				// onPostExecute turns that into the error view.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void r) {
			super.onPostExecute(r);
			pDialog.dismiss();
			if (result == null) {
				errorLayout.show();
				return;
			}
			userData = result;
			showResult();
		}
	}
}
