/*
 * Builds the IQ preparation screen: ten category tiles, each opening a two-item popup menu whose
 * first item starts a practice screen and whose second starts a tips screen. Before starting
 * either one, a menu handler writes the chosen category into the public static header_title and
 * title_value fields and into Utils (question file and directions text, or a tips file number).
 * The launched Intents carry no extras, so the choice is recorded only in that shared state. The
 * fragment also binds to the Play in-app billing service while it lives. A PURCHASE result with
 * response code 0 stores the purchase in private preferences, posts the user id to the server
 * through Volley and finishes the host activity.
 */
package com.velsavia.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.activity.AgeProblems;
import com.velsavia.activity.ShapesIQ;
import com.velsavia.activity.TipsnTricks;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class for IQ categories
 */

public class Fragment_Preparation extends Fragment {

	/**
	 * Request code passed with every category launch below. onActivityResult matches it and does
	 * nothing further with the result.
	 */
	private int SUB_CATEGORY = 100;
	/**
	 * Request code that onActivityResult treats as a billing purchase result. Under it, only a
	 * RESPONSE_CODE of 0 records the purchase.
	 */
	private int PURCHASE = 200;
	AlertDialog dlgAlert;
	/**
	 * In-memory copy of the "info" int from the "in_app_purchase_info" preferences file. It is 0
	 * when the key is absent and 1 after a successful purchase result.
	 */
	int purchaseInfo;
	/**
	 * Public and static, so it outlives this fragment and any class can read it. Nine of the ten
	 * tile menus overwrite it before launching; the visual pattern tile leaves whatever value was
	 * set before.
	 */
	public static String header_title;
	/**
	 * Category index set together with header_title: number pattern 0, mental arithmetic 1,
	 * logical reasoning 2, verbal aptitude 3, blood relations 4, time and date 5, time speed and
	 * distance 6, age problems 7, work profit and loss 8.
	 */
	public static int title_value;
	View root;
	/**
	 * Endpoint that updatePurchaseValue posts the user id to. It is built once per instance from
	 * Utils.BaseURL.
	 */
	String Update_Purchase_URL = Utils.BaseURL
			+ "/iq_contest/purchase_info_save.php";
	/**
	 * Default app preferences. The click handlers read the login flag from them and
	 * updatePurchaseValue reads FB_User_Id from them. Purchase state lives in a separate file.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	RequestQueue queue;
	private MyCustomProgressDialog pDialog;
	String FB_USER_ID;
	/**
	 * Billing binder. It is non-null only between onServiceConnected and onServiceDisconnected,
	 * and onDestroy checks it before unbinding.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	private ProgressDialog dialog = null;

	/**
	 * Inflates the tile layout and prepares the preferences, the Volley queue and the progress
	 * dialog. It starts the billing bind and attaches one click listener per tile, each showing
	 * the same popup menu with category-specific actions.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment__preparation, container,
				false);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = sharedPreferences.edit();
		// The queue and sharedPreferences are created only here. updatePurchaseValue uses both, so
		// a purchase result must arrive after this method has run.
		queue = Volley.newRequestQueue(getActivity());
		pDialog = new MyCustomProgressDialog(getActivity());

		// sharedPreferences for initializing info value
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"in_app_purchase_info", getActivity().MODE_PRIVATE);
		// Purchase state is kept in its own private preferences file, not in the default
		// preferences. A missing key reads as 0.
		purchaseInfo = prefs.getInt("info", 0);
		System.out.println("Info value " + purchaseInfo);

		// Callbacks arrive on the main thread once the bind completes. asInterface wraps the raw
		// binder so billing calls can be made through mService.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}
		};

		// setPackage makes the intent explicit to the Play Store package, which bindService
		// requires on Android 5.0 and later. Binding is asynchronous, so mService stays null until
		// onServiceConnected runs.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		getActivity().bindService(serviceIntent, mServiceConn,
				Context.BIND_AUTO_CREATE);

		// Declared final so the anonymous click listeners can capture each layout as the anchor
		// view of its popup menu.
		final RelativeLayout verbal_aptitude_layout, blood_relation_layout, time_and_date_layout, time_speed_and_distance_layout, age_problems_layout;
		final RelativeLayout work_profit_and_loss_layout, logical_reasoning_layout, iv_mental_arithmetic_layout;
		final RelativeLayout iv_number_pattern_layout, visual_pattern_layout;
		 verbal_aptitude_layout=(RelativeLayout)root.findViewById(R.id.verbal_aptitude_layout);
		 blood_relation_layout=(RelativeLayout)root.findViewById(R.id.blood_relation_layout);
		 time_and_date_layout=(RelativeLayout)root.findViewById(R.id.time_and_date_layout);
		 time_speed_and_distance_layout=(RelativeLayout)root.findViewById(R.id.time_speed_and_distance_layout);
		 age_problems_layout=(RelativeLayout)root.findViewById(R.id.age_problems_layout);
		 work_profit_and_loss_layout=(RelativeLayout)root.findViewById(R.id.work_profit_and_loss_layout);
		 logical_reasoning_layout=(RelativeLayout)root.findViewById(R.id.logical_reasoning_layout);
		 iv_mental_arithmetic_layout=(RelativeLayout)root.findViewById(R.id.iv_mental_arithmetic_layout);
		 iv_number_pattern_layout=(RelativeLayout)root.findViewById(R.id.iv_number_pattern_layout);
		 visual_pattern_layout=(RelativeLayout)root.findViewById(R.id.visual_pattern_layout);

		// The visual pattern tile differs from the other nine. Its practice item opens ShapesIQ
		// instead of AgeProblems, and neither of its items sets header_title or title_value.
		visual_pattern_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Every tile plays the same fade-in on the tapped view and shows its menu at once.
				// The animation does not delay the popup.
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);
				boolean isLoggedIn = sharedPreferences.getBoolean(
						getResources().getString(R.string.pref_logged_in), false);
					PopupMenu popup = new PopupMenu(getActivity(),
							visual_pattern_layout);

					// All ten tiles inflate the same tips_trikcs menu and branch on item id: one
					// is practice, two is tips. Any other id returns false, so the click is not
					// consumed.
					popup.getMenuInflater().inflate(R.menu.tips_trikcs,
							popup.getMenu());

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {

								case R.id.one:
									//Handle the click on the first menu item
									System.out.println("Response from server ");
									System.out.println("purchased");
									Intent practiceIntent = new Intent(getActivity(),
											ShapesIQ.class);
									startActivityForResult(practiceIntent, SUB_CATEGORY);
									return true;

								// Tips file number 10 is used only by this tile. TipsnTricks gets
								// no extras, so the value set through Utils is the only record of
								// which tips were chosen.
								case R.id.two:

									//Handle the click on the second menu item
									Utils.setFileName(10);
									System.out.println("purchased");
									try {
										Intent tipsIntent = new Intent(getActivity(),
												TipsnTricks.class);
										startActivityForResult(tipsIntent, SUB_CATEGORY);
									}
									catch (Exception e){

									}
									return true;

								default:
									return false;
							}
						}
					});

					try {
						popup.show();
					}
					catch (Exception e){

					}

			}
		});

		// Number pattern tile. It follows the common pattern: item one configures a practice set
		// and opens AgeProblems; item two sets a tips file number and opens TipsnTricks.
		iv_number_pattern_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);

				PopupMenu popup = new PopupMenu(getActivity(),iv_number_pattern_layout);
					popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Practice path: sets the title, the question file name and the
							// directions text, then starts AgeProblems. Every practice category
							// except visual pattern uses this same activity and differs only in
							// these values.
							switch (item.getItemId()) {

								case R.id.one:
									//Handle the click on the first menu item

									title_value = 0;
									header_title = "Number Pattern";
									Utils.setQTextFile("NumberSequenceTest.txt");
									Utils.setQDirection("For each question determine the number that best fits the pattern of the previous numbers.\nSelect most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");
									try {
										Intent practiceIntent = new Intent(getActivity(),
												AgeProblems.class);
										startActivityForResult(practiceIntent,
												SUB_CATEGORY);
									}
									catch (Exception e){

									}

									return true;

								// Picking item two here leaves header_title "Number Pattern",
								// title_value 0 and Utils file number 1 in place when TipsnTricks
								// starts.
								case R.id.two:

									//Handle the click on the second menu item
									title_value = 0;
									header_title = "Number Pattern";
									Utils.setFileName(1);
									Intent tipsIntent = new Intent(getActivity(),
											TipsnTricks.class);
									startActivityForResult(tipsIntent, SUB_CATEGORY);
									return true;

								default:
									return false;
							}
						}
					});
				popup.show();


			}
		});
		// Mental arithmetic tile, with title_value 1 and tips file number 2.
		iv_mental_arithmetic_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);

				PopupMenu popup = new PopupMenu(getActivity(),iv_mental_arithmetic_layout);
				popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {

							case R.id.one:
								//Handle the click on the first menu item

								title_value = 1;
								header_title = "Mental Arithmetic";
								Utils.setQTextFile("mental Arithmetic.txt");
								// The directions text is category-specific plus three shared lines
								// about choosing an answer, scrolling and explanations. Some later
								// tiles pass only the shared lines.
								Utils.setQDirection("Solve simple mathematical problems. This section requires basic math skills (addition, subtraction, multiplication, division).\nSelect most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");

								Intent practiceIntent = new Intent(getActivity(),
										AgeProblems.class);
								startActivityForResult(practiceIntent, SUB_CATEGORY);
								return true;

							case R.id.two:

								//Handle the click on the second menu item
								title_value = 1;
								header_title = "Mental Arithmetic";
								Utils.setFileName(2);
								Intent tipsIntent = new Intent(getActivity(),
										TipsnTricks.class);
								startActivityForResult(tipsIntent, SUB_CATEGORY);
								return true;

							default:
								return false;
						}
					}
				});
				popup.show();


			}
		});
		// Logical reasoning tile, with title_value 2 and tips file number 9.
		logical_reasoning_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);

				PopupMenu popup = new PopupMenu(getActivity(),logical_reasoning_layout);
				popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {

							case R.id.one:
								//Handle the click on the first menu item

								title_value = 2;
								header_title = "Logical Reasoning";
								Utils.setQTextFile("Logical Reasoning.txt");
								Utils.setQDirection("About learning and understanding, reasoning and making judgments.\nSelect most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");
								try {
									Intent practiceIntent = new Intent(getActivity(),
											AgeProblems.class);
									startActivityForResult(practiceIntent, SUB_CATEGORY);
								}
								catch (Exception e){

								}
								return true;

							case R.id.two:

								//Handle the click on the second menu item
								title_value = 2;
								header_title = "Logical Reasoning";
								// Tips file numbers and title_value are separate numbering
								// schemes. They match for verbal through work profit and loss (3
								// to 8) but differ here (2 versus 9), for number pattern (0 versus
								// 1) and for mental arithmetic (1 versus 2).
								Utils.setFileName(9);
								Intent tipsIntent = new Intent(getActivity(),
										TipsnTricks.class);
								startActivityForResult(tipsIntent, SUB_CATEGORY);
								return true;

							default:
								return false;
						}
					}
				});
				popup.show();


			}
		});
		// Verbal aptitude tile, with title_value 3 and tips file number 3.
		verbal_aptitude_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);

				PopupMenu popup = new PopupMenu(getActivity(),verbal_aptitude_layout);
				popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {

							case R.id.one:
								//Handle the click on the first menu item

								title_value = 3;
								header_title = "Verbal Aptitude";
								try
								{
									Utils.setQTextFile("VerbalAptitudeTest.txt");
									Utils.setQDirection(
											"Improve your general lexical skills, Identify word analogies, complete sentences, or identify word synonyms/antonyms.\nSelect most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");
									Intent practiceIntent = new Intent(getActivity(),
											AgeProblems.class);
									startActivityForResult(practiceIntent, SUB_CATEGORY);
								}
								catch (Exception e){

								}

								return true;

							case R.id.two:

								//Handle the click on the second menu item
								title_value = 3;
								// The order of these setters does not matter. They only need to
								// finish before startActivityForResult, because the shared state
								// is all the next screen is given.
								Utils.setFileName(3);
								header_title = "Verbal Aptitude";

								Intent tipsIntent = new Intent(getActivity(),
										TipsnTricks.class);
								startActivityForResult(tipsIntent, SUB_CATEGORY);
								return true;

							default:
								return false;
						}
					}
				});
				popup.show();


			}
		});
		// Blood relations tile, with title_value 4 and tips file number 4.
		blood_relation_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);

				PopupMenu popup = new PopupMenu(getActivity(),blood_relation_layout);
				popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {

							case R.id.one:
								//Handle the click on the first menu item
								title_value = 4;
								header_title = "Blood Relations";
								Utils.setQTextFile("Blood Relationship.txt");
								Utils.setQDirection("Questions cover in this section mainly deal with the hierarchical structure of the family.\nSelect most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");

								Intent practiceIntent = new Intent(getActivity(),
										AgeProblems.class);
								startActivityForResult(practiceIntent, SUB_CATEGORY);
								return true;

							case R.id.two:

								//Handle the click on the second menu item
								title_value = 4;
								Utils.setFileName(4);
								header_title = "Blood Relations";
								Intent tipsIntent = new Intent(getActivity(),
										TipsnTricks.class);
								startActivityForResult(tipsIntent, SUB_CATEGORY);

								return true;

							default:
								return false;
						}
					}
				});
				popup.show();


			}
		});
		// Time and date tile, with title_value 5 and tips file number 5. Its question file is
		// ClockAndCelender.txt.
		time_and_date_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);
				PopupMenu popup = new PopupMenu(getActivity(),time_and_date_layout);
				popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {

							case R.id.one:
								//Handle the click on the first menu item
								title_value = 5;
								header_title = "Time And Date";
								Utils.setQTextFile("ClockAndCelender.txt");
								// Only the shared three-line directions are passed here, with no
								// category-specific first line.
								Utils.setQDirection("Select most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");

								Intent practiceIntent = new Intent(getActivity(),
										AgeProblems.class);
								startActivityForResult(practiceIntent, SUB_CATEGORY);
								return true;

							case R.id.two:

								//Handle the click on the second menu item
								title_value = 5;
								header_title = "Time And Date";
								Utils.setFileName(5);
								Intent tipsIntent = new Intent(getActivity(),
										TipsnTricks.class);
								startActivityForResult(tipsIntent, SUB_CATEGORY);

								return true;

							default:
								return false;
						}
					}
				});
				popup.show();


			}
		});
		// Time speed and distance tile, with title_value 6 and tips file number 6. Its practice
		// questions come from the train and boat problems file.
		time_speed_and_distance_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);
					PopupMenu popup = new PopupMenu(getActivity(),time_speed_and_distance_layout);
					popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {

								case R.id.one:
									//Handle the click on the first menu item
									title_value = 6;
									header_title = "Time Speed and Distance";
									Utils.setQTextFile("train and boat problems.txt");
									Utils.setQDirection("Select most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");
									try {
										Intent practiceIntent = new Intent(getActivity(),
												AgeProblems.class);
										startActivityForResult(practiceIntent, SUB_CATEGORY);
									}
									catch (Exception e){

									}

									return true;

								case R.id.two:
									//Handle the click on the second menu item
									title_value = 6;
									header_title = "Time Speed and Distance";
									Utils.setFileName(6);
									Intent tipsIntent = new Intent(getActivity(),
											TipsnTricks.class);
									startActivityForResult(tipsIntent, SUB_CATEGORY);

									return true;

								default:
									return false;
							}
						}
					});
					popup.show();

			}
		});
		// Age problems tile, with title_value 7 and tips file number 7.
		age_problems_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);
				PopupMenu popup = new PopupMenu(getActivity(),age_problems_layout);
				popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {

							case R.id.one:
								//Handle the click on the first menu item
								title_value = 7;
								header_title = "Age Problem";
								Utils.setQTextFile("AgeQuestions.txt");
								Utils.setQDirection("Select most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");

								Intent practiceIntent = new Intent(getActivity(),
										AgeProblems.class);
								startActivityForResult(practiceIntent, SUB_CATEGORY);
								return true;

							case R.id.two:

								//Handle the click on the second menu item
								title_value = 7;
								Utils.setFileName(7);
								header_title = "Age Problem";
								Intent tipsIntent = new Intent(getActivity(),
										TipsnTricks.class);
								startActivityForResult(tipsIntent, SUB_CATEGORY);

								return true;

							default:
								return false;
						}
					}
				});
				popup.show();


			}
		});

		// Work profit and loss tile, with title_value 8 and tips file number 8.
		work_profit_and_loss_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				v.startAnimation(animation);
					PopupMenu popup = new PopupMenu(getActivity(),work_profit_and_loss_layout);
					popup.getMenuInflater().inflate(R.menu.tips_trikcs, popup.getMenu());

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {

								case R.id.one:
									//Handle the click on the first menu item
									title_value = 8;
									header_title = "Work Profit and Loss";
									Utils.setQTextFile("WorknProfit.txt");
									Utils.setQDirection("Select most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");

									Intent practiceIntent = new Intent(getActivity(),
											AgeProblems.class);
									startActivityForResult(practiceIntent, SUB_CATEGORY);
									return true;

								case R.id.two:

									//Handle the click on the second menu item
									title_value = 8;
									Utils.setFileName(8);
									header_title = "Work Profit and Loss";
									Intent tipsIntent = new Intent(getActivity(),
											TipsnTricks.class);
									startActivityForResult(tipsIntent, SUB_CATEGORY);

									return true;

								default:
									return false;
							}
						}
					});
					popup.show();

			}
		});


		// The listeners stay attached to views inside root, so they live as long as this view
		// hierarchy.
		return root;
	}

	/**
	 * Handles results of activities started from this fragment. Only PURCHASE has an effect: on
	 * billing response 0 it stores the purchase locally, reports it to the server and closes the
	 * host activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PURCHASE) {
			// Reads the billing response. A missing extra reads as 9, so it is never taken as
			// success; only 0 continues.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 9);
			if (responseCode == 0) {
				SharedPreferences prefs = getActivity().getSharedPreferences(
						"in_app_purchase_info", getActivity().MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("info", 1);
				// commit writes synchronously, so the getInt two lines below already sees 1 and
				// purchaseInfo becomes 1.
				editor.commit();
				// Queues the server update before finish. The request is added to the Volley queue
				// and does not wait for the activity.
				updatePurchaseValue();
				purchaseInfo = prefs.getInt("info", 0);

				getActivity().finish();
			}
		} else if (requestCode == SUB_CATEGORY) {
		}
	}

	/**
	 * Unbinds the billing connection only while a binder is held. getActivity() must still return
	 * the host at this point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			getActivity().unbindService(mServiceConn);
		}
	}


	/**
	 * Posts the stored user id to Update_Purchase_URL as JSON. It returns right after queueing;
	 * the listeners run later on the main thread.
	 */
	public void updatePurchaseValue() {
		// When no id is stored, the four-letter text "null" is sent as the UserId value, not a
		// JSON null.
		FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", FB_USER_ID);

		// new JSONObject(params) turns the single-entry map into the body {"UserId": "<id>"}.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				Update_Purchase_URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("response", response.toString());
						System.out.println("response of json"
								+ response.toString());

						// getInt throws when "code" is missing or not numeric. The catch below
						// absorbs that, so a malformed reply only reaches the log above.
						try {
							if (response.getInt("code") == 200
									|| response.getInt("code") == 5) {

							} else if (response.getInt("code") == 100) {

							}
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {

					// Called on timeout, network failure or an error HTTP status. It only logs the
					// message.
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error Login",
								"is Login:" + error.getMessage());
					}
				}) {

			// Sends a JSON content type plus the platform's default HTTP agent string, read from
			// the http.agent system property.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("User-agent", System.getProperty("http.agent"));
				return headers;
			}
		};
		// 20000 ms timeout with 0 retries means one attempt. If no reply arrives within about 20
		// seconds, onErrorResponse fires.
		request.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);

	}

	/**
	 * Inner, non-static dialog showing one image that spins while the dialog is visible. Being
	 * inner, it can only be created from a fragment instance.
	 */
	public class TransparentProgressDialog extends Dialog {

		private ImageView iv;

		public TransparentProgressDialog(Context context, int resourceIdOfImage) {
			// The dialog itself uses the enclosing fragment's activity, while the context argument
			// builds the child views. Both should refer to the same screen.
			super(getActivity(), R.style.TransparentProgressDialog);
			WindowManager.LayoutParams wlmp = getWindow().getAttributes();
			wlmp.gravity = Gravity.CENTER_HORIZONTAL;
			getWindow().setAttributes(wlmp);
			setTitle(null);
			// Not cancelable and no cancel listener, so back presses and outside taps do not
			// dismiss it; only dismiss() closes it.
			setCancelable(false);
			setOnCancelListener(null);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The image spans the full width inside a vertical layout, and the window is centred
			// horizontally.
			iv = new ImageView(context);
			iv.setImageResource(resourceIdOfImage);
			layout.addView(iv, lp);
			addContentView(layout, lp);
		}

		/**
		 * Starts the spin only after super.show(), once the window is attached.
		 */
		@Override
		public void show() {
			super.show();
			// Pivots at 0.5 relative to the view itself, so the image turns about its centre. At
			// 3000 ms per 360 degrees with a linear interpolator, it turns a steady 120 degrees
			// per second and repeats indefinitely.
			RotateAnimation anim = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(3000);
			iv.setAnimation(anim);
			iv.startAnimation(anim);

		}
	}

}
