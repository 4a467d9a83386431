/*
 * Account settings screen covering a notification opt-out, an allow-comments switch synced with
 * the server, a link to the blocked-people list, and account deactivation. The notification box
 * writes the "notification" int to default preferences and mirrors it to OneSignal. The comments
 * flag is cached in a private "allowComments" file and posted by AllowComments. Deactivation posts
 * through ExecuteDeactivation. Both tasks read the stored "FB_User_Id", post with ServiceHandler
 * and show the spinning TransparentProgressDialog while they run. A successful Facebook login goes
 * to toggleAllowComments or extractUserInfo, depending on allowCommentsClick.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velsavia.R;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity {

	/**
	 * Filled from the "id" field of the Graph /me response in extractUserInfo.
	 */
	String userId = "";
	/**
	 * Built once per instance from Utils.BaseURL; ExecuteDeactivation posts to this one and
	 * AllowComments to the next.
	 */
	String Deactivate_URL = Utils.BaseURL + "/iq_test_preparation/deactivate_account.php";
	String AllowComments_URL = Utils.BaseURL + "/iq_test_preparation/allow_comments.php";

	private TransparentProgressDialog pDialog;
	/**
	 * Static and reassigned in every onCreate, so listeners and tasks use whichever preferences
	 * and editor the latest Settings instance set.
	 */
	public static SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;
	/**
	 * 1 means notifications are off; 0, also the default when the key is missing, means on.
	 */
	int notification_turn_value = 0;
	CheckBox notification_checkbox;
	/**
	 * Flipped before the server call so the box updates at once, and flipped back by AllowComments
	 * when the post fails.
	 */
	boolean commentsAllowed = true;
	CheckBox checkBox;
	CallbackManager callbackManager;
	/**
	 * When true, a successful Facebook login runs toggleAllowComments instead of extractUserInfo.
	 */
	boolean allowCommentsClick = false;
	/**
	 * Written in AllowComments.doInBackground and read in its onPostExecute.
	 */
	boolean failed = false;
	/**
	 * Toast text shown after deactivation: the raw server reply, or a fixed error text when the
	 * call returned null.
	 */
	String serverMessage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_settings);

		// Single dialog instance; extractUserInfo, toggleAllowComments and both tasks show and
		// dismiss this same one.
		pDialog = new TransparentProgressDialog(this, R.drawable.spinner);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();
		// Separate private file, not the default preferences used for the notification setting.
		SharedPreferences pref = getSharedPreferences("allowComments", MODE_PRIVATE);
		commentsAllowed = pref.getBoolean("allow", true);
		checkBox = (CheckBox) findViewById(R.id.allowOthersCheck);
		notification_checkbox = (CheckBox) findViewById(R.id.notification_checkbox);
		notification_turn_value = sharedPreferences.getInt("notification", 0);
		// Any stored value other than 1 leaves the box unchecked.
		if (notification_turn_value == 1)
			notification_checkbox.setChecked(true);
		else
			notification_checkbox.setChecked(false);

		// a checked box means notifications are switched off
		notification_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before its click listener runs, so isChecked already
				// holds the new value; commit writes synchronously before OneSignal is told.
				if (notification_checkbox.isChecked()) {
					editor.putInt("notification", 1);
					editor.commit();
					OneSignal.setSubscription(false);
				} else {
					editor.putInt("notification", 0);
					editor.commit();
					OneSignal.setSubscription(true);
				}
			}
		});

		// Shows the locally cached value; the server is not queried here.
		checkBox.setChecked(commentsAllowed);
		callbackManager = CallbackManager.Factory.create();
		// Results only reach this callback when onActivityResult forwards them to callbackManager;
		// cancel and error show the same toast.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				if (allowCommentsClick)
					toggleAllowComments();
				else
					extractUserInfo();
			}

			@Override
			public void onCancel() {
				Toast.makeText(Settings.this, "Unable to log in", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException e) {
				Toast.makeText(Settings.this, "Unable to log in", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Undecorated, non-cancelable dialog holding one horizontally centred image that spins while
	 * shown; code that shows it must also dismiss it.
	 */
	public class TransparentProgressDialog extends Dialog {

		private ImageView iv;

		public TransparentProgressDialog(Context context, int resourceIdOfImage) {
			super(context, R.style.TransparentProgressDialog);
			WindowManager.LayoutParams wlmp = getWindow().getAttributes();
			wlmp.gravity = Gravity.CENTER_HORIZONTAL;
			getWindow().setAttributes(wlmp);
			setTitle(null);
			setCancelable(false);
			setOnCancelListener(null);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iv = new ImageView(context);
			iv.setImageResource(resourceIdOfImage);
			layout.addView(iv, lParams);
			addContentView(layout, lParams);
		}

		@Override
		public void show() {
			super.show();
			// Pivot at the image centre (0.5 of its own width and height), one full turn every
			// 3000 ms, linear and repeating forever, restarted on each show.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(3000);
			iv.setAnimation(anim);
			iv.startAnimation(anim);
		}

	}

	/**
	 * Only the "Deactivate" button starts the request; "Cancel" or tapping outside just closes the
	 * dialog.
	 */
	public void DeactivateAccount(View view) {
		// Fade on the tapped view as press feedback, reset so it replays from the start on each
		// tap.
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
		alpha.reset();
		view.startAnimation(alpha);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Deactivate", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeactivateNow();
			}
		});
		builder.setCancelable(true);
		builder.setIcon(R.drawable.warning);
		builder.setMessage("This action will remove all of your information and login details from our server. Including all history of your participations in daily contest, results and positions.\n\nDo you really want to deactivate your account?");
		builder.setTitle("Deactivate Account");
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Toggles only when an active network reports connected; with no network, or none connected,
	 * it shows an error dialog instead.
	 */
	public void allowOthersClick(View view) {
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
		alpha.reset();
		view.startAnimation(alpha);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			toggleAllowComments();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Ok", null);
			builder.setCancelable(true);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Unable to connect to Server. Make sure that your device is connected to internet and try again.");
			builder.setTitle("Oops!");
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Same connectivity check as allowOthersClick, then opens BlockedPeopleListActivity.
	 */
	public void manageBlockedList(View view) {
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
		alpha.reset();
		view.startAnimation(alpha);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			startActivity(new Intent(this, BlockedPeopleListActivity.class));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Ok", null);
			builder.setCancelable(true);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Unable to connect to Server. Make sure that your device is connected to internet and try again.");
			builder.setTitle("Oops!");
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * A new task each time, since an AsyncTask instance can be executed only once.
	 */
	public void DeactivateNow() {
		new ExecuteDeactivation().execute();
	}

	/**
	 * The outcome arrives through onActivityResult and the callback registered in onCreate.
	 */
	public void login() {
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_location"));
	}

	/**
	 * Shows the spinner, then asks the Graph API for /me with the current access token. It stores
	 * the returned id and starts ExecuteDeactivation. If reading the id throws, it toasts and
	 * dismisses the spinner instead.
	 */
	public void extractUserInfo() {
		pDialog.show();
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", null, HttpMethod.GET, new GraphRequest.Callback() {

			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject json = response.getJSONObject();
				try {
					userId = json.getString("id");
				} catch (Exception e) {   // no id, or no JSON at all when the request failed
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Settings.this, "Problem occurred please try again later", Toast.LENGTH_SHORT).show();
							pDialog.dismiss();
						}
					});
					return;
				}
				// runOnUiThread makes sure the task is started from the UI thread, as AsyncTask
				// requires.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new ExecuteDeactivation().execute();
					}
				});
			}

		});
		request.executeAsync();
	}

	/**
	 * Example: with commentsAllowed true the box becomes unchecked and "n" is posted; if the reply
	 * starts with 'P', onPostExecute sets it back to true and checks the box again.
	 */
	public void toggleAllowComments() {
		pDialog.show();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				commentsAllowed = !commentsAllowed;
				checkBox.setChecked(commentsAllowed);
				new AllowComments(commentsAllowed).execute();
			}
		});
	}

	/**
	 * Posts the stored Facebook user id to the deactivation endpoint, clears the local login flags
	 * on any reply, then returns to the splash screen.
	 */
	public class ExecuteDeactivation extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// When no id is stored, the literal text "null" is sent.
			pairs.add(new BasicNameValuePair("FBUserId", sharedPreferences.getString("FB_User_Id", "null")));
			ServiceHandler handler = new ServiceHandler();
			String jsonStr = handler.makeServiceCall(Deactivate_URL, ServiceHandler.POST, pairs);
			// Any non-null reply, whatever its content, resets "registration" to 0 and clears the
			// logged-in flag; the commit is posted to the UI thread.
			if (jsonStr != null) {
				serverMessage = jsonStr;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						editor.putInt("registration", 0);
						editor.putBoolean(getResources().getString(R.string.pref_logged_in), false);
						editor.commit();
					}
				});
			} else {
				serverMessage = "Problem occurred please try again later";
			}
			return null;
		}

		/**
		 * Runs for both outcomes: dismisses the spinner, opens SplashScreen, finishes this
		 * activity and toasts serverMessage.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			Intent in = new Intent(Settings.this, SplashScreen.class);
			startActivity(in);
			finish();
			Toast.makeText(Settings.this, serverMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Forwarding to callbackManager is what lets the Facebook login callback from onCreate fire.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the allow flag as a single character and reports success through the outer failed
	 * field.
	 */
	public class AllowComments extends AsyncTask<Void, Void, Void> {

		char allowValue = 'y';

		/**
		 * true maps to 'y' and false to 'n'.
		 */
		public AllowComments(boolean isAllow) {
			if (isAllow)
				allowValue = 'y';
			else
				allowValue = 'n';
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("FBUserId", sharedPreferences.getString("FB_User_Id", "null")));
			pairs.add(new BasicNameValuePair("allow", String.valueOf(allowValue)));
			ServiceHandler handler = new ServiceHandler();
			String jsonStr = handler.makeServiceCall(AllowComments_URL, ServiceHandler.POST, pairs);
			// A null reply and an empty reply both count as failure.
			if (jsonStr != null && jsonStr.length() > 0) {
				// a reply starting with 'p' or 'P' reports a problem; an empty one is taken as no reply
				if (jsonStr.charAt(0) == 'p' || jsonStr.charAt(0) == 'P') {
					failed = true;
				} else
					failed = false;
			} else {
				failed = true;
			}
			return null;
		}

		/**
		 * The preference is written on both paths, so it keeps the new value on success and the
		 * restored old value on failure.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (failed) {
				Toast.makeText(Settings.this, "Problem occured. Make sure that your internet connection is working properly and try again later.", Toast.LENGTH_SHORT).show();
				commentsAllowed = !commentsAllowed;
				checkBox.setChecked(commentsAllowed);
			}
			getSharedPreferences("allowComments", MODE_PRIVATE).edit().putBoolean("allow", commentsAllowed).commit();
		}
	}

	/**
	 * Adds no items; returning true still lets the (empty) menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
