/*
 * Home screen for the practice tests tab. onCreate reads the saved user name, profile image link
 * and login flags from the default preferences. It shows the rank, participation and win figures
 * cached in HomeActivity, and loads Fragment_Practice_Tests into main_container. Taps on the five
 * tab icons go through image_clicked, which swaps the fragment in place, opens another activity
 * after a short delay, or shows a login prompt. Each onResume fetches the user's stats again
 * through getWins when online and re-highlights the tab recorded in loaded. A purchase result
 * stores a flag in a separate preferences file and posts it to the server through
 * updatePurchaseValue.
 */
package com.velsavia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.fragment.Fragment_Contest;
import com.velsavia.fragment.Fragment_Practice_Tests;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityPractiseTest extends FragmentActivity {

	AlertDialog dlgAlert;
	ImageView ImgView_Preaparation, ImgView_Practice_Tests,
			ImgView_Daily_Contest, ImgView_Contest_Result,
			ImgView_Discussion_Forum;
	FragmentTransaction fragmentTransaction;
/**
 * Static, so shared by every instance of this activity; assigned in onCreate and read again in
 * onResume and updatePurchaseValue.
 */
static SharedPreferences sharedPreferences;
static SharedPreferences.Editor editor;
	int id_fb_image_value, purchaseInfo;
	/**
	 * Decides which tab icon onResume highlights: 2 means practice tests (the startup fragment)
	 * and 3 means contest; image_clicked sets it whenever it swaps the fragment.
	 */
	private int loaded = 2;
	ImageView header_icon;
	TextView header_title;

	/**
	 * The three stat strings start as "0" and are overwritten by getWins.onPostExecute, which
	 * always copies them into the stat views.
	 */
	String FB_image_id, static_total_wins = "0", static_participations = "0",
			static_world_rank = "0", FB_USER_ID, profile_image_url;
	CircleImageView iv_profile_pic;
	TextView wins_des, participations_des, world_des, tv_user_name;
	 NetorkConnection ntwrk_con = new NetorkConnection(ActivityPractiseTest.this);
	 /**
	  * Lists that hold at most one value each, filled by getWins in the background and read on the
	  * UI thread afterwards; onPreExecute clears them so a later fetch never leaves an old value
	  * at index 0.
	  */
	 ArrayList<String> total_wins = new ArrayList<String>();
		ArrayList<String> total_participations = new ArrayList<String>();
		ArrayList<String> rank = new ArrayList<String>();
		RequestQueue queue;
		/**
		 * Request code that onActivityResult compares against to recognise a returning purchase
		 * flow.
		 */
		private int PURCHASE = 200;
		String Update_Purchase_URL=Utils.BaseURL+"/iq_contest/purchase_info_save.php";
		String GetDate_URL=Utils.BaseURL+"/iq_test_preparation/user_rank_wins_participations.php";
		RelativeLayout visual_pattern_layout;
		/**
		 * Both are read from preferences in onCreate; in image_clicked, only skip_value 0 together
		 * with id 1 leads to PaidTestActivity.
		 */
		static int skip_value;
		static int id;
		String profile_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practise_test);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ActivityPractiseTest.this);
    	editor = sharedPreferences.edit();
		
		skip_value=sharedPreferences.getInt("skip", 0);
		id=sharedPreferences.getInt("registration", 0);
		queue = Volley.newRequestQueue(ActivityPractiseTest.this);
		
		world_des=(TextView) findViewById(R.id.world_des);
		participations_des=(TextView) findViewById(R.id.participations_des);
		wins_des=(TextView) findViewById(R.id.wins_des);
		
		
		// Cached values from HomeActivity are shown until getWins replaces them after its request
		// finishes.
		world_des.setText(HomeActivity.static_world_rank);
		participations_des.setText(HomeActivity.static_participations);
		wins_des.setText(HomeActivity.static_total_wins);
		iv_profile_pic=(CircleImageView)findViewById(R.id.iv_profile_pic);
		
		tv_user_name=(TextView)findViewById(R.id.tv_user_name);
		
		// A missing preference comes back as the literal string "null", which is why the checks
		// below compare against that text.
		profile_image_url = sharedPreferences.getString("pref_user_Link",
				"null");
		profile_name = sharedPreferences.getString("pref_user_Name",
				"null");

		System.out.println("Image url "+ profile_image_url );
		if (profile_name.equals("null"))
		{
			tv_user_name.setText("");
		}
		else {
			tv_user_name.setText(profile_name);
		}
		// A null, "null" or empty link all fall back to the bundled no_image drawable; a link that
		// fails to load shows empty_profile_pic instead.
		if(profile_image_url == null || profile_image_url.equals("null") || profile_image_url.length() == 0){
			Picasso.with(ActivityPractiseTest.this).load(R.drawable.no_image).error(R.drawable.empty_profile_pic).into(iv_profile_pic);

		}else{
			Picasso.with(ActivityPractiseTest.this).load(profile_image_url).error(R.drawable.empty_profile_pic).into(iv_profile_pic);
			System.out.println("Image url1 "+ profile_image_url );
		}

		header_title = (TextView) findViewById(R.id.header_title);
		header_icon = (ImageView) findViewById(R.id.header_icon);

		ImgView_Contest_Result = (ImageView) findViewById(R.id.iv_contest_result);
		ImgView_Daily_Contest = (ImageView) findViewById(R.id.iv_contest);
		ImgView_Discussion_Forum = (ImageView) findViewById(R.id.iv_discussion_forum);
		ImgView_Preaparation = (ImageView) findViewById(R.id.iv_preparation);
		ImgView_Practice_Tests = (ImageView) findViewById(R.id.iv_practice_test);
		header_title.setText("Practice Tests");
		header_icon.setBackgroundResource(R.drawable.icon02);

		// Practice tests is the default tab, which matches loaded starting at 2, so onResume
		// highlights the same icon.
		fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		fragmentTransaction.replace(R.id.main_container,
				new Fragment_Practice_Tests());

		fragmentTransaction.commit();

	}

	/**
	 * Routes a tab tap by view id. Practice tests and contest replace the fragment in
	 * main_container and record loaded. Preparation, contest result and forum start another
	 * activity or show a dialog. Each case then sets its own icon to the highlighted drawable and
	 * resets the other four.
	 */
	public void image_clicked(View v) {
		switch (v.getId()) {
		
		case R.id.iv_preparation:
			header_title.setText("Preparation");
			header_icon.setBackgroundResource(R.drawable.icon01);
			
			// The switch to ActivityHomeSub is posted with a 50 ms delay, so the icon updates
			// below run first; finish() then closes this screen so that back does not return here.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent=new Intent(ActivityPractiseTest.this , ActivityHomeSub.class);
					startActivity(intent);
					finish();
				}
			}, 50);
			
			ImgView_Preaparation.setImageResource(R.drawable.icon1);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
			break;

		case R.id.iv_practice_test:
			loaded = 2;
			header_title.setText("Practice Tests");
			header_icon.setBackgroundResource(R.drawable.icon02);

			// A new transaction is begun for every swap because a committed FragmentTransaction
			// cannot be committed again.
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

			fragmentTransaction.replace(R.id.main_container,
					new Fragment_Practice_Tests());
			fragmentTransaction.commit();

			ImgView_Practice_Tests.setImageResource(R.drawable.icon2);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Preaparation.setImageResource(R.drawable.icon01);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
			break;

		case R.id.iv_contest:
			loaded = 3;
			header_title.setText("Contest");
			header_icon.setBackgroundResource(R.drawable.icon03);

			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

			fragmentTransaction.replace(R.id.main_container,
					new Fragment_Contest());

			fragmentTransaction.commit();

			ImgView_Daily_Contest.setImageResource(R.drawable.icon3);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Preaparation.setImageResource(R.drawable.icon01);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
			break;

		// With skip 0 and registration 1 it opens PaidTestActivity. With skip 0 and registration
		// 0, or with any nonzero skip, it shows the login dialog. With skip 0 and any other
		// registration value it only updates the icons.
		case R.id.iv_contest_result:
			// if login redirect to paid Level
			if(skip_value== 0)
			{
				if(id==1)
				{
					
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent=new Intent(ActivityPractiseTest.this , PaidTestActivity.class);
						startActivity(intent);
						finish();
						
					}
				}, 50);
				}
			else if(id==0)
			{
				// The dialog reuses a generic layout: rate_us is relabelled "Okay" and only
				// dismisses, while later_dialog is relabelled "Login", opens SliderActivity and
				// closes this screen.
				final Dialog dialog = new Dialog(ActivityPractiseTest.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialoguebox);
				TextView textView_offer=(TextView) dialog.findViewById(R.id.textView_offer);
				TextView description=(TextView) dialog.findViewById(R.id.description);
				textView_offer.setText("Alert!");
				description.setText("Please Login To Participate In Paid Contest");
				Button ok_dialog = (Button) dialog.findViewById(R.id.rate_us);
				ok_dialog.setText("Okay");
				Button cancel_dialog = (Button) dialog
						.findViewById(R.id.later_dialog);
				cancel_dialog.setText("Login");
				cancel_dialog
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
								Intent intent=new Intent(ActivityPractiseTest.this , SliderActivity.class);
								startActivity(intent);
								finish();

							}
						});
				ok_dialog
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();

							}
						});
				dialog.show();
			}
			}
			else 
			{
				// The same login prompt, shown whenever skip is nonzero, whatever the registration
				// value.
				final Dialog dialog = new Dialog(ActivityPractiseTest.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialoguebox);
				TextView textView_offer=(TextView) dialog.findViewById(R.id.textView_offer);
				TextView description=(TextView) dialog.findViewById(R.id.description);
				textView_offer.setText("Alert!");
				description.setText("Please Login To Participate In Paid Contest");
				Button ok_dialog = (Button) dialog.findViewById(R.id.rate_us);
				ok_dialog.setText("Okay");
				Button cancel_dialog = (Button) dialog
						.findViewById(R.id.later_dialog);
				cancel_dialog.setText("Login");
				cancel_dialog
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
								Intent intent=new Intent(ActivityPractiseTest.this , SliderActivity.class);
								startActivity(intent);
								finish();

							}
						});
				ok_dialog
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();

							}
						});
				dialog.show();
			}
			ImgView_Contest_Result.setImageResource(R.drawable.icon4);
			ImgView_Preaparation.setImageResource(R.drawable.icon01);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
			break;

		case R.id.iv_discussion_forum:
			// The forum opens without finish(), unlike the other launches, so pressing back
			// returns to this screen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent=new Intent(ActivityPractiseTest.this , Forum.class);
					startActivity(intent);
				}
			}, 200);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Preaparation.setImageResource(R.drawable.icon01);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon5);
			break;

		}

	}
	/**
	 * The user id is read again on every resume so that getWins posts the current value. The stats
	 * request starts only when NetorkConnection reports connectivity; otherwise the earlier
	 * numbers stay on screen. The tab in loaded is then re-highlighted after all icons are reset.
	 */
	@Override
	public void onResume() {

		super.onResume();
		
		FB_USER_ID = sharedPreferences.getString("FB_User_Id",
				"null");
		
		if (ntwrk_con.isConnectingToInternet()) {
			new getWins().execute();
		}

		if (loaded == 1) {
			resetTabIcons();
			ImgView_Preaparation.setImageResource(R.drawable.icon1);
		}
		if (loaded == 2) {
			resetTabIcons();
			ImgView_Practice_Tests.setImageResource(R.drawable.icon2);
		}
		if (loaded == 3) {
			resetTabIcons();
			ImgView_Daily_Contest.setImageResource(R.drawable.icon3);
		}
		
	}
	/**
	 * Only a PURCHASE result with RESPONSE_CODE 0 counts; a missing extra reads as 9 and is
	 * ignored. On success the flag is committed synchronously to in_app_purchase_info before the
	 * server update is queued, and then the activity closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		if(requestCode == PURCHASE){
			int responseCode = data.getIntExtra("RESPONSE_CODE", 9);
			if(responseCode == 0){
				SharedPreferences purchase_info = getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = purchase_info.edit();
				editor.putInt("info", 1);
				editor.commit();
				updatePurchaseValue();
				purchaseInfo = purchase_info.getInt("info", 0);
				finish();
			}
		}

	}

	/**
	 * Fetches rank, wins and participations for FB_USER_ID from GetDate_URL; the network call runs
	 * in doInBackground, and only onPostExecute, on the UI thread, touches the views.
	 */
	public class getWins extends AsyncTask<Void,Void,Void>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rank.clear();
			total_wins.clear();
			total_participations.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userId", FB_USER_ID));

			ServiceHandler sh = new ServiceHandler();
			String jsonString = sh.makeServiceCall(GetDate_URL,
					ServiceHandler.POST, nameValuePairs);

			System.out.println("JSON VALUE "+jsonString);

			if (jsonString != null) {

				try {

					// All three getString calls run before any add, so a reply missing any key
					// throws with the lists still empty and onPostExecute keeps the previous
					// values.
					JSONObject jObj = new JSONObject(jsonString);
					String rankValue = jObj.getString("rank"), winsValue = jObj.getString("wins");
					String participationsValue = jObj.getString("participations");
					rank.add(rankValue);
					total_wins.add(winsValue);
					total_participations.add(participationsValue);


				}
				catch (Exception e) {
					e.printStackTrace();
					System.out.println("JSON VALUE2 ");
				}

			} else 
			{
				Log.e("Error", "Try again later");

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			System.out.println("Datatatatat1.2222222222222222 "+rank);
			System.out.println("Datatatatat1.2.1 "+total_wins);
			System.out.println("Datatatatat1.2.2 "+total_participations);
			

			// Each value of "null" is shown as "0"; for example, rank "null", wins "4" and
			// participations "9" display as 0, 4 and 9.
			if (rank.size() > 0)
			{
				if (total_wins.get(0).equals("null")) 
				{
					static_total_wins = "0";
				}
				else 
				{
					static_total_wins = total_wins.get(0);
				}

				if (total_participations.get(0).equals("null")) 
				{
					static_participations = "0";
				}
				else 
				{
					static_participations = total_participations.get(0);
				}

				if(rank.get(0).equals("null"))
				{
					static_world_rank = "0";
				}
				else 
				{
					static_world_rank = rank.get(0);
				}

				System.out.println("Rank Of Wolrd " + static_world_rank);

			}

			// The views are set even when the fetch failed, in which case they show the last
			// stored values or the initial "0".
			world_des.setText(static_world_rank);
			participations_des.setText(static_participations);
			wins_des.setText(static_total_wins);
		}
	}


	/**
	 * Puts all five tabs back to their unselected drawables; callers then highlight one of them.
	 */
	private void resetTabIcons() {

		ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
		ImgView_Contest_Result.setImageResource(R.drawable.icon04);
		ImgView_Preaparation.setImageResource(R.drawable.icon01);
		ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
		ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
	}

	/**
	 * Posts the user id as JSON {"UserId": id} to Update_Purchase_URL on the Volley queue. The
	 * reply's code is read, but every branch leaves state unchanged, and errors are only logged.
	 */
	public void updatePurchaseValue(){
		FB_USER_ID = sharedPreferences.getString("FB_User_Id",
				"null");
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", FB_USER_ID);
		

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Update_Purchase_URL,
				new JSONObject(params), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("response", response.toString());
						System.out.println("response of json" +response.toString());
						try {
							int code = response.getInt("code");
							switch (code) {
							case 200:
								break;
							case 5:
								break;
							default:
								break;
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String loginResponse = "is Login:"+error.getMessage();
						Log.e("error Login", loginResponse);
					}
				}) {

			// Sends a JSON content type with the device's default HTTP agent on every attempt of
			// this request.
			@Override
			public java.util.Map<String, String> getHeaders()
					throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("User-agent", System.getProperty("http.agent"));
				return headers;
			}
		};
		// A 20 second timeout with 0 retries means the update is sent only once; the 1.0 backoff
		// multiplier has no effect without retries.
		req.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				0,
				1.0f));
		queue.add(req);
	}
}
