/*
 * Shows the user's bought tests as a list, using data held by a PaidTestActivity: the parent
 * fragment, or the static activityTabsData when there is none. Each onResume reads code_of_mytests
 * and myTests from that object and shows the list, a "no purchases" message or an error message.
 * StartTest asks for confirmation and then launches MyTest for the chosen test. The static
 * test_attempted flag makes the next onResume hide the list and ask the parent to download again;
 * the parent's response can then re-render this tab through reloadFragmentsData.
 */
package com.velsavia.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.activity.MyTest;
import com.velsavia.adapter.CustomAdapterMyTests;
import com.velsavia.utils.Utils;

public class FragmentsMyTests extends Fragment {
	RequestQueue queue;
	RelativeLayout no_data_found_layout;
	TextView no_data_found_text;
	ListView list = null;
	public static FragmentsMyTests fragmentsList;
	PaidTestActivity parentFragment = null;
	FragmentsMyTests fragmentsMyTests = null;
	CustomAdapterMyTests adapter;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	String fb_user_id;
	View root;
	public String test_id;
	public static boolean test_attempted = false;
	public boolean paid_test_value = false;
	String GetMyTest_URL = Utils.BaseURL + "/iq_contest/my_tests.php",
			FB_USER_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_my_tests, container, false);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		editor = sharedPreferences.edit();
		queue = Volley.newRequestQueue(getActivity());
		list = (ListView) root.findViewById(R.id.list);
		no_data_found_text = (TextView) root.findViewById(R.id.no_data_found_text);
		no_data_found_layout = (RelativeLayout) root.findViewById(R.id.no_data_found_layout);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the queue made in onCreateView; the next onCreateView makes a new one.
		queue.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("mytest on resume", "mytest on resume");

		// The parent PaidTestActivity fragment, or the data of activity.PaidTestActivity.
		parentFragment = PaidTestActivity.of(this);

		// The parent's codes start at 1 until a response sets them, so a tab shown before the
		// first download falls to the last branch and shows the error text.
		if (parentFragment.code_of_mytests == 200) {
			System.out.println("my test2 ");
			no_data_found_layout.setVisibility(View.INVISIBLE);
			list.setVisibility(View.VISIBLE);
			// A new adapter is built on every resume over the parent's myTests list, which the
			// parent clears and refills in place.
			adapter = new CustomAdapterMyTests(getActivity(),
					parentFragment.myTests, this);
			list.setAdapter(adapter);
		} else if(parentFragment.code_of_mytests == 5) {
			no_data_found_layout.setVisibility(View.VISIBLE);
			no_data_found_text.setText("You Do Not Buy Any Test or You Have Attempted All Tests");
		} else {
			no_data_found_layout.setVisibility(View.VISIBLE);
			no_data_found_text.setText("Problem Occurred, Try Again");
		}

		System.out.println("onresume my test4 " + test_attempted);
		// Static, so it is shared by every instance and can be set while this fragment is not
		// shown; it is cleared here before the reload so that one flag causes one download.
		if (test_attempted) {
			test_attempted = false;
			System.out.println("onresume my test5 ");
			// Both views are hidden while the download runs; the parent's response renders this
			// tab again.
			list.setVisibility(View.INVISIBLE);
			no_data_found_layout.setVisibility(View.INVISIBLE);
			parentFragment.downloadAllpaidtests();
		}
	}

	/**
	 * The id is kept in a field because the Yes listener reads it later through
	 * FragmentsMyTests.this; the title is captured directly from the parameter.
	 */
	public void StartTest(String test_id, String title) {
		this.test_id = test_id;

		System.out.println("My Test ID " + this.test_id);
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoguebox);
		TextView textview = (TextView) dialog.findViewById(R.id.textView_offer);
		TextView description = (TextView) dialog.findViewById(R.id.description);
		textview.setText("Alert!");
		description.setText("Do you want to start test.?");
		Button yes_button = (Button) dialog.findViewById(R.id.rate_us);
		yes_button.setText("Yes");
		Button no_button = (Button) dialog.findViewById(R.id.later_dialog);
		no_button.setText("No");

		no_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yes_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// If no id was ever stored, the literal string "null" is sent as the user id.
				fb_user_id = sharedPreferences.getString("FB_User_Id", "null");

				Intent intent = new Intent(getActivity(), MyTest.class);
				intent.putExtra("FBUserId", fb_user_id);
				intent.putExtra("test_id", FragmentsMyTests.this.test_id);
				intent.putExtra("paid_test_value", paid_test_value);
				// Sends the current value of the static flag, which onResume resets to false.
				intent.putExtra("test_attempted", test_attempted);
				intent.putExtra("testTitle", title);
				getActivity().startActivity(intent);
			}
		});

		dialog.show();
	}

	/**
	 * Does nothing until onResume has built an adapter, which happens only when code_of_mytests is
	 * 200.
	 */
	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
