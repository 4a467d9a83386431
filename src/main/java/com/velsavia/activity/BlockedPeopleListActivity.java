/*
 * Loads and lists the users blocked by the current user. onCreate reads the stored user id and
 * starts getBlockedPeople, which shows a progress dialog, posts the id in the background and
 * parses the JSON array reply into data. onPostExecute dismisses the dialog and then does one of
 * two things. It shows an error alert that closes the activity, or it calls populateList to bind
 * the adapter or show the empty message.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.adapter.BlockedPeopleListAdapter;
import com.velsavia.adapter.BlockedPeopleListDataClass;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedPeopleListActivity extends Activity {

	ListView list;
	ArrayList<BlockedPeopleListDataClass> data = new ArrayList<BlockedPeopleListDataClass>();
	ProgressDialog dialog;
	JSONArray json_array;
	JSONObject json_obj;
	public static SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;
	String GetBlockedPeopleList_URL = Utils.BaseURL+"/iq_test_preparation/get_blocked_user_list.php";
	/**
	 * Set on the background thread and read in onPostExecute to choose between the error alert and
	 * populateList.
	 */
	boolean ERROR = false;
	String ERROR_MSG = "";
	String FBUserId;
	ArrayAdapter adapter;
	TextView header_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest_result_dates);
		list = (ListView) findViewById(R.id.list);
		header_title = (TextView) findViewById(R.id.header_title);

		header_title.setText("Blocked People");

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();

		getSharedPreferences("user_id", MODE_PRIVATE);
		FBUserId = sharedPreferences.getString("FB_User_Id", "null");

		new getBlockedPeople().execute();
	}

	public class getBlockedPeople extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(
					BlockedPeopleListActivity.this, "","Please wait...", true);

		}

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("FBUserId", FBUserId));

			ServiceHandler sh = new ServiceHandler();
			String jsonString = sh.makeServiceCall(GetBlockedPeopleList_URL,
					ServiceHandler.POST, nameValuePairs);

			if (jsonString != null) {
				Log.e("json", jsonString);
				try {
					// Every element needs BlockedFBUserId, Name and Location, or getString throws;
					// rows added before a failure stay in data, but ERROR then routes to the
					// alert, so they are not shown.
					json_array = new JSONArray(jsonString);

					for (int i = 0; i < json_array.length(); i++) {

						json_obj = json_array.getJSONObject(i);
						data.add(new BlockedPeopleListDataClass(json_obj
								.getString("BlockedFBUserId"), json_obj
								.getString("Name"), json_obj
								.getString("Location")));
					}

				} catch (Exception ex) {
					ERROR = true;
					ERROR_MSG = "Problem occurred while loading blocked people list."
							+ " Make sure your internet connection is working properly and try again later.";
				}

			} else {
				ERROR = true;
				ERROR_MSG = "Problem occurred while loading blocked people list."
						+ " Make sure your internet connection is working properly and try again later.";
				Log.e("Error", "Try again later");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			
			dialog.dismiss();
			
			// Both OK and cancelling with back or an outside tap finish the activity, so any load
			// error closes this screen.
			if(ERROR) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BlockedPeopleListActivity.this);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				});
				builder.setCancelable(true);
				builder.setMessage(ERROR_MSG);
				builder.setTitle("Problem Occurred");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						finish();						
					}
				});
			
			builder.create().show();
			
			}
			else {
				populateList();
			}

		}

	}

	/**
	 * Runs on the UI thread after a successful load and passes FBUserId to the adapter with the
	 * rows; an empty reply such as [] shows "No Blocked User" and sets no adapter.
	 */
	public void populateList() {
		TextView emptyText = (TextView) findViewById(R.id.text);
		
		if(data.size() != 0){
			emptyText.setVisibility(View.GONE);
		adapter = new BlockedPeopleListAdapter(BlockedPeopleListActivity.this,
				R.layout.blocked_people_list_item, data, FBUserId);
		list.setAdapter(adapter);
		}
		else {
			emptyText.setText("No Blocked User");
			emptyText.setVisibility(View.VISIBLE);
		}
	}
}
