/*
 * Hosts the contest area: a header, a row of five tab icons, a fragment container, and the user's
 * name, picture and rank, wins and participation counts. image_clicked either swaps the fragment
 * in main_container, starts another activity after a short delay, or shows a login prompt, and
 * then highlights the tapped icon. The loaded field records which fragment is showing, so onResume
 * can restore that highlight. onResume also starts getWins when NetorkConnection reports a
 * connection. getWins clears three lists on the main thread, fills them from a POST reply in the
 * background, and writes the values into the three stat views.
 */
package com.velsavia.activity;

import android.app.Dialog;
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

import com.velsavia.R;
import com.velsavia.fragment.Fragment_Contest;
import com.velsavia.fragment.Fragment_Practice_Tests;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityContestSub extends FragmentActivity {
	ImageView header_icon, ImgView_Daily_Contest, ImgView_Preaparation,
			ImgView_Practice_Tests, ImgView_Discussion_Forum,
			ImgView_Contest_Result;
	FragmentTransaction fragmentTransaction;
	/**
	 * Tells onResume which tab's icon to highlight: 1 is Preparation, 2 is Practice Tests and 3 is
	 * Contest. The start value 3 matches the fragment onCreate loads, and any other value leaves
	 * the icons as they are.
	 */
	private int loaded = 3;
	TextView header_title;
	/**
	 * These are static, so every instance shares them; onCreate reloads them from the default
	 * preferences each time it runs.
	 */
	static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	CircleImageView iv_profile_pic;
	String profile_image_url;
	TextView tv_user_name;
	AlertDialog dlgAlert;
	String profile_name;
	/**
	 * Read in onCreate from the "skip" and "registration" keys, both defaulting to 0.
	 * image_clicked uses them to decide what the contest result tab does.
	 */
	static int skip_value, id;

	RelativeLayout visual_pattern_layout;

	TextView world_des, participations_des, wins_des;

	/**
	 * These start at "0" and keep the last parsed values. onPostExecute always writes them into
	 * the stat views, even when no new data arrived.
	 */
	String static_total_wins = "0";
	String static_participations = "0";
	String static_world_rank = "0";
	/**
	 * Built during field initialisation with this activity as its argument, before onCreate runs.
	 */
	NetorkConnection ntwrk_con = new NetorkConnection(ActivityContestSub.this);
	/**
	 * Each list holds at most one element, and getWins fills all three together.
	 */
	ArrayList<String> total_wins = new ArrayList<String>();
	ArrayList<String> total_participations = new ArrayList<String>();
	ArrayList<String> rank = new ArrayList<String>();

	String FB_USER_ID, FB_image_id;
	int id_fb_image_value;

	/**
	 * Receives a POST with a userId parameter; the reply is parsed as a JSON object with rank,
	 * wins and participations keys.
	 */
	String GetDate_URL = Utils.BaseURL
			+ "/iq_test_preparation/user_rank_wins_participations.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest_sub);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ActivityContestSub.this);
		editor = sharedPreferences.edit();
		skip_value = sharedPreferences.getInt("skip", 0);
		id = sharedPreferences.getInt("registration", 0);

		world_des = (TextView) findViewById(R.id.world_des);
		participations_des = (TextView) findViewById(R.id.participations_des);
		wins_des = (TextView) findViewById(R.id.wins_des);
		// Shows the counts held in HomeActivity's static fields until getWins, started from
		// onResume, replaces them.
		world_des.setText(HomeActivity.static_world_rank);
		participations_des.setText(HomeActivity.static_participations);
		wins_des.setText(HomeActivity.static_total_wins);

		iv_profile_pic = (CircleImageView) findViewById(R.id.iv_profile_pic);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);

		// The string "null" is the default, so a missing key and a stored "null" are handled the
		// same way below.
		profile_image_url = sharedPreferences.getString("pref_user_Link",
				"null");
		profile_name = sharedPreferences.getString("pref_user_Name", "null");
		System.out.println("Image url " + profile_image_url);
		if (profile_name.equals("null")) {
			tv_user_name.setText("");
		} else {
			tv_user_name.setText(profile_name);
		}

		// A real URL is loaded by Picasso, with empty_profile_pic shown on error. Otherwise the
		// bundled no_image drawable is shown.
		if (profile_image_url != null && !profile_image_url.equals("null")
				&& profile_image_url.length() != 0) {

			Picasso.with(ActivityContestSub.this).load(profile_image_url)
					.error(R.drawable.empty_profile_pic).into(iv_profile_pic);
			System.out.println("Image url1 " + profile_image_url);
		} else {
			Picasso.with(ActivityContestSub.this).load(R.drawable.no_image)
					.error(R.drawable.empty_profile_pic).into(iv_profile_pic);
		}

		header_title = (TextView) findViewById(R.id.header_title);
		header_icon = (ImageView) findViewById(R.id.header_icon);
		header_title.setText("Contest");
		header_icon.setBackgroundResource(R.drawable.icon03);

		ImgView_Contest_Result = (ImageView) findViewById(R.id.iv_contest_result);
		ImgView_Daily_Contest = (ImageView) findViewById(R.id.iv_contest);
		ImgView_Discussion_Forum = (ImageView) findViewById(R.id.iv_discussion_forum);
		ImgView_Preaparation = (ImageView) findViewById(R.id.iv_preparation);
		ImgView_Practice_Tests = (ImageView) findViewById(R.id.iv_practice_test);

		// The Contest fragment is the initial content, which is why loaded starts at 3.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.main_container, new Fragment_Contest());
		fragmentTransaction.commit();
	}

	public void image_clicked(View v) {
		// Each handled case ends by giving the tapped icon its iconN drawable and every other icon
		// its icon0N form, so only one tab looks selected.
		switch (v.getId()) {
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

		case R.id.iv_contest_result:
			// A nonzero skip value always leads to the login prompt. With skip at 0, registration
			// 1 opens PaidTestActivity and registration 0 shows the same prompt. Any other
			// registration value only updates the icons.
			if (skip_value == 0) {

				if (id == 1) {

					// A Handler built with no looper argument binds to the current thread, here
					// the main one. The activity therefore starts 50 ms later, after the icon
					// updates below have run.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// This method will be executed once the timer is
							// over
							Intent updateIntent = new Intent(
									ActivityContestSub.this,
									PaidTestActivity.class);
							startActivity(updateIntent);

						}
					}, 50);

				} else if (id == 0) {
					// Reuses the generic dialoguebox layout. rate_us is relabelled Okay and only
					// dismisses the dialog; later is relabelled Login, opens SliderActivity and
					// finishes this activity.
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialoguebox);
					TextView textView_offer = (TextView) dialog
							.findViewById(R.id.textView_offer);
					TextView description = (TextView) dialog
							.findViewById(R.id.description);
					textView_offer.setText("Alert!");
					description.setText("Please Login To Participate In Paid Contest");

					Button rate_us = ((Button) dialog
							.findViewById(R.id.rate_us));
					rate_us.setText("Okay");
					Button later = ((Button) dialog
							.findViewById(R.id.later_dialog));
					later.setText("Login");
					later.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent i = new Intent(ActivityContestSub.this,
									SliderActivity.class);
							startActivity(i);
							finish();
						}
					});

					rate_us.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}

			} else {

				// This is the same prompt as the registration-0 branch above, shown here for any
				// nonzero skip value.
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialoguebox);
				TextView textView_offer = (TextView) dialog
						.findViewById(R.id.textView_offer);
				TextView description = (TextView) dialog
						.findViewById(R.id.description);
				textView_offer.setText("Alert!");
				description
						.setText("Please Login To Participate In Paid Contest");

				Button rate_us = ((Button) dialog.findViewById(R.id.rate_us));
				rate_us.setText("Okay");
				Button later = ((Button) dialog.findViewById(R.id.later_dialog));
				later.setText("Login");
				later.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent i = new Intent(ActivityContestSub.this,
								SliderActivity.class);
						startActivity(i);
						finish();
					}
				});

				rate_us.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

			}

			// The icons change even when only a dialog was shown. loaded is left as it was, so the
			// next onResume moves the highlight back to the visible fragment's tab.
			ImgView_Contest_Result.setImageResource(R.drawable.icon4);
			ImgView_Preaparation.setImageResource(R.drawable.icon01);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);

			break;

		case R.id.iv_discussion_forum:

			// Forum opens 200 ms later and this activity stays open beneath it. On return,
			// onResume moves the highlight back to the tab that loaded names.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// This method will be executed once the timer is over
					Intent updateIntent = new Intent(ActivityContestSub.this,
							Forum.class);
					startActivity(updateIntent);
				}
			}, 200);

			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Preaparation.setImageResource(R.drawable.icon01);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon5);

			break;

		case R.id.iv_preparation:
			// The header changes here, then 50 ms later ActivityHomeSub starts and this activity
			// finishes, so loaded is not updated.
			header_title.setText("Preparation");
			header_icon.setBackgroundResource(R.drawable.icon01);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// This method will be executed once the timer is over
					Intent updateIntent = new Intent(ActivityContestSub.this,
							ActivityHomeSub.class);
					startActivity(updateIntent);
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
			// Practice Tests stays inside this activity as a fragment, so loaded becomes 2 and
			// onResume keeps this tab highlighted.
			loaded = 2;
			header_title.setText("Practice Tests");
			header_icon.setBackgroundResource(R.drawable.icon02);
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
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so getWins posts the current id; a missing key sends the string
		// "null" as userId.
		FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");

		// Stats are refreshed on every resume, but only when connected; without a connection the
		// views keep their current text.
		boolean result = ntwrk_con.isConnectingToInternet();
		if (result) {
			new getWins().execute();

		}
		// Restores the highlight after a tab has changed the icons or opened another activity,
		// such as Forum.
		if (loaded == 1) {
			resetTabIcons();
			ImgView_Preaparation.setImageResource(R.drawable.icon1);
		} else if (loaded == 2) {
			resetTabIcons();
			ImgView_Practice_Tests.setImageResource(R.drawable.icon2);

		} else if (loaded == 3) {
			resetTabIcons();
			ImgView_Daily_Contest.setImageResource(R.drawable.icon3);

		}
	}

	private void resetTabIcons() {
		ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
		ImgView_Contest_Result.setImageResource(R.drawable.icon04);
		ImgView_Preaparation.setImageResource(R.drawable.icon01);
		ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
		ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);

	}

	/**
	 * A new instance is executed on each resume, since an AsyncTask can run only once.
	 */
	public class getWins extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The lists are cleared on the main thread before the background request. After a
			// failed request all three are still empty, and onPostExecute skips parsing.
			rank.clear();
			total_wins.clear();
			total_participations.clear();
		}

		@Override
		protected Void  doInBackground(
				Void... params) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			// The id is sent as a form field named userId through ServiceHandler's POST path.
			postParams.add(new BasicNameValuePair("userId", FB_USER_ID));

			String jsonStr = sh.makeServiceCall(GetDate_URL,
					ServiceHandler.POST, postParams);

			System.out.println("JSON VALUE " + jsonStr);
			// A null reply is only logged. A key missing from the JSON throws here and is caught
			// before any list is filled.
			if (jsonStr != null) {
				try {

					JSONObject jsonObj = new JSONObject(jsonStr);

					// All three getString calls finish before any add, so the lists gain an entry
					// together or not at all. That is why onPostExecute only checks the size of
					// rank.
					String rankValue = jsonObj.getString("rank"), winsValue = jsonObj.getString("wins");
					String participationsValue = jsonObj.getString("participations");
					rank.add(rankValue);
					total_wins.add(winsValue);
					total_participations.add(participationsValue);

				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("JSON VALUE2 ");
				}

			} else {
				Log.e("Error", "Try again later");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			System.out.println("Datatatatat1.2222222222222222 " + rank);
			System.out.println("Datatatatat1.2.1 " + total_wins);
			System.out.println("Datatatatat1.2.2 " + total_participations);
			// A JSON null, which getString returns as the text "null", becomes "0". For example,
			// {"rank":"12","wins":null,"participations":"3"} shows rank 12, wins 0 and
			// participations 3.
			if (rank.size() > 0) {
				if ((total_wins.get(0)).equals("null")) {
					static_total_wins = "0";
				} else {
					static_total_wins = total_wins.get(0);

				}

				if ((total_participations.get(0)).equals("null")) {
					static_participations = "0";
				} else {
					static_participations = total_participations.get(0);

				}
				if ((rank.get(0)).equals("null")) {
					static_world_rank = "0";
				} else {
					static_world_rank = rank.get(0);
				}

				System.out.println("Rank Of Wolrd " + static_world_rank);

			}
			// These lines run even when rank was empty, so the views then show the previous
			// values, which are "0" on the first load.
			world_des.setText(static_world_rank);
			participations_des.setText(static_participations);
			wins_des.setText(static_total_wins);

		}
	}

}
