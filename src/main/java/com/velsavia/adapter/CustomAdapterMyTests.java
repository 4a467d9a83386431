/*
 * Fills each list row from a MyTestDataClass entry with its title and question count, and handles
 * two taps. The start control passes the entry's test id and title to the owning FragmentsMyTests
 * through StartTest. The title area opens a popup with the title and details. The list given to
 * the constructor is both ArrayAdapter's backing list and myTests, so the two always hold the same
 * entries. Listeners capture the row position and read the entry when tapped, not when bound.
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
import com.velsavia.db.classes.MyTestDataClass;
import com.velsavia.fragment.FragmentsMyTests;

import java.util.ArrayList;

public class CustomAdapterMyTests extends ArrayAdapter<MyTestDataClass> {

	FragmentsMyTests fragment;

	Context context;
	/**
	 * The constructor always replaces this list with the caller's list.
	 */
	ArrayList<MyTestDataClass> myTests = new ArrayList<MyTestDataClass>();

	public CustomAdapterMyTests(Context context,
			ArrayList<MyTestDataClass> myTests, FragmentsMyTests fragment) {
		super(context, R.layout.tabitemsofmytest, myTests);
		this.context = context;
		this.fragment = fragment;
		this.myTests = myTests;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is, and only a null convertView is inflated. Inflating
		// casts context to Activity, so a context of any other type throws ClassCastException
		// here.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tabitemsofmytest, null);
		}
		System.out.println("Value of position1 " + position);
		TextView title = (TextView) convertView.findViewById(R.id.title_alltest);
		TextView allquestions = (TextView) convertView
				.findViewById(R.id.total_questions);
		TextView startButton = (TextView) convertView
				.findViewById(R.id.start_button);

		LinearLayout mainTitleLayout = (LinearLayout) convertView
				.findViewById(R.id.main_title_layout);
		System.out.println("Value of position " + position);
		title.setText(myTests.get(position).alltitle);
		allquestions.setText("Total Questions: " + myTests.get(position).allquestions);

		// Because position is final, the listener looks up the entry at click time. If the list
		// changed after binding, it reads whatever sits at that index then.
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String myTest_Id = myTests.get(position).alltestidmytest;
				System.out.println("My Test ID " + myTest_Id);
				fragment.StartTest(myTest_Id,
						myTests.get(position).alltitle);
			}
		});

		mainTitleLayout.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				// Android requires window features to be requested before setContentView adds
				// content, so this call must come first.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.paid_test_detail_popup);
				TextView title=(TextView)dialog.findViewById(R.id.textView_offer);
				title.setText(myTests.get(position).alltitle);
				TextView description=(TextView)dialog.findViewById(R.id.description);
				description.setText(myTests.get(position).alltestdetails_mytest);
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
