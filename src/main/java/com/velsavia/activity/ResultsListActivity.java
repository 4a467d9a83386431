/*
 * Shows a paged leaderboard of contest results for one date, loaded by POSTing the date, an offset
 * and the user id to a results endpoint. The getResults task runs when the activity opens online,
 * when the retry layout is tapped, and when the list stops scrolling at its bottom. It parses a
 * page in the background, appends it on the UI thread to the data list backing the adapter, and
 * fills an "own rank" block when the server returns one. allDataCame and fetchingData decide
 * whether another page may be requested. A Facebook login callback fetches /me, stores the profile
 * in preferences, then runs Login, which posts it and opens UserProfile.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.velsavia.adapter.ResultsListCustomAdapter;
import com.velsavia.adapter.ResultsListDataClass;
import com.velsavia.fbfunctions.User;
import com.velsavia.fragment.Fragment_Contest;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.ShareApp;
import com.velsavia.utils.Utils;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsListActivity extends Activity{

	public static boolean user_value=false;
	/**
	 * Progress dialog shared by the Facebook login success path and the share menu item; it is
	 * dismissed in onActivityResult while sharing, in Login.onPostExecute, or when the profile
	 * request fails.
	 */
	ProgressDialog dialog;
	MyCustomErrorLayout errorLayout;
	RelativeLayout my_result_layout;
	TextView myNameTextView,myLocationTextView,myPositionTextView;
	ImageView myPicImageView;
	RelativeLayout not_part_layout;
	Button participate_button;

	GoogleProgressBar progressBar;
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;
	RelativeLayout back_button;
	TextView header_title;
	ImageView header_back_button;
	
	private MyCustomProgressDialog pDialog;

	/**
	 * GetResults_URL is posted to by getResults; Get_User_Result_URL only by loadMyResult.
	 */
	String GetResults_URL=Utils.BaseURL+"/iq_test_preparation/get_results_updated.php";
	String Get_User_Result_URL=Utils.BaseURL+"/iq_test_preparation/get_user_result.php";

	/**
	 * Written by the background task and read in onPostExecute; ERROR is reset at the start of
	 * every run so an earlier failure does not stick.
	 */
	boolean ERROR=false;
	String ERROR_MSG="";

	/**
	 * Backing list for the adapter; it is only appended to, and its size is sent as the offset of
	 * the next page.
	 */
	ArrayList<ResultsListDataClass> data=new ArrayList<ResultsListDataClass>(); // List
	ListView list;
	/**
	 * Scratch fields reused by both getResults and loadMyResult while parsing.
	 */
	JSONArray json_array;
	JSONObject json_obj;
	ArrayAdapter adapter; // For list adapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize FaceBook SDK before Using it
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_results_list);
		// Default preferences hold the logged-in flag and FB_User_Id read by the participate
		// button and the fetch task.
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor=sharedPreferences.edit();

		RelativeLayout parentLayout=(RelativeLayout) findViewById(R.id.parentLayout);

		// A retry tap does nothing while offline; otherwise it hides the error, shows the progress
		// dialog and starts a fresh fetch whose offset is the current data size.
		errorLayout=new MyCustomErrorLayout(ResultsListActivity.this, parentLayout, "Problem Occurred\nTap to retry", R.drawable.error_in_comment, new OnClickListener() {
			public void onClick(View v) {
				if(Utils.isInternetConnected(ResultsListActivity.this)){
					errorLayout.dismiss();
					pDialog.show();
					new getResults().execute();

				}
			}
		});

		my_result_layout=(RelativeLayout) findViewById(R.id.layout_my_reuslt);
		myNameTextView=(TextView) findViewById(R.id.name);
		myLocationTextView=(TextView) findViewById(R.id.location);
		myPositionTextView=(TextView) findViewById(R.id.position);
		myPicImageView=(ImageView) findViewById(R.id.profilePic);
		not_part_layout=(RelativeLayout) findViewById(R.id.not_part_layout);
		
		participate_button=(Button) findViewById(R.id.participate_button);

		participate_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Animation animation= AnimationUtils.loadAnimation(ResultsListActivity.this,R.anim.fade_in);
				v.startAnimation(animation);
				// Logged-in users go straight to Contest with their id; this screen and the static
				// ContestResultDates instance are both closed, and any failure closing the latter
				// is ignored.
				if(sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in), false)){
					String user_id=sharedPreferences.getString("FB_User_Id", "");
				 
					// Set before starting Contest so it can read which flow opened it.
					Fragment_Contest.report_value="contest";
					Intent contestIntent=new Intent(ResultsListActivity.this,Contest.class);
					contestIntent.putExtra("FBUserId", user_id);
					System.out.println("FB USER ID " + user_id);
					startActivity(contestIntent);
					finish();
					try {
						ContestResultDates.contestResultDates.finish();
					} catch (Exception e) {
					}
				}else{
					// Not logged in: a reused dialog layout whose rate_us button acts as Cancel
					// and later_dialog as Login.
					final Dialog dialog=new Dialog(ResultsListActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialoguebox);
					TextView offer=(TextView) dialog.findViewById(R.id.textView_offer);
					TextView description=(TextView) dialog.findViewById(R.id.description);

					offer.setText("Alert!");
					description.setText("Please login to participate in contest.");

					Button cancel=(Button) dialog.findViewById(R.id.rate_us);
					cancel.setText("Cancel");
					Button later=(Button) dialog.findViewById(R.id.later_dialog);
					later.setText("Login");

					// Login leaves for SliderActivity and closes this screen plus the static
					// ActivityHomeSub and ContestResultDates instances, ignoring errors from
					// either.
					later.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(ResultsListActivity.this,SliderActivity.class);
							startActivity(intent);
							finish();
							try {
								ActivityHomeSub.activityHomeSub.finish();
							} catch (Exception e) {
							}
							try {
								ContestResultDates.contestResultDates.finish();
							} catch (Exception e) {
							}
						}
					});

					cancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}	
			}
		});

		progressBar=(GoogleProgressBar) findViewById(R.id.list_progress);

		header_title=(TextView) findViewById(R.id.header_title);
		header_title.setText("Daily Contest Results");

		back_button=(RelativeLayout) findViewById(R.id.back_button);
		back_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		pDialog=new MyCustomProgressDialog(this);
		// One pattern parses the incoming date, sends it to the server and saves it in state, so
		// all three stay in the same text form.
		format=new SimpleDateFormat("yyyy-MM-dd");

		// A first launch reads date and temporary flag from the intent; a recreated activity reads
		// what onSaveInstanceState stored.
		if(savedInstanceState==null){
			Intent current_intent=getIntent();

			try {
				date=format.parse(current_intent.getStringExtra("date"));
				// Read after the parse inside the same try, so a parse failure leaves
				// temporaryResult at false.
				temporaryResult=current_intent.getBooleanExtra("temporary", false);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		else{
			try {
				date=format.parse(savedInstanceState.getString("date"));
				temporaryResult=savedInstanceState.getBoolean("temporary");
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		// Activity results reach this manager from onActivityResult when no share is pending; a
		// successful login shows the wait dialog and runs extractUserInfo(true), which ends in the
		// Login task.
		callbackManager=CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult loginResult){
				dialog=ProgressDialog.show(ResultsListActivity.this, "", "Please wait...",true);
				extractUserInfo(true);
			}

			public void onCancel() {
			}

			public void onError(FacebookException error) {
			}
		});

		final Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);

		list=(ListView) findViewById(R.id.list);
		// The adapter holds the same data list, so appending to data and calling
		// notifyDataSetChanged in populateList refreshes the rows.
		adapter = new ResultsListCustomAdapter(ResultsListActivity.this, R.layout.result_list_item, data);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Animation animation=AnimationUtils.loadAnimation(ResultsListActivity.this, R.anim.alpha);
				animation.reset();
				view.startAnimation(animation);

				// The tapped row is handed over through a static field; testPosition is one-based,
				// so the first row passes 1.
				Utils.userResult=data.get(position);

				Intent intent=new Intent(ResultsListActivity.this,UserProfile.class);
				Bundle intentBundle=new Bundle();
				intentBundle.putString("type", "user");
				intentBundle.putInt("testPosition", position+1);
				intentBundle.putBoolean("temporaryResult",temporaryResult);
				intent.putExtra("intentBundle", intentBundle);

				startActivity(intent);
			}
		});

		list.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//----------------------------------------------------------------------------
				//1 check if list is at the bottom. SCROLL_STATE_IDLE means list not scrolling
				//----------------------------------------------------------------------------
				if(scrollState==SCROLL_STATE_IDLE){
					// Header and footer counts are subtracted before comparing, e.g. with none and
					// 20 rows, a last visible position of 19 reaches 20 - 1 and counts as the
					// bottom.
					if((list.getLastVisiblePosition() - list.getHeaderViewsCount() - list.getFooterViewsCount()) >= (adapter.getCount() - 1)) {
						//---------------------------------------------------------------------
						//2 load more if all data not came and not already loading more
						//---------------------------------------------------------------------
						Log.e("reached at bottom", "reached at bottom");
						// allDataCame turns true once the server reports empty_output1 as "1";
						// fetchingData is true from onPreExecute to onPostExecute, so an idle
						// scroll mid-fetch starts no second request.
						if(allDataCame==false && fetchingData==false){
							progressBar.setVisibility(View.VISIBLE);
							new getResults().execute();
						}
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The temporary banner is shown before any data arrives.
		if(temporaryResult){
			temporaryResults();
		}

		// The first page loads only when online; offline shows the error layout, whose tap
		// retries.
		if(Utils.isInternetConnected(ResultsListActivity.this)){
			pDialog.show();
			new getResults().execute();
		}
		else{
			errorLayout.show();
		}
	}

	SimpleDateFormat format;
	Date date;
	CallbackManager callbackManager;

	@Override
	public  void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stored as formatted text so onCreate can parse it back with the same format.
		savedInstanceState.putString("date", format.format(date));
		savedInstanceState.putBoolean("temporary", temporaryResult);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.app_settings:
			Intent setting=new Intent(ResultsListActivity.this,Settings.class);                
			startActivity(setting);        
			return true;

		case R.id.moreapps:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
			startActivity(i);
			return true;

		case R.id.myresult:

			return true;

		case R.id.rate2:
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.setData(Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
			startActivity(in);

			return true;

		case R.id.share2:
			// The share runs on a new thread; sharing becomes true after share() returns, which
			// routes the next activity result to ShareApp's callback manager.
			dialog = ProgressDialog.show(ResultsListActivity.this, "Share IQ Test Preparation on Facebook",
					"Please wait while App is sharing on your facebook timeline", true);
			new Thread(new Runnable() {
				public void run() {
					shareApp();
				}
			}).start();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Chooses which callback manager receives activity results: ShareApp's while a share is
	 * pending, the login one otherwise.
	 */
	boolean sharing=false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A pending share also closes the share progress dialog and clears the flag, so later
		// results go to the login callback again.
		if(sharing)
		{
			ShareApp.callbackManager.onActivityResult(requestCode, resultCode, data);
			dialog.dismiss();
			sharing=false;
		}
		else{
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void shareApp()
	{
		ShareApp shareApp=new ShareApp(ResultsListActivity.this);
		shareApp.share();
		sharing=true;
	}

	/**
	 * With rows the adapter is notified and the empty text hidden; with none only the empty text
	 * is shown, without notifying the adapter.
	 */
	public void populateList()
	{
		TextView no_data=(TextView) findViewById(R.id.text);

		if(data.size()>0){
			no_data.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
		else{
			no_data.setVisibility(View.VISIBLE);
		}
	}

	Boolean temporaryResult=false;

	/**
	 * Shows the temporary-results banner, sliding it in from the top.
	 */
	public void temporaryResults()
	{
		TextView tempResult= (TextView) findViewById(R.id.tempResult);
		tempResult.setVisibility(View.VISIBLE);

		Animation animation= AnimationUtils.loadAnimation(ResultsListActivity.this, R.anim.top_to_bottom_translate);
		animation.reset();
		tempResult.startAnimation(animation);
	}

	/**
	 * Takes the tapped view to animate it, then explains why the shown positions are not final.
	 */
	public void showTempResultMsg(View v)
	{
		Animation animation= AnimationUtils.loadAnimation(ResultsListActivity.this, R.anim.alpha);
		animation.reset();
		v.startAnimation(animation);
		
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);

		AlertDialog.Builder builder=new AlertDialog.Builder(ResultsListActivity.this);
		builder.setPositiveButton("OK",null);
		builder.setCancelable(true);

		// The month comes from the %tB full name in US English cut to three letters and
		// uppercased, so March gives "MAR", followed by the day of month and the year of the
		// loaded date.
		builder.setMessage("Today's ("+String.format(Locale.US,"%tB", calendar).substring(0,3).toUpperCase(Locale.US)+", "+calendar.get(Calendar.DAY_OF_MONTH)+", "+calendar.get(Calendar.YEAR)+") contest is in progress now. So the positions are temporary and not finalized yet. To see final results please wait till the end of the day according to GMT Timezone.");
		builder.setTitle("Temporary Positions");
		builder.setIcon(R.drawable.ic_launcher);

		AlertDialog dialog=builder.create();
		dialog.show();
	}

	/**
	 * Each run fetches one page at offset data.size() and also the caller's own rank; a new
	 * instance is needed per run.
	 */
	public class getResults extends AsyncTask<Void,Void,Void>{

		/**
		 * Set only when output2 supplies the caller's own row; read in onPostExecute for this run.
		 */
		boolean myDataCame=false;
		// A page's rows are parsed in the background and join the list's data on the UI thread.
		ArrayList<ResultsListDataClass> rows=new ArrayList<ResultsListDataClass>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ERROR=false;
			// Set here on the main thread as the request starts; the scroll listener checks it
			// before paging.
			fetchingData=true;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			ERROR=false;

			// "0" is sent when not logged in, and is also the default if the stored id is missing.
			String user_id="0";

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ResultsListActivity.this);
			if(pref.getBoolean(getResources().getString(R.string.pref_logged_in) , false )){
				user_id=pref.getString("FB_User_Id", "0");
			}       

			Log.e("user_id", ":"+user_id);

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("date", format.format(date))); // Set date as argument
			// Offset read from the background thread; it is 0 on the first load and e.g. 20 after
			// one page of 20 rows.
			params.add(new BasicNameValuePair("offset", data.size()+""));
			params.add(new BasicNameValuePair("user_id", user_id));

			ServiceHandler handler=new ServiceHandler();
			String json_data = handler.makeServiceCall(GetResults_URL,ServiceHandler.POST,params);
			if(json_data!=null)
			{

				Log.e("json", ""+json_data);

				try {

					JSONObject fetch_result=new JSONObject(json_data);

					// empty_output1 equal to "1" marks the last page, but output1 is still parsed
					// so any rows in it are kept.
					if(fetch_result.getString("empty_output1").equals("1"))
						allDataCame=true;

					json_array=fetch_result.getJSONArray("output1");

					for(int i=0;i<json_array.length();i++){

						json_obj=json_array.getJSONObject(i);

						String gender=json_obj.getString("Gender");
						// org.json's getString turns a JSON null into the text "null", so that
						// text is mapped to an empty string.
						if(gender.equals("null"))
							gender="";

						String location=json_obj.getString("Location");
						if(location.equals("null"))
							location="";

						// Any exception mid-loop, such as a missing key, a bad TestDate or an
						// empty AllowComments, stops the loop and sets ERROR; rows added before it
						// still join the list in onPostExecute.
						rows.add(new ResultsListDataClass(json_obj.getInt("TestId"), format.parse(json_obj.getString("TestDate")),json_obj.getString("ChallengeType"), json_obj.getInt("Correct"), json_obj.getInt("Wrong"), json_obj.getInt("SolvingTime"), json_obj.getString("FBUserId"), json_obj.getString("Name"),gender, location, json_obj.getString("ImageUrl"), json_obj.getInt("position"),json_obj.getString("AllowComments").charAt(0),json_obj.getInt("ResultId")));
					}

				} catch (Exception e) {		
					ERROR=true;
					ERROR_MSG="Problem occurred while loading results. Make sure your internet connection is working properly and try again later.";
				}

				// The response is parsed again separately, so a failure here only loses the
				// own-rank block and does not flag the page as an error.
				try {

					JSONObject fetch_result=new JSONObject(json_data);

					if(fetch_result.getString("empty_output2").equals("1")==false)
					{
						JSONArray jsonArray=fetch_result.getJSONArray("output2");

						// Only the first entry of output2 is used as the caller's own result.
						JSONObject obj=jsonArray.getJSONObject(0);

						// optString yields an empty string for a missing key instead of throwing.
						myName=obj.optString("Name");
						myPosition=obj.optString("position");
						myLocation=obj.optString("Location");
						myPicUrl=obj.optString("ImageUrl");
						myDataCame=true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			else{
				ERROR=true;
				ERROR_MSG="Problem occurred while loading results. Make sure your internet connection is working properly and try again later.";
				Log.e("Error", "Try again later");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Cleared before appending, which lets the next bottom scroll request another page.
			fetchingData=false;
			// Rows join the shared list on the UI thread, after the whole page is parsed.
			data.addAll(rows);

			pDialog.dismiss();

			progressBar.setVisibility(View.GONE);

			// The error layout appears only when nothing has ever loaded; an error on a later page
			// falls through and keeps the existing rows.
			if(ERROR && data.size()==0)
				errorLayout.show();
			else{

				populateList();

				// Both blocks are hidden first so a run without own data clears what an earlier
				// run showed.
				not_part_layout.setVisibility(View.GONE);
				my_result_layout.setVisibility(View.GONE);

				// Own rank when returned; otherwise the "not participated" layout only for
				// temporary results.
				if(myDataCame)
				{
					my_result_layout.setVisibility(View.VISIBLE);
					myNameTextView.setText(myName);

					// A JSON null location arrives as the text "null" and is shown as empty.
					if(myLocation.equals("null"))
						myLocationTextView.setText("");
					else
						myLocationTextView.setText(myLocation);
					
					// After the bold label the rank gets its ordinal suffix.
					myPositionTextView.setText(Html.fromHtml("<font color='#A52A2A'><b>Position:</b></font>"));

					//Setting my position
					myPositionTextView.append(" "+Utils.ordinal(myPosition));

					// The picture is loaded only for a non-empty URL; the empty-profile drawable
					// shows while loading and on failure.
					if(myPicUrl!=null && myPicUrl.equals("")==false)
						Picasso.with(ResultsListActivity.this)
						.load(myPicUrl).error(R.drawable.empty_profile_pic)
						.placeholder(R.drawable.empty_profile_pic)
						.into(myPicImageView);
				}
				else if(temporaryResult)
					not_part_layout.setVisibility(View.VISIBLE);
			}	
		}
	}	

	/**
	 * Paging guards read by the scroll listener and written by getResults.
	 */
	boolean allDataCame=false,fetchingData=false;

	//*****My Result*****
	String myName="",myPicUrl="",myPosition="",myLocation="";

	//*****Take to user profile*****
	String LogIn_URL=Utils.BaseURL+"/iq_test_preparation/login.php";
	User user;

	/**
	 * The result comes back through onActivityResult to callbackManager and then to the callback
	 * registered in onCreate.
	 */
	public void login() {
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_location", "user_hometown"));
	}

	/**
	 * Builds a User from the Graph /me response, saves it to preferences, and when addToDatabase
	 * is true starts Login.
	 */
	public void extractUserInfo(final boolean addToDatabase){
		GraphRequest request=new GraphRequest(AccessToken.getCurrentAccessToken(),"/me",null,HttpMethod.GET,	
				new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {

				JSONObject object=response.getJSONObject();
				try {

					Log.e("json",object.toString());

					// Presence is tested on the whole JSON text, so the word appearing anywhere,
					// even inside a value, counts as present.
					boolean locationExists = object.toString().contains("location");
					boolean emailExists=object.toString().contains("email");

					// The four branches cover every email and location combination, passing an
					// empty string for each absent field.
					if(emailExists && locationExists)
						user=new User(object.getString("email"),object.getString("id"), object.getString("name"), object.getString("gender"), object.getJSONObject("location").optString("name"));

					else if(emailExists && locationExists==false)
						user=new User(object.getString("email"),object.getString("id"), object.getString("name"), object.getString("gender"),"");

					else if(emailExists==false && locationExists==false)
						user=new User("",object.getString("id"), object.getString("name"), object.getString("gender"),"");

					else if(emailExists==false && locationExists==true)
						user=new User("",object.getString("id"), object.getString("name"), object.getString("gender"), object.getJSONObject("location").optString("name"));

					if(object.toString().contains("link"))
						user.link=object.getString("link");
					else
						user.link="";

					// Hometown name is used as location only when no location came back.
					if(locationExists==false && object.toString().contains("hometown"))
						user.location=object.getJSONObject("hometown").optString("name");
				
					// Profile fields go to a separate "user_id" preferences file, not the default
					// preferences.
					SharedPreferences preferences=getSharedPreferences("user_id",MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putString("id", user.FBUserId);
					editor.putString("name",user.name);
					editor.putString("gender", user.gender);
					editor.putString("location", user.location);
					editor.putString("email", user.emailId);
					editor.commit();

				} catch (Exception e) {
					// No profile (a failed request, or a field missing): nothing is sent.
					e.printStackTrace();
					// Only the addToDatabase path had its wait dialog shown by the login callback,
					// so only it dismisses it here.
					if(addToDatabase)
						dialog.dismiss();
					return;
				}

				// Login is started only after the profile was built and saved.
				if(addToDatabase)
					new Login().execute();
			}
		});

		request.executeAsync();			
	}


	/**
	 * Returns the index of the first row with this id, or 0 when none matches, which is the same
	 * value as a match in the first row.
	 */
	int findMePositionInList(String mine_fb_id){
		int mine_position=0;

		for(int i=0;i<data.size();i++)
		{
			if(mine_fb_id.compareTo(data.get(i).FBUserId)==0){
				mine_position=i;
				break;
			}
		}

		return mine_position;
	}

	/**
	 * Makes a blocking network call, so it must run off the main thread; rows from a JSON array
	 * response are appended directly to data, and other responses or parse failures add nothing.
	 */
	public void loadMyResult(String FBUserId)
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("date", format.format(date))); // Set date as argument
		params.add(new BasicNameValuePair("FBUserId",FBUserId));

		ServiceHandler handler=new ServiceHandler();
		String json_data = handler.makeServiceCall(Get_User_Result_URL,ServiceHandler.POST,params);
		if(json_data!=null && json_data.startsWith("["))
		{
			try {

				json_array=new JSONArray(json_data);
				for(int i=0;i<json_array.length();i++)
				{
					json_obj=json_array.getJSONObject(i);

					data.add(new ResultsListDataClass(json_obj.getInt("TestId"), format.parse(json_obj.getString("TestDate")),json_obj.getString("ChallengeType"), json_obj.getInt("Correct"), json_obj.getInt("Wrong"), json_obj.getInt("SolvingTime"), json_obj.getString("FBUserId"), json_obj.getString("Name"),json_obj.getString("Gender"), json_obj.getString("Location"), json_obj.getString("Link"), json_obj.getInt("position"),json_obj.getString("AllowComments").charAt(0),json_obj.getInt("ResultId")));
				}

			}catch (Exception e) {		}
		}
	}

	/**
	 * Linear scan; true as soon as any row has this id.
	 */
	public boolean myResultInList(String FBUserId)
	{
		boolean present=false;
		for(int i=0;i<data.size();i++)
		{
			if(data.get(i).FBUserId.compareTo(FBUserId)==0)
			{
				present=true;
				break;
			}
		}

		return present;
	}

	/**
	 * Posts the stored profile and logs the server's message; onPostExecute opens the profile
	 * whatever the server answered.
	 */
	public class Login extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("emailId", user.emailId));
			nameValuePairs.add(new BasicNameValuePair("FBUserId", user.FBUserId));
			nameValuePairs.add(new BasicNameValuePair("name", user.name));
			nameValuePairs.add(new BasicNameValuePair("gender", user.gender));
			nameValuePairs.add(new BasicNameValuePair("location",user.location));
			nameValuePairs.add(new BasicNameValuePair("link", user.link));

			ServiceHandler handler=new ServiceHandler();
			String json_data = handler.makeServiceCall(LogIn_URL,ServiceHandler.POST,nameValuePairs);
			if(json_data!=null)
			{
				try {
					JSONObject result=new JSONObject(json_data);
					if(result.getBoolean("error")==false)
					{ // If there is no error 
						Log.e("Login successfully ","> "+result.getString("message"));

					}
					else
						Log.e("Login Error: ", "> " + result.getString("message"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else{
				Log.e("JSON Data", "JSON data error!");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Closes the wait dialog shown by the login callback before leaving for the caller's
			// own profile.
			dialog.dismiss();
			Intent intent=new Intent(ResultsListActivity.this, UserProfile.class);
			Bundle intentBundle=new Bundle();
			intentBundle.putString("type","me");
			intentBundle.putString("id", user.FBUserId);
			intentBundle.putString("date", format.format(date));

			intent.putExtra("intentBundle", intentBundle);

			startActivity(intent);
		}
	}


	

	/**
	 * Uncancelable, horizontally centred dialog showing a single image.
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
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iv = new ImageView(context);
			iv.setImageResource(resourceIdOfImage);
			layout.addView(iv, params);
			addContentView(layout, params);
		}

		@Override
		public void show() {
			super.show();
			// Turns about the image's centre once every 3000 ms, linearly and without end, each
			// time the dialog is shown.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF ,
					0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(3000);
			iv.setAnimation(anim);
			iv.startAnimation(anim);
		}

	}	

}
