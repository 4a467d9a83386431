/*
 * Binds each results row to a TestResultsDataClass entry, showing its title and its correct and
 * wrong counts. Three taps lead to FragmentResults or a popup: the positions button passes the
 * test id to getPosition, and the report button passes the result id to getReport. The title area
 * opens a popup with the title and details, which its okay button closes. testResults is the same
 * list that backs ArrayAdapter. Each listener captures the row's position and reads the entry at
 * click time.
 */
package com.velsavia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.db.classes.TestResultsDataClass;
import com.velsavia.fragment.FragmentResults;

import java.util.ArrayList;

public class CustomAdapterResults extends ArrayAdapter<TestResultsDataClass> {
	FragmentResults fragment;

	Context context;
	/**
	 * The constructor always replaces this list with the caller's list.
	 */
	ArrayList<TestResultsDataClass> testResults = new ArrayList<TestResultsDataClass>();

	public CustomAdapterResults(Context context,
			ArrayList<TestResultsDataClass> testResults, FragmentResults fragment) {
		super(context, R.layout.tabitemsofresults, testResults);
		this.testResults = testResults;
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated only when there is no recycled view. The cast requires context to
		// be an Activity.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tabitemsofresults, null);
		}
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView correct = (TextView) convertView.findViewById(R.id.correct);
		TextView wrong = (TextView) convertView.findViewById(R.id.wrong);
		Button positions = (Button) convertView.findViewById(R.id.positions);
		Button report = (Button) convertView.findViewById(R.id.report);
		LinearLayout mainTitleLayout = (LinearLayout) convertView
				.findViewById(R.id.main_title_layout);
		System.out.println("Value of position " + position);
		title.setText(testResults.get(position).alltitle_results);
		// Each count is appended after its label, so a value of 7 shows as "Correct: 7".
		correct.setText("Correct: " + testResults.get(position).allcorrect_results);
		wrong.setText("Wrong: " + testResults.get(position).allwrong_results);
		positions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Positions are looked up by test id, while the report below uses the result id.
				// Both ids come from different fields of the same entry.
				String myTest_Id = testResults.get(position).alltestid_results;
				System.out.println("My Test ID " + myTest_Id);
				fragment.getPosition(myTest_Id);
			}
		});
		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String result_Id = testResults.get(position).allresultsidresults;
				System.out.println("My Test ID " + result_Id);
				fragment.getReport(result_Id);
			}
		});
		mainTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				// The no-title feature has to be requested before setContentView, which is why
				// this call comes first.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.paid_test_detail_popup);
				TextView title=(TextView)dialog.findViewById(R.id.textView_offer);
				title.setText(testResults.get(position).alltitle_results);
				TextView description=(TextView)dialog.findViewById(R.id.description);
				description.setText(testResults.get(position).alltestdetails_results);
				Button okay_button=(Button) dialog.findViewById(R.id.okay_button);
				okay_button.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		return convertView;
	}
}
