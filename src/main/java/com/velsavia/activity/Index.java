/*
 * Serves as the app's main menu: it lists the question sections, shows a locked shapes section,
 * starts an in-app purchase that unlocks it, and offers share, rate and settings menu items. The
 * purchase flag is read once in onCreate from the "in_app_purchase_info" preferences, key "info";
 * 1 means unlocked. onCreate also binds the Play billing service, and upgrade uses that binding.
 * Each section button stores a question file and directions text in Utils before it starts
 * AgeProblems. onActivityResult sorts results by request code: PURCHASE saves the unlock,
 * SUB_CATEGORY is ignored, and any other code goes to the Facebook share callback.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.velsavia.R;
import com.velsavia.utils.ShareApp;
import com.velsavia.utils.Utils;

public class Index extends Activity {
	/**
	 * Purchase dialog built in shapesIq; upgrade and later close it.
	 */
	AlertDialog dlgAlert;
	/**
	 * Request code for the buy flow, matched in onActivityResult.
	 */
	private int PURCHASE = 200;
	/**
	 * Share progress dialog, shown when share is chosen and dismissed once a share result comes
	 * back to onActivityResult.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Request code for every section activity; its result branch does nothing.
	 */
	private int SUB_CATEGORY = 100;
	/**
	 * Copy of the stored purchase flag, read only in onCreate, so a purchase made later takes
	 * effect the next time this activity is created.
	 */
	int purchaseInfo;
	
	/**
	 * Billing interface; it is null until onServiceConnected runs and again after the service
	 * disconnects.
	 */
	IInAppBillingService mService;

    ServiceConnection mServiceConn;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_index);
	SharedPreferences refresh = getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE);
    // A missing key gives 0, so a fresh install starts locked.
    purchaseInfo = refresh.getInt("info", 0);
    if(purchaseInfo==0){
    	Button btn=(Button)findViewById(R.id.shapesiq);
    	// Swaps the top drawable of the shapes button for the lock image while the section is
    	// unpaid.
    	btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shapesiqlock, 0, 0);
    }
    

    
	 mServiceConn = new ServiceConnection() {
	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	            mService = null;
	        }

	        @Override
	        public void onServiceConnected(ComponentName name, 
	           IBinder service) {
	            mService = IInAppBillingService.Stub.asInterface(service);
	        }
	    };
	    
	    Intent serviceIntent =
		        new Intent("com.android.vending.billing.InAppBillingService.BIND");
		    serviceIntent.setPackage("com.android.vending");
		    // The binding is asynchronous, so mService stays null until the callback above fires.
		    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		    
		
}
	
