/*
 * Entry screen for the daily contest: it handles Facebook login, keeps the user's profile fields
 * in the "user_id" shared preferences, and opens the contest, results, privacy, forum and settings
 * screens. On login success a progress dialog opens, extractUserInfo requests /me from the Graph
 * API, builds a User and saves it, then LoginOnServer posts those fields to the login URL in the
 * background and closes the dialog. If a token already exists at start, the user is rebuilt from
 * preferences instead. The dialog field is shared by the login and share flows, and the sharing
 * flag tells onActivityResult which callback manager gets the result. The banner ad loads only
 * when the stored purchase flag is 0.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.velsavia.R;
import com.velsavia.fbfunctions.User;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.ShareApp;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyBannerAd;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestIndex extends Activity{

	LoginButton loginButton;
	ProgressDialog dialog;
	ProfilePictureView profilePic;
	CallbackManager callbackManager;
	String LogIn_URL = Utils.BaseURL + "/iq_test_preparation/login.php";
	/**
	 * Filled either from preferences in onCreate or from the Graph response; dailyContest and
	 * LoginOnServer read its fields.
	 */
	User user;
	TextView privacy;
	/**
	 * True from the start of a share until its activity result arrives.
	 */
	boolean sharing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialized before setContentView because the layout holds the Facebook LoginButton and
		// ProfilePictureView.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.contest_index);
		
		// loginWithFB below creates another CallbackManager that replaces this one, and that later
		// one is the one registered.
		callbackManager = CallbackManager.Factory.create();
		
		privacy = (TextView) findViewById(R.id.privacy);
		privacy.setText("By logging in you agree to our ");
		privacy.append(Html.fromHtml("<font color='#0000FF'><u>privacy policy</u></font>"));
		privacy.append(".");
		
		loginWithFB();
		
		profilePic = (ProfilePictureView) findViewById(R.id.profilePic2);
		//If user already logged in
		if (AccessToken.getCurrentAccessToken() != null) {
			user = new User();

			//Extracting user info from shared preference
			SharedPreferences sp = getSharedPreferences("user_id", Context.MODE_PRIVATE);

			// Keys are the ones extractUserInfo writes; any missing key becomes "".
			user.FBUserId = sp.getString("id", "");
			user.name = sp.getString("name", "");
			user.gender = sp.getString("gender", "");
			user.location = sp.getString("location", "");
			user.emailId = sp.getString("email", "");

			profilePic.setProfileId(user.FBUserId);

		} else {
			// The privacy notice is shown only while logged out.
			privacy.setVisibility(View.VISIBLE);
		}
		
		AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
			   @Override
			   protected void onCurrentAccessTokenChanged(
			       AccessToken oldAccessToken,
			       AccessToken currentAccessToken) {

			      // On logout the picture is cleared and the privacy notice shown again.
			      if(currentAccessToken==null){
			    	  profilePic.setProfileId("");
			    	  privacy.setVisibility(View.VISIBLE);
			      }
			   }
			};
			
			//----- banner ads start -----
			SharedPreferences iapSP = getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE);
			int ifPremiumUser = iapSP.getInt("info", 0);
			
			// 0 means no purchase recorded; any other value skips the ad.
			if(ifPremiumUser == 0) {
				RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
				
				MyBannerAd myBannerAd = new MyBannerAd(this, adView);
				
				myBannerAd.loadBannerAd();
			}
			//----- banner ads end -----
	}
	
	@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.share2:
			
			// This dialog is closed in onActivityResult once the share result returns.
			dialog = ProgressDialog.show(ContestIndex.this, "Share IQ Test Preparation on Facebook", "Please wait while App is sharing" +
					" on your facebook timeline", true);
			
			// Sharing runs on a new thread; shareApp sets the sharing flag after share() returns.
			new Thread(new Runnable(){
				
				@Override
				public void run() {
					shareApp();				
				}
			}).start();
			
			return true;
			
		case R.id.rate2:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest")));
			return true;
			
		case R.id.moreapps:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Awidsoft")));
			return true;
			
			
		case R.id.app_settings:
			startActivity(new Intent(this, Settings.class));
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void shareApp(){
		ShareApp shareFb = new ShareApp(ContestIndex.this);
		shareFb.share();
		sharing = true;
	}
	
	@Override
	public void onBackPressed()
	{
	    // Ends this activity directly instead of using the default back handling.
	    finish();
	}
	
	public void dailyContest(View view){
		Animation animator = AnimationUtils.loadAnimation(this, R.anim.scale);
		animator.reset();
		view.startAnimation(animator);
		//If user already logged in, then proceed, else display error msg
		if(AccessToken.getCurrentAccessToken()!=null){
			// Contest receives the user's Facebook id as the "FBUserId" extra.
			Intent contestPage = new Intent(ContestIndex.this, Contest.class);
			contestPage.putExtra("FBUserId", user.FBUserId);
			startActivity(contestPage);
		}
		else{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setPositiveButton("OK", null);
			alert.setCancelable(true);
			alert.setMessage("Please login to participate in daily contest.");
			alert.create().show();
		}
	}
	
	public void results(View view){
				
		Animation animator = AnimationUtils.loadAnimation(this, R.anim.scale);
		animator.reset();
		view.startAnimation(animator);
		
		Intent contestResult = new Intent(this, ContestResultDates.class);
		startActivity(contestResult);
	}
	
	public void loginWithFB(){
		
		// This manager is the one registered below, and onActivityResult forwards login results to
		// it.
		callbackManager = CallbackManager.Factory.create();
		
		loginButton = (LoginButton)findViewById(R.id.loginWithFB);
		
		// Email and location fields in the /me reply depend on these permissions being granted.
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_location", "user_hometown"));
	
		
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	
		    	Log.e("Success", "Success");
		    	
		    	ContestIndex.this.privacy.setVisibility(View.GONE);
		    	
		        dialog = ProgressDialog.show(ContestIndex.this, "", "Please wait...", true); 
		        
		    	// send is true so the server login follows and the dialog opened above gets
		    	// closed.
		    	extractUserInfo(true);
		    }

		    @Override
		    public void onCancel() {
		    	Log.e("Cancel", "Cancel");
		    }

		    @Override
		    public void onError(FacebookException exception) {
		    	Log.e("Error", "Error");
		    }
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// While a share is pending the result goes to ShareApp's static callback manager, then the
		// share dialog closes and the flag resets; otherwise it goes to the login callback
		// manager.
		if (sharing) {
			ShareApp.callbackManager.onActivityResult(requestCode, resultCode, data);
			dialog.dismiss();
			sharing = false;
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void extractUserInfo(final boolean send){
		
		GraphRequest request = new GraphRequest(
				  AccessToken.getCurrentAccessToken(),
				  "/me",
				  null,
				  HttpMethod.GET,
				  new GraphRequest.Callback() {
				      public void onCompleted(GraphResponse response) {
				    	  
				    	  
							JSONObject info = response.getJSONObject();
							
							try {
								
								Log.e("json", info.toString());
								
								boolean hasLocation=false, hasEmail=false;
								
								// Presence is found by substring search over the whole JSON text,
								// so the word appearing anywhere, even inside a value, counts.
								if(info.toString().contains("location"))
									hasLocation = true;
								
								if(info.toString().contains("email"))
									hasEmail = true;
								
								// The four branches cover every email/location combination, with
								// "" for whichever is absent; id, name and gender use getString,
								// so a missing one throws and is caught below.
								if(hasEmail && hasLocation)
									user = new User(info.getString("email"), info.getString("id"), info.getString("name"), info.getString("gender"), info.getJSONObject("location").optString("name"));
								else if(hasEmail && !hasLocation)
									user = new User(info.getString("email"), info.getString("id"), info.getString("name"), info.getString("gender"), "");
								else if(!hasEmail && !hasLocation)
									user = new User("", info.getString("id"), info.getString("name"), info.getString("gender"), "");
								else if(!hasEmail && hasLocation)
									user = new User("", info.getString("id"), info.getString("name"), info.getString("gender"), info.getJSONObject("location").optString("name"));
								
								if(info.toString().contains("link"))
									user.link = info.getString("link");
								else
									user.link = "";
								
								// Hometown is used as the location only when no location came
								// back.
								if(!hasLocation)
									if(info.toString().contains("hometown"))
										user.location = info.getJSONObject("hometown").optString("name");
								

								//Saving in shared preference
								 SharedPreferences sp = getSharedPreferences("user_id", Context.MODE_PRIVATE);
								 SharedPreferences.Editor editorP = sp.edit();

								 editorP.putString("id", user.FBUserId);
								 editorP.putString("name", user.name);
								 editorP.putString("gender", user.gender);
								 editorP.putString("location", user.location);
								 editorP.putString("email", user.emailId);

								 // commit writes synchronously; these are the keys onCreate reads
								 // back, and link is not stored.
								 editorP.commit();
								
							} catch (Exception e) {
								// On any failure the dialog is closed only if send opened it, and
								// neither the profile picture nor the server login runs.
								e.printStackTrace();
								if(send)
									dialog.dismiss();
								return;
							}
			    		  
				    	  // Reached only after the user was built and saved.
				    	  profilePic.setProfileId(user.FBUserId);
				    	  if(send)
				    		new LoginOnServer().execute();
				      }
				  });
		request.executeAsync();
	}	
	
		/**
		 * Posts the current user's fields as form parameters; the server reply is only logged.
		 */
		public class LoginOnServer extends AsyncTask<Void, Void, Void>{
		
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("emailId", user.emailId));
        	params.add(new BasicNameValuePair("FBUserId", user.FBUserId));
        	params.add(new BasicNameValuePair("name", user.name));
        	params.add(new BasicNameValuePair("gender", user.gender));
        	params.add(new BasicNameValuePair("location", user.location));
        	params.add(new BasicNameValuePair("link", user.link));
        	
        	ServiceHandler sh = new ServiceHandler();
        	String JSONData = sh.makeServiceCall(LogIn_URL, ServiceHandler.POST, params);
        	
        	// A null result from makeServiceCall is treated as a failed call.
        	if(JSONData!=null){
        		try{
        			
        			JSONObject jObj = new JSONObject(JSONData);
        			
        			// The reply is expected to be an object with a boolean "error" and a "message"
        			// string.
        			if(!jObj.getBoolean("error"))
        				Log.e("Login successfully ", "> "+ jObj.getString("message"));
        			else
        				Log.e("Login Error: ", "> " + jObj.getString("message"));
        			
        		}catch(JSONException e){
        			e.printStackTrace();
        		}
        	}
        	else{
        		Log.e("JSON Data", "JSON data error!");
        	}
			
			return null;
		}
		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the dialog opened on login success, whatever the server answered.
			dialog.dismiss();
		}
	}
	
	public void privacyPolicy(View view){
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		view.startAnimation(anim);
		
		startActivity(new Intent(ContestIndex.this, PrivacyPolicy.class));
	}
	
	public void forum(View view){
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		view.startAnimation(anim);
		startActivity(new Intent(ContestIndex.this, Forum.class));
	}
	
}
