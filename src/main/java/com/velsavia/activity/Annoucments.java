/*
 * Downloads a JSON array of announcements with one POST through Volley and shows them in a list.
 * onCreate sets up the views, the retry layout and an adapter over the shared list, then calls
 * getAnnouncements. Each call to getAnnouncements empties the list, shows the progress bar and
 * refills the list from the response. Tapping the retry layout dismisses it and calls
 * getAnnouncements again, so the list is rebuilt from nothing each time.
 */
package com.velsavia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The announcements from the backend (popup menu item and "announcement" notifications of ActivityHomeSub). */
public class Annoucments extends AppCompatActivity {

	Context context;
	ListView listView;
	ProgressBar progressBar;
	TextView emptyText;
	MyCustomErrorLayout errorLayout;
	/**
	 * Each entry holds {title, text, date}, the order in which getView reads indices 0, 1 and 2.
	 */
	ArrayList<String[]> list = new ArrayList<String[]>();
	ArrayAdapter<String[]> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annoucments);
		context = this;

		listView = (ListView) findViewById(R.id.list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		emptyText = (TextView) findViewById(R.id.text);
		errorLayout = new MyCustomErrorLayout(this, (RelativeLayout) findViewById(R.id.parentLayout),
				"Problem Occurred\nTap to retry", R.drawable.error_in_comment, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						errorLayout.dismiss();
						getAnnouncements();
					}
				});

		adapter = new ArrayAdapter<String[]>(this, R.layout.announcement_list_item, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when the list offers one, so only new rows are
				// inflated.
				View row = convertView != null ? convertView
						: LayoutInflater.from(context).inflate(R.layout.announcement_list_item, parent, false);
				String[] item = getItem(position);
				((TextView) row.findViewById(R.id.announcement_title)).setText(item[0]);
				((TextView) row.findViewById(R.id.announcement_text)).setText(item[1]);
				((TextView) row.findViewById(R.id.announcement_date)).setText(item[2]);
				return row;
			}
		};
		listView.setAdapter(adapter);

		getAnnouncements();
	}

	void getAnnouncements() {
		// The list is cleared first so that a retry does not append to rows already loaded.
		list.clear();
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		String getAnnouncementsUrl = Utils.BaseURL + "/iq_test_preparation/get_announcements.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, getAnnouncementsUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressBar.setVisibility(View.GONE);
						try {
							JSONArray array = new JSONArray(response);
							for (int i = 0; i < array.length(); i++) {
								JSONObject one = array.getJSONObject(i);
								// optString gives an empty string for a missing key, so an object
								// without "title" still adds a row instead of failing the whole
								// array.
								list.add(new String[] { one.optString("title"), one.optString("text"),
										one.optString("date") });
							}
							adapter.notifyDataSetChanged();
							// A valid but empty array such as "[]" reaches here and shows the
							// empty text, not the error layout.
							if (list.isEmpty())
								emptyText.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							// Any response that is not a JSON array of objects shows the retry
							// layout; rows added before the failing element stay in the list.
							errorLayout.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressBar.setVisibility(View.GONE);
						errorLayout.show();
					}
				});
		// A 20-second timeout with 0 retries means a slow server fails once into the error layout
		// instead of being asked again.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Each call creates a new request queue.
		Volley.newRequestQueue(context).add(stringRequest);
	}
}
