/*
 * Shows a menu of tip topics. Each topic button stores a topic number through Utils.setFileName
 * and then opens TipsnTricks for a result. Topic 10 is locked behind a purchase flag kept in
 * shared preferences. While that flag is not 1, tapping the topic opens a purchase dialog whose
 * upgrade action starts a Play billing buy flow through the bound IInAppBillingService.
 * onActivityResult sends each result by request code: purchases write the flag and close the
 * screen, topic returns are ignored, and every other code goes to the ShareApp callback manager
 * started from the options menu.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class TricksIndex extends Activity {
    /**
     * Request codes: PURCHASE (200) marks billing results and SUB_CATEGORY (100) marks topic
     * screens. onActivityResult hands any other code to the share callback, so a new request code
     * must not reuse these values unless it is handled there.
     */
    private int PURCHASE = 200;
    int SUB_CATEGORY = 100;
    ServiceConnection mServiceConn;
    /**
     * This stays null until onServiceConnected runs, which happens asynchronously some time after
     * bindService. It is set back to null when the connection drops.
     */
    IInAppBillingService mService;
    AlertDialog dlgAlert;
    /**
     * Purchase flag: 0 when the preference is missing, 1 after a successful purchase. It is read
     * only in onCreate, so a new purchase takes effect the next time this activity is created.
     */
    int purchaseInfo;
    /**
     * Progress dialog shown while sharing runs. It is dismissed in onActivityResult when the share
     * flow returns.
     */
    private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tricks_index);
        SharedPreferences settings = getSharedPreferences("in_app_purchase_info", MODE_PRIVATE);
        purchaseInfo = settings.getInt("info", 0);
        // Without a purchase, the lock drawable is placed in the top slot; the argument order is
        // left, top, right, bottom, and 0 means no drawable.
        if (purchaseInfo == 0) {
            Button shapesiq = (Button) findViewById(R.id.shapesiq);
            shapesiq.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shapesiqlock, 0, 0);
        }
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
        // An explicit package is required when binding to this service action. The binding
        // completes later, so mService may still be null when the user first taps upgrade.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        Button button = (Button) findViewById(R.id.button1);
        // The ARGB value has alpha 00, so the button background is fully transparent and only the
        // red text set below shows.
        button.setBackgroundColor(Color.parseColor("#00000000"));
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setBackgroundColor(Color.parseColor("#00000000"));
        Button button3 = (Button) findViewById(R.id.button3);
        button3.setBackgroundColor(Color.parseColor("#00000000"));
        Button button5 = (Button) findViewById(R.id.button5);
        button5.setBackgroundColor(Color.parseColor("#00000000"));
        Button button6 = (Button) findViewById(R.id.button6);
        button6.setBackgroundColor(Color.parseColor("#00000000"));
        Button button7 = (Button) findViewById(R.id.button7);
        button7.setBackgroundColor(Color.parseColor("#00000000"));
        Button button8 = (Button) findViewById(R.id.button8);
        button8.setBackgroundColor(Color.parseColor("#00000000"));
        Button button9 = (Button) findViewById(R.id.button9);
        button9.setBackgroundColor(Color.parseColor("#00000000"));
        button.setTextColor(Color.parseColor("#D4423A"));
        button2.setTextColor(Color.parseColor("#D4423A"));
        button3.setTextColor(Color.parseColor("#D4423A"));
        button5.setTextColor(Color.parseColor("#D4423A"));
        button6.setTextColor(Color.parseColor("#D4423A"));
        button7.setTextColor(Color.parseColor("#D4423A"));
        button8.setTextColor(Color.parseColor("#D4423A"));
        button9.setTextColor(Color.parseColor("#D4423A"));
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding is tied to mService having been set, so it is skipped if no binder ever
        // arrived or the connection was lost.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void onBackPressed(){

        // No result is set before finishing, so the caller receives RESULT_CANCELED.
        finish();

    }

	/** Called when the user clicks the Number sequence test button */
    public void NumberSequenceTest(View view) {
    	// Each topic handler passes its own number before launching. Across the handlers the
    	// numbers 1 to 10 are each used once, and they do not follow the button order (Age
    	// Problems uses 7, Train and Boat uses 6).
    	Utils.setFileName(1);
		// The animation plays on the tapped button while the activity launch starts at once; the
		// launch does not wait for the animation to end.
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
    Intent new_intent = new Intent(this, TipsnTricks.class);
    // SUB_CATEGORY makes onActivityResult skip this return, so closing the topic screen triggers
    // neither the purchase branch nor the share branch.
    startActivityForResult(new_intent, SUB_CATEGORY);
    }
	
    /** Called when the user clicks the Mental arithmetic button */
    public void MentalArithmetic(View view) {    
    	Utils.setFileName(2);
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
        Intent new_intent = new Intent(this, TipsnTricks.class);
        startActivityForResult(new_intent, SUB_CATEGORY);
    }
    
    /** Called when the user clicks the verbal Aptitude Test button */
    public void VerbalAptitudeTest(View view) {
    	Utils.setFileName(3);
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
        Intent new_intent = new Intent(this, TipsnTricks.class);
        startActivityForResult(new_intent, SUB_CATEGORY);
    }
    
  /** Called when the user clicks the Blood Relationship Problems button */
    public void BloodRelationshipProblems(View view) {
    	Utils.setFileName(4);
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
        Intent new_intent = new Intent(this, TipsnTricks.class);
        startActivityForResult(new_intent, SUB_CATEGORY);
    }

    /** Called when the user clicks the Clock and Calender Problems button */
    public void ClockandCalenderProblems(View view) {
    	Utils.setFileName(5);
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
        Intent new_intent = new Intent(this, TipsnTricks.class);
        startActivityForResult(new_intent, SUB_CATEGORY);
    }
    
    /** Called when the user clicks the Age Problems button */
    public void AgeProblems(View view) {
    	Utils.setFileName(7);
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
        Intent new_intent = new Intent(this, TipsnTricks.class);
        startActivityForResult(new_intent, SUB_CATEGORY);
    }

    /** Called when the user clicks the Train and Boat Problems button */
    public void TrainandBoatProblems(View view) {
    	Utils.setFileName(6);
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
        Intent new_intent = new Intent(this, TipsnTricks.class);
        startActivityForResult(new_intent, SUB_CATEGORY);
    }

    /** Called when the user clicks the Time work and Profit Loss Problems button */
    public void TimeWorkandProfitLoss(View view) {
    	Utils.setFileName(8);
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
        Intent new_intent = new Intent(this, TipsnTricks.class);
        startActivityForResult(new_intent, SUB_CATEGORY);
    }

    /** Called when the user clicks the Shape IQ button */
    public void shapesIq(View view) {
        Utils.setFileName(10);
        Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
        animFadeIn.reset();
        view.startAnimation(animFadeIn);

        // Only flag value 1 opens topic 10; any other value shows the purchase dialog instead.
        if (purchaseInfo == 1) {
            Intent new_intent = new Intent(this, TipsnTricks.class);
            startActivityForResult(new_intent, SUB_CATEGORY);
        } else {
            LayoutInflater factory = this.getLayoutInflater();
            dlgAlert = new AlertDialog.Builder(this).create();
            // The layout is inflated with no parent because the AlertDialog hosts it. upgrade and
            // later both cancel dlgAlert, so they rely on this dialog having been built first.
            final View textEntryView = factory.inflate(R.layout.purchasedialog, null);
            dlgAlert.setView(textEntryView);
            dlgAlert.setCancelable(true);
            dlgAlert.show();
        }
    }

    /** Called when the user clicks the Upgrade Iq button */
    public void upgrade(View view){

        try {
            // Asks billing API version 3 for a buy intent for the in-app product "upgrade". The
            // returned Bundle carries the PendingIntent under the key "BUY_INTENT".
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "upgrade", "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Launching with PURCHASE routes the purchase result to onActivityResult. The three
            // zeros are the flagsMask, flagsValues and extraFlags arguments.
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    PURCHASE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
        // The dialog is cancelled after the try block whether the launch succeeded or threw.
        dlgAlert.cancel();
    }

    /** Called when the user clicks the later button */
    public void later(View view){
        dlgAlert.cancel();
    }

    /** Called when the user clicks the Logical Reasoning button */
    public void LogicalReasoning(View view) {
    	Utils.setFileName(9);
		Animation animFadeIn =AnimationUtils.loadAnimation(TricksIndex.this, R.anim.combineanim);
		animFadeIn.reset();
		view.startAnimation(animFadeIn);
        Intent new_intent = new Intent(this, TipsnTricks.class);
        startActivityForResult(new_intent, SUB_CATEGORY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.app_settings:

                startActivity(new Intent(TricksIndex.this, Settings.class));
                return true;

            case R.id.moreapps:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:"+"ExamplePublisher")));
                return true;

            case R.id.rate2:
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest")));
            return true;

            case R.id.share2:

                // The progress dialog is shown on the UI thread and the share runs on a new
                // thread. The dialog is only dismissed when a result comes back through
                // onActivityResult.
                dialog = ProgressDialog.show(this, "Share IQ Test Preparation on Facebook", "Please wait while App is sharing on your facebook timeline", true);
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

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == PURCHASE) {
            // The default 9 is used when the extra is absent, so a missing code is never read as
            // 0, which means success.
            int response = data.getIntExtra("RESPONSE_CODE", 9);
            if (response == 0) {
                SharedPreferences settings = getSharedPreferences("in_app_purchase_info", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("info", 1);
                // commit writes synchronously, so the flag is saved before finish closes the
                // screen.
                editor.commit();
                // Closing the screen means the next launch re-reads the flag in onCreate, which
                // unlocks topic 10 and drops the lock icon.
                finish();
            }
        }else if(requestCode != SUB_CATEGORY){
            ShareApp.callbackManager.onActivityResult(requestCode, responseCode, data);
            dialog.dismiss();
        }
    }

    /**
     * This runs on the worker thread started from the share menu item, not on the UI thread.
     */
    public void shareApp()
    {
        ShareApp shareApp = new ShareApp(this);
        shareApp.share();
    }

}
