/*
 * Home screen of the app: it launches the other screens from button handlers and the options menu,
 * checks for a newer app version and offers an in-app upgrade. When onCreate finds a connection,
 * it starts getAppVersionName, whose server reply reaches compareVersion on the UI thread, and it
 * binds the billing service, whose connection fills mService for upgrade(). The purchase outcome
 * comes back through onActivityResult and is stored in the "in_app_purchase_info" preferences,
 * which onResume reads before offering the upgrade. Back and Exit both go through rateCheck, which
 * reads the rateCheck.txt flag that rate() writes.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.velsavia.R;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.ShareApp;
import com.velsavia.utils.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MainActivity extends Activity {

	private final static String TAG = MainActivity.class.getName();
	/**
	 * getAppVersionName posts to this URL with no parameters, and compareVersion uses the raw
	 * response string as the server's version name.
	 */
	String GET_VERSION_NAME_URL = Utils.BaseURL
			+ "/iq_test_preparation/get_app_version_name.php";
	private ProgressDialog dialog = null;
	/**
	 * Counts onResume calls so the purchase prompt appears only when the count is exactly 2. For
	 * example, the first resume right after onCreate makes 1 and shows nothing; returning from
	 * another screen makes 2 and shows the prompt; later returns (3, 4, ...) show nothing.
	 */
	int resumeCalled = 0;

	/*
	 * In App Billing field
	 * Start
	 */
	IInAppBillingService mService;
	/**
	 * Request code passed to startIntentSenderForResult in upgrade(); onActivityResult treats
	 * every other request code as a share result.
	 */
	private int PURCHASE=200;
	ServiceConnection mServiceConn;
	/**
	 * Purchase prompt built in onResume; upgrade() and later() cancel it through this field.
	 */
	AlertDialog dlgAlert;
	/*
	 * In App Billing field
	 * End
	 * */

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// The version check and the billing binding happen only when a network is connected;
		// offline, the dialog below ends the activity.
		if(activeNetInfo != null && activeNetInfo.isConnected()){
			new getAppVersionName().execute();
			/*
			 * Initializing serviceConnection
			 * for using in billing
			 * */
			mServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Set back to null on disconnect; onServiceConnected assigns it again when the
					// service reconnects.
					mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, 
						IBinder service) {
					mService = IInAppBillingService.Stub.asInterface(service);
				}
			};

			// Binding by action with setPackage makes the intent explicit, which bindService
			// requires on newer Android releases.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);


		}else{
			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(MainActivity.this);
			alertBuilder.setPositiveButton("Ok", 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Cancelling with back also calls finish(), so both ways out of the offline dialog
			// close the screen.
			alertBuilder.setCancelable(true);
			alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			alertBuilder.setIcon(R.drawable.ic_launcher);
			alertBuilder.setMessage("Unable to connect to Server. " +
					"Make sure that your device is connected to internet and try again.");
			alertBuilder.setTitle("Oops!");
			AlertDialog alert = alertBuilder.create();
			alert.show();
		}
	}

	public class getAppVersionName extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			ServiceHandler handler = new ServiceHandler();

			// The blocking network call runs on the AsyncTask worker thread; a null reply means no
			// response, and then no dialog is shown.
			final String json = handler.makeServiceCall(GET_VERSION_NAME_URL,
					ServiceHandler.POST, params);
			if (json != null) {
				// compareVersion builds and shows dialogs, so it has to run on the UI thread
				// rather than in doInBackground.
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						compareVersion(json);
					}
				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu resource here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.app_settings:
			Intent new_intent = new Intent(MainActivity.this,Settings.class);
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
			// The progress dialog stays up until onActivityResult receives a non-purchase result
			// and dismisses it.
			dialog = ProgressDialog.show(
					MainActivity.this, "Share IQ Test Preparation on Facebook",
					"Please wait while App is sharing on your facebook timeline",
					true);
			// The share call runs on its own thread so the UI thread stays free while the progress
			// dialog is shown.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==PURCHASE)
		{
			// The default of 9 makes a missing extra count as failure, so only an explicit 0 (the
			// billing API's OK code) marks the app as upgraded.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 9);
			if (responseCode == 0) 
			{
				//Upgrading
				SharedPreferences preferences=getSharedPreferences("in_app_purchase_info", MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				// Stores 1 under "info"; onResume prompts only while this value is 0, so the
				// upgrade is not offered again.
				editor.putInt("info", 1);
				editor.commit();
				MainActivity.this.finish();
			}
		}
		else
		{
			// Any request code other than PURCHASE is passed to the share callback manager, and
			// the share progress dialog is dismissed.
			ShareApp.callbackManager.onActivityResult(requestCode, 
					resultCode, data);
			dialog.dismiss();
		}
	}

	public void shareApp() {

		new ShareApp(MainActivity.this).share();
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly; rateCheck chooses between an exit
		// confirmation and the rating dialog.
		rateCheck();
	}

	public void Index(View view)
	{

		// The animation plays on the button while the next activity is started right away, not
		// after the animation ends.
		Animation animation = 
				AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button button = (Button) findViewById(R.id.button1);
		button.startAnimation(animation);

		Intent intent = new Intent(MainActivity.this,Index.class);
		startActivity(intent);
	}

	public void Exit(View view)
	{

		Animation animation = 
				AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button button = (Button) findViewById(R.id.button4);
		button.startAnimation(animation);
		// Exit uses the same path as the back key.
		rateCheck();
	}

	public void Test(View view)
	{
		Animation animation = 
				AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button button = (Button) findViewById(R.id.button2);
		button.startAnimation(animation);



		Intent intent = new Intent(MainActivity.this,TestIndex.class);
		startActivity(intent);

	}

	public void Aboutus(View view)
	{
		Animation animation = 
				AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		view.startAnimation(animation);
		Intent intent = new Intent(MainActivity.this,Aboutus.class);
		startActivity(intent);

	}
	public void AboutIQ(View view)
	{
		Animation animation = 
				AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		view.startAnimation(animation);
		Intent intent = new Intent(MainActivity.this,AboutIQ.class);
		startActivity(intent);

	}
	public void tipsnTricks(View view)
	{
		Animation animation =
				AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		view.startAnimation(animation);
		Intent intent = new Intent(this,TricksIndex.class);
		startActivity(intent);

	}

	public void rateCheck()
	{

		// Starts empty, so if the file is missing or cannot be read, the comparison below falls
		// through to the rating dialog.
		String inputLine="";
		try
		{
			// openFileInput throws FileNotFoundException when the file does not exist yet, as
			// before the first call to rate(); that exception is logged and inputLine stays "".
			InputStream  inputStream=openFileInput("rateCheck.txt");
			if(inputStream!=null)
			{
				InputStreamReader inputreader=new InputStreamReader(inputStream);
				BufferedReader bufreader = new BufferedReader(inputreader);
				inputLine = bufreader.readLine();
			}
			inputStream.close();
		}
		catch (FileNotFoundException e) 
		{
			Log.e(TAG, "File not found: " + e.toString());
		} catch (IOException e) 
		{
			Log.e(TAG, "Can not read file: " + e.toString());
		}

		// "1" is what rate() writes, so a user who has already opened the rating page gets a plain
		// YES/NO exit question; everyone else gets the custom dialoguebox layout.
		if(inputLine.compareTo("1")==0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			// A null listener only closes the dialog and keeps the user in the activity.
			builder.setNegativeButton("NO", null);
			builder.setPositiveButton("YES", new 
					DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
			});
			builder.setCancelable(true);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Do you really want to Exit?");
			builder.setTitle("Exit");
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			LayoutInflater inflater = getLayoutInflater();
			AlertDialog.Builder alert_builder = new AlertDialog.Builder(MainActivity.this);
			alert_builder.setView(inflater.inflate(R.layout.dialoguebox, null));
			alert_builder.setCancelable(true);
			AlertDialog alert = alert_builder.create();
			alert.show();
		}
	}

	public void rate(View view)
	{
		Animation animation =
				AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.reset();
		view.startAnimation(animation);
		// Opens the app's store page first; the flag is written afterwards whether or not the
		// store opened.
		Intent rate_intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
		startActivity(rate_intent);
		//file save
		try
		{
			// MODE_PRIVATE replaces the file's contents, so it holds exactly "1", which rateCheck
			// compares against.
			OutputStreamWriter out=new OutputStreamWriter(openFileOutput("rateCheck.txt", MODE_PRIVATE));
			out.write("1");
			out.close();	 

		}catch (IOException e) {
			Log.e(TAG, "File write failed: " + e.toString());
		} 

	}

	public void laterRate(View view)
	{
		Animation animation =
				AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.reset();
		view.startAnimation(animation);
		// Finishes without writing the flag, so the next exit shows the rating dialog again.
		MainActivity.this.finish();

	}

	public void worldwideContest(View view)
	{
		Animation animation =
				AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		view.startAnimation(animation);

		// Connectivity is checked on every tap; offline, the dialog only closes (null listener)
		// and the activity stays open.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.isConnected()){

			Intent intent=new Intent(MainActivity.this, ContestIndex.class);
			startActivity(intent);

		}else{

			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(MainActivity.this);
			alertBuilder.setPositiveButton("Ok", null);
			alertBuilder.setCancelable(true);
			alertBuilder.setIcon(R.drawable.ic_launcher);
			alertBuilder.setMessage("Unable to connect to Server. " +
					"Make sure that your device is connected to internet and try again.");
			alertBuilder.setTitle("Oops!");
			AlertDialog alert = alertBuilder.create();
			alert.show();

		}

	}

	public void compareVersion(String versionName)
	{

		PackageInfo packageInfo = null;
		try {
			// Reads this app's own installed package info; on failure the method returns without
			// comparing.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		String currentVersion=packageInfo.versionName;

		// The update offer is shown only when Utils.isOlderVersion reports the installed name as
		// older than the name the server returned.
		if(Utils.isOlderVersion(currentVersion, versionName))
		{
			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(MainActivity.this);
			// "Later" only closes the dialog; the check runs again the next time onCreate runs
			// with a connection.
			alertBuilder.setNegativeButton("Later", null);
			alertBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//open market place
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
					MainActivity.this.startActivity(intent);
				}
			});
			alertBuilder.setCancelable(true);
			alertBuilder.setIcon(R.drawable.ic_launcher);
			alertBuilder.setMessage("Please upgrade to " +
					"latest version of IQ Test Preparation to get more features.");
			alertBuilder.setTitle("Update Available");
			AlertDialog alert = alertBuilder.create();
			alert.show();
		}

	}
	@Override
	public void onResume() {
	    super.onResume();  // Always call the superclass method first

	    resumeCalled++;
	    if(resumeCalled==2)
	    {
		    SharedPreferences preferences=getSharedPreferences("in_app_purchase_info", MODE_PRIVATE);
		    // Defaults to 0 when nothing has been stored, meaning not yet purchased.
		    int check=preferences.getInt("info", 0);
		    if(check==0)
		    {
		    	LayoutInflater li = getLayoutInflater();
				
				// Kept in a field so the upgrade and later handlers can cancel it.
				dlgAlert=new  AlertDialog.Builder(MainActivity.this).create();
				// Set the message box view
				View v=li.inflate(R.layout.purchasedialog, null);
				dlgAlert.setView(v);

				TextView textView=(TextView)v.findViewById(R.id.textView1);
				textView.setText("Upgrade to pro version in just $0.99");
				// Set the message box cancelable or not
				dlgAlert.setCancelable(true);

				// Show the message box
				dlgAlert.show();
		    }
	    }
	}
	
	/*
	 * In app Billing function to purchase pro version
	 * Start
	 * */
	public void upgrade(View view) {
		try 
		{
			// Requests a buy intent using billing API version 3 for the in-app product "upgrade"
			// with a fixed developer payload. The returned pending intent is launched with request
			// code PURCHASE so the result reaches onActivityResult.
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
					"upgrade", "inapp", "examplepayload175iqtestpreparation");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),Integer.valueOf(0));
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) 
		{
			e.printStackTrace();
		}
		// The prompt is cancelled whether or not the purchase flow started, because both
		// exceptions are only logged.
		dlgAlert.cancel();
	}
	/*
	 * In app Billing function to purchase pro version
	 * End
	 * */

	/*
	 * Dismisses the purchase dialog without upgrading
	 * */
	public void later(View v)
	{
		dlgAlert.cancel();
	}
}
