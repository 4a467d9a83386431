/*
 * Screen listing contest result periods for the contest type in Fragment_Contest.test_type, and
 * opening the results for a chosen period. getMonths posts the type to the server, fills the
 * parallel lists months and months_ids in the background, then either fills the ListView or shows
 * a retry layout whose tap reloads when connected. Tapping a row sends its date, test id and a
 * first-row flag to ResultsListActivityMonthly and sets the static month_name. The options menu
 * offers settings, the store and sharing, and sharing is finished by onActivityResult.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.adapter.MonthsListCustomAdapter;
import com.velsavia.fragment.Fragment_Contest;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.ShareApp;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyContestResult extends Activity 
{
	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static MonthlyContestResult monthlyContestResult;
	ListView list;
	String GetMonths_URL =Utils.BaseURL
			+ "/iq_test_preparation/get_months.php";
	ProgressDialog dialog;
	JSONObject json_obj;
	JSONArray json_array;
	/**
	 * months and months_ids are filled in step from the same JSON object, so the same index in
	 * each refers to one entry, and a list row's position indexes both lists.
	 */
	ArrayList<String> months = new ArrayList<String>();
	ArrayList<String> months_ids=new ArrayList<String>();
	/**
	 * Static so code outside this instance can read the name of the last tapped period.
	 */
	public static String month_name;
	TextView header_title;
	String clickedTestId = "";
	private MyCustomProgressDialog pDialog;
	MyCustomErrorLayout errorLayout;
	boolean ERROR;
	String ERROR_MSG;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest_result_dates);
		monthlyContestResult = MonthlyContestResult.this;

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		// The retry tap does nothing while offline; once connected, it hides the error layout and
		// runs getMonths again.
		errorLayout = new MyCustomErrorLayout(
				this, parentLayout, "Problem Occurred\nTap to retry", 
				R.drawable.error_in_comment, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(Utils.isInternetConnected(MonthlyContestResult.this)){
							errorLayout.dismiss();
							new getMonths().execute();
						}
					}
				});

		RelativeLayout back_layout=(RelativeLayout)findViewById(R.id.back_button);
		back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				MonthlyContestResult.this.finish();
			}
		});

		pDialog = new MyCustomProgressDialog(this);
		header_title = (TextView) findViewById(R.id.header_title);
		// The header depends on test_type: "m" gives the monthly title, and any other value gives
		// the weekly title.
		if(Fragment_Contest.test_type=="m")
		{
			header_title.setText("Monthly Contest Results");
		}
		else
		{
			header_title.setText("Weekly Contest Results");
		}


		list=(ListView)findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, final View view, final int position,long id) 
			{

				MonthlyContestResult.month_name="";
				// The row position selects the test id from the parallel list of ids.
				clickedTestId = months_ids.get(position);

				MonthlyContestResult.month_name = months.get(position);
				System.out.println("IDDDDD "+clickedTestId);

				Animation animation =
						AnimationUtils.loadAnimation(MonthlyContestResult.this, R.anim.alpha);
				animation.reset();
				view.startAnimation(animation);

				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if(activeNetInfo != null && activeNetInfo.isConnected()){
					Intent intent = new
							Intent(MonthlyContestResult.this, ResultsListActivityMonthly.class);
					intent.putExtra("date", months.get(position));
					intent.putExtra("position_item_clicked", clickedTestId);
					// Only the first row is sent with temporary=true. For example, position 0
					// gives true and position 3 gives false.
					if(position == 0){
						intent.putExtra("temporary", true);
					}else{
						intent.putExtra("temporary", false);
					}
					
					startActivity(intent);

				}else{

					// Offline, a custom popup is shown whose okay button finishes this whole
					// screen rather than just closing the popup.
					Dialog dialog = new Dialog(MonthlyContestResult.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.number_patter_popup);
					TextView heading = (TextView) dialog.findViewById(R.id.textView_offer);
					heading.setText("Oops!");
					TextView text = (TextView) dialog.findViewById(R.id.description);
					text.setText("Unable to connect to Server. " +
							"Make sure that your device is connected to internet and try again.");

					Button okay = (Button) dialog.findViewById(R.id.okay_button);
					okay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MonthlyContestResult.this.finish();
						}
					});
					dialog.show();

				}
			}
		});

		// The first load runs only when connected; otherwise the error layout is shown, and its
		// tap retries.
		if(Utils.isInternetConnected(this)){
			new getMonths().execute();
		}else{
			errorLayout.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.app_settings:
			Intent new_intent = new Intent(MonthlyContestResult.this,Settings.class);
			startActivity(new_intent);
			return true;

		case R.id.moreapps:
			Intent moreAppsIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:ExamplePublisher"));
			startActivity(moreAppsIntent);
			return true;

		case R.id.rate2:
			Intent rate_intent = new Intent(
					Intent.ACTION_VIEW,

					Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
			startActivity(rate_intent);
			return true;

		case R.id.share2:
			dialog = ProgressDialog.show(
					MonthlyContestResult.this, "Share IQ Test Preparation on Facebook",
					"Please wait while App is sharing on your facebook timeline",
					true);
			Thread thread = new Thread(new Runnable() {
				public void run() {
					shareApp();
				}
			});
			thread.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the share callback. The dialog is null until the share item
		// has been chosen, which is why it is checked.
		ShareApp.callbackManager.onActivityResult(requestCode, 
				resultCode, data);
		if (dialog != null)
			dialog.dismiss();
	}

	public void shareApp() {

		new ShareApp(MonthlyContestResult.this).share();
	}

	public class getMonths extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared at the start of each run so an earlier failure does not carry over to a
			// retry.
			ERROR = false;
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ERROR = false;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends the contest type so the server returns the periods for that type only.
			params.add(new BasicNameValuePair("testtype", Fragment_Contest.test_type));
			ServiceHandler handler = new ServiceHandler();
			final String json = handler.makeServiceCall(GetMonths_URL,
					ServiceHandler.POST, params);
			if(json != null){
				try{
					// Expects a JSON array of objects, each with DateDescription and TestId. If
					// parsing fails partway, entries added before the failure remain in the lists
					// and ERROR is set.
					json_array = new JSONArray(json);
					for(int i=0;i<json_array.length();i++){
						json_obj = json_array.getJSONObject(i);
						String date = json_obj.getString("DateDescription");
						months.add(date);
						months_ids.add(json_obj.getString("TestId"));
					}
				}catch (JSONException e) {
					e.printStackTrace();
					ERROR = true;
				}
			}else{
				// A null reply means no response arrived, which is treated the same as a parse
				// failure.
				ERROR = true;
				ERROR_MSG = "Problem occurred while fetching results. " +
						"Make sure your internet connection is working properly and try again later.";
				Log.e("Error", "Try again later");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The progress dialog is hidden before either the error layout or the list is shown.
			pDialog.dismiss();
			if(ERROR){
				errorLayout.show();
			}else{
				populateList();
			}
		}
	}

	public void populateList()
	{
		// The adapter receives only the names; the ids stay in months_ids for the click handler.
		MonthsListCustomAdapter adapter = new MonthsListCustomAdapter(this,R.layout.dates_list_item, months);
		list.setAdapter(adapter);
	}

	/*PROGRESS DIALOG CLASS*/
	public class TransparentProgressDialog extends Dialog 
	{

		/**
		 * Image that the dialog spins while it is shown.
		 */
		private ImageView _iv;

		public TransparentProgressDialog(Context context, int resourceIdOfImage) {
			super(context, R.style.TransparentProgressDialog);
			WindowManager.LayoutParams wmlp = getWindow().getAttributes();

			// Centers the dialog window horizontally.
			wmlp.gravity = Gravity.CENTER_HORIZONTAL;
			getWindow().setAttributes(wmlp);
			setTitle(null);
			// Not cancelable, so the user cannot close it; it closes only when code dismisses it.
			setCancelable(false);
			setOnCancelListener(null);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lParam1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			_iv = new ImageView(context);
			_iv.setImageResource(resourceIdOfImage);
			linearLayout.addView(_iv, lParam1);
			LinearLayout.LayoutParams lParam2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			addContentView(linearLayout, lParam2);
		}

		@Override
		public void show() {
			super.show();
			// The pivot at 0.5 relative to the view itself is the image's center. The image turns
			// 0 to 360 degrees at an even speed over 3000 ms and repeats without end, one full
			// turn every 3 seconds.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, .5f,
					Animation.RELATIVE_TO_SELF, .5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(3000);
			_iv.setAnimation(anim);
			_iv.startAnimation(anim);
		}
	}
	/*PROGRESS DIALOG CLASS ENDS*/
}