@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Unbinds only when a connection came through, because mService is non-null only after
	    // onServiceConnected.
	    if (mService != null) {
	        unbindService(mServiceConn);
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case R.id.app_settings:
			startActivity(new Intent(this, Settings.class));
			return true;
		case R.id.moreapps:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
			startActivity(i);
			return true;
			
		case R.id.share2:
			 dialog = ProgressDialog.show(Index.this, "Share IQ Test Preparation on Facebook",
					  	"Please wait while App is sharing on your facebook timeline", true);
			 
				
			 // The share runs off the UI thread while the progress dialog spins; onActivityResult
			 // dismisses the dialog.
			 new Thread(new Runnable() {
				  public void run() 
				  {
				    shareApp();
				  }
				}).start();
			
			return true;
			
		case R.id.rate2:
			Intent devIntent = new Intent(Intent.ACTION_VIEW);
			devIntent.setData(Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
			startActivity(devIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	 /**
	  * PURCHASE saves the unlock, SUB_CATEGORY results are dropped, and any other request code is
	  * treated as a share result.
	  */
	 protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		    super.onActivityResult(requestCode, responseCode, data);
		    if(requestCode==PURCHASE){
	            // A missing extra gives 9, which counts as failure; only 0 counts as a completed
	            // purchase.
	            int responseCodeL = data.getIntExtra("RESPONSE_CODE", 9);
	            if (responseCodeL == 0) {
	                SharedPreferences refresh = getSharedPreferences("in_app_purchase_info", 0);
	                SharedPreferences.Editor editor = refresh.edit();
	                // Writes the unlock flag that onCreate reads. The activity then closes,
	                // because its own purchaseInfo copy is not refreshed.
	                editor.putInt("info",1);
	       	  		editor.commit();
	       	  		finish();
	            }
	    }
		    else if(requestCode==SUB_CATEGORY){

		    }
		    else{
		    	// Hands the result to the share SDK's callback manager, then dismisses the
		    	// progress dialog started from the share menu item.
		    	ShareApp.callbackManager.onActivityResult(requestCode, responseCode, data);
				 dialog.dismiss();

		    }
	
		}
	 
		
		public void shareApp(){
			ShareApp sm=new ShareApp(Index.this);
			sm.share(); 
			
		}
		
		public void onBackPressed(){
			finish();
		}
	/**
	 * shapesIq section
	 * 
	 * @param view
	 */
	public void shapesIq(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.shapesiq);
		buttonClicked.startAnimation(animation);
		if(purchaseInfo==1){
			startActivityForResult(new Intent(this, ShapesIQ.class), SUB_CATEGORY);
		}
		else{
			LayoutInflater inflater = getLayoutInflater();
			View convertView = inflater.inflate(R.layout.purchasedialog, null);
			dlgAlert  = new AlertDialog.Builder(this).create();
			dlgAlert.setView(convertView);
			dlgAlert.setCancelable(true);          
			dlgAlert.show();
		}
	}
	
	/**
	 * Asks billing API version 3 for a buy intent for the "inapp" product "upgrade" and launches
	 * it for the PURCHASE result. A RemoteException or SendIntentException is only logged. In
	 * every case the purchase dialog is then cancelled.
	 */
	public void upgrade(View view){
	
	    try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
			        "upgrade", "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");

			PendingIntent pendingIntent = 
			     buyIntentBundle.getParcelable("BUY_INTENT");
			startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE , new Intent(),
			           Integer.valueOf(0), Integer.valueOf(0),
			           Integer.valueOf(0));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	    
	    dlgAlert.cancel();

		
	
	    
	}
	
	public void later(View view){
		dlgAlert.cancel();
	}

	/**
	 * NumberSequenceTest section
	 * 
	 * @param view
	 */
	public void NumberSequenceTest(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button1);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("NumberSequenceTest.txt");
		Utils.setQDirection("For each question determine the number that best fits the pattern of the previous numbers.\n"
				+ "Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);
	}

	/**
	 * MentalArithmetic section
	 * 
	 * @param view
	 */
	public void MentalArithmetic(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button3);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("mental Arithmetic.txt");
		Utils.setQDirection("Solve simple mathematical problems. This section requires basic math skills (addition, subtraction, multiplication, division).\n"
				+ "Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);

	}

	/**
	 * LogicalReasoning section
	 * 
	 * @param view
	 */
	public void LogicalReasoning(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button4);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("Logical Reasoning.txt");
		Utils.setQDirection("About learning and understanding, reasoning and making judgments.\n"
				+ "Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);
	}

	/**
	 * VerbalAptitudeTest section
	 * 
	 * @param view
	 */
	public void VerbalAptitudeTest(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button2);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("VerbalAptitudeTest.txt");
		Utils.setQDirection("Improve your general lexical skills, Identify word analogies, complete sentences, or identify word synonyms/antonyms.\n"
				+ "Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);
	}

	/**
	 * BloodRelationshipProblems section
	 * 
	 * @param view
	 */
	public void BloodRelationshipProblems(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button7);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("Blood Relationship.txt");
		Utils.setQDirection("Questions cover in this section mainly deal with the hierarchical structure of the family.\n"
				+ "Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);
	}

	/**
	 * ClockandCalenderProblems section
	 * 
	 * @param view
	 */
	public void ClockandCalenderProblems(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button6);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("ClockAndCelender.txt");
		Utils.setQDirection("Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);

	}

	/**
	 * AgeProblems section
	 * 
	 * @param view
	 */
	public void AgeProblems(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button8);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("AgeQuestions.txt");
		Utils.setQDirection("Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);
	}

	/**
	 * TrainandBoatProblems section
	 * 
	 * @param view
	 */
	public void TrainandBoatProblems(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button5);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("train and boat problems.txt");
		Utils.setQDirection("Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);
	}

	/**
	 * TimeWorkandProfitLoss section
	 * 
	 * @param view
	 */
	public void TimeWorkandProfitLoss(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		Button buttonClicked = (Button) findViewById(R.id.button9);
		buttonClicked.startAnimation(animation);
		Utils.setQTextFile("WorknProfit.txt");
		Utils.setQDirection("Select most suitable answer out of the choices from the list.\n"
				+ "You might need to scroll up or down to see full question and options.\n"
				+ "Answer and explanation is available for each question.");
		startActivityForResult(new Intent(this, AgeProblems.class), SUB_CATEGORY);
	}

	// No menu is inflated
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the framework show the options menu even though nothing is added to
		// it.
		return true;
	}
}
