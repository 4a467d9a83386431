/*
 * Loads the contest dates with one POST, parses each "TestDate" as yyyy-MM-dd into the adapter's
 * list, and opens ResultsListActivity for the tapped date. getDates collects into its own list and
 * swaps it into data only on success, so a failed load keeps whatever list is already shown. The
 * static field holds the live instance and is cleared in onDestroy only while it still points to
 * this instance.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.adapter.DatesListCustomAdapter;
import com.velsavia.adapter.DatesListDataClass;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * The dates that have daily contest results, newest first; a date opens its ranking in
 * ResultsListActivity. Today's (GMT) results are temporary.
 */
public class ContestResultDates extends Activity {

	/**
	 * Cleared only when it still refers to this instance, so destroying an older instance does not
	 * drop a newer one.
	 */
	public static ContestResultDates contestResultDates;
	String GetDates_URL = Utils.BaseURL + "/iq_test_preparation/get_contest_dates.php";
	ArrayList<DatesListDataClass> data = new ArrayList<DatesListDataClass>();
	ListView list;
	/**
	 * Uses the default time zone both to parse the server dates and to format them back, so each
	 * round trip returns the same text.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private MyCustomProgressDialog pDialog;
	MyCustomErrorLayout errorLayout;
	boolean ERROR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest_result_dates);
		contestResultDates = this;

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		errorLayout = new MyCustomErrorLayout(this, parentLayout, "Problem Occurred\nTap to retry",
				R.drawable.error_in_comment, new View.OnClickListener() {
					public void onClick(View v) {
						if (Utils.isInternetConnected(ContestResultDates.this)) {
							errorLayout.dismiss();
							new getDates().execute();
						}
					}
				});

		RelativeLayout back_layout = (RelativeLayout) findViewById(R.id.back_button);
		back_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		pDialog = new MyCustomProgressDialog(this);
		((TextView) findViewById(R.id.header_title)).setText("Daily Contest Results");

		list = (ListView) findViewById(R.id.list);
		list.setAdapter(new DatesListCustomAdapter(this, R.layout.dates_list_item, data));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Animation animation = AnimationUtils.loadAnimation(ContestResultDates.this, R.anim.alpha);
				animation.reset();
				view.startAnimation(animation);

				SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd");
				// Today is taken in GMT. For example, at 22:00 local time in UTC-5 it is already
				// 03:00 the next day in GMT, so the row for that next day is the one marked
				// temporary.
				gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				String date = format.format(data.get(position).date);

				Intent intent = new Intent(ContestResultDates.this, ResultsListActivity.class);
				intent.putExtra("date", date);
				intent.putExtra("temporary", date.equals(gmt.format(new Date())));
				startActivity(intent);
			}
		});

		if (Utils.isInternetConnected(this))
			new getDates().execute();
		else
			errorLayout.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contestResultDates == this)
			contestResultDates = null;
	}

	public class getDates extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled in the background and copied into data on the main thread in onPostExecute.
		 */
		ArrayList<DatesListDataClass> dates = new ArrayList<DatesListDataClass>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ERROR = false;
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String json = new ServiceHandler().makeServiceCall(GetDates_URL, ServiceHandler.POST, new ArrayList<NameValuePair>());
			Log.e("dates json", String.valueOf(json));
			try {
				JSONArray json_array = new JSONArray(json);
				// A single object without TestDate, or with a date in another pattern, fails the
				// whole load.
				for (int i = 0; i < json_array.length(); i++)
					dates.add(new DatesListDataClass(format.parse(json_array.getJSONObject(i).getString("TestDate"))));
			} catch (Exception e) {
				ERROR = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (ERROR) {
				errorLayout.show();
				return;
			}
			// Replacing the contents rather than appending keeps retries from duplicating dates.
			data.clear();
			data.addAll(dates);
			((DatesListCustomAdapter) list.getAdapter()).notifyDataSetChanged();
			TextView no_data = (TextView) findViewById(R.id.text);
			no_data.setText("No Results Found");
			// An empty array shows "No Results Found".
			no_data.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
