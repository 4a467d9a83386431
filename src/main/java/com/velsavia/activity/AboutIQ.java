/*
 * Shows a fixed explanatory text about intelligence and IQ, loads a banner ad unless a stored
 * purchase flag is set, and closes when its button is tapped. The options handler opens settings,
 * opens market: URIs, or starts a share. For a share, onOptionsItemSelected shows a progress
 * dialog and runs shareApp on a new thread. onActivityResult then forwards the result to
 * ShareApp's callbackManager and dismisses that dialog, so the dialog field is the state linking
 * the two steps.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.utils.ShareApp;
import com.velsavia.utils.advertising.MyBannerAd;

public class AboutIQ extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_iq);
		// The layout must define button1 and textView2, or the colour calls below fail.
		Button okay = (Button)findViewById(R.id.button1);
	TextView view = (TextView)findViewById(R.id.textView2);
	view.setTextColor(Color.parseColor("#A52A2A"));
	okay.setTextColor(Color.parseColor("#A52A2A"));
	// The text is built strictly by appending, so each piece lands after the previous one. The
	// Html.fromHtml pieces keep their bold and size spans, while the plain strings carry no
	// styling.
	view.setText(Html.fromHtml("<font><big><b>Intelligence</big></b></font>")); view.append(" is the ability to respond adaptively to new situations, to think abstractly and to comprehend complex ideas."); view.append("\n\n");
				view.append(Html.fromHtml("<font><big><b>IQ</big></b></font>"));
				view.append(" is the abbreviation for Intelligence Quotient. The word quotient means the number of times that one number will divide into another.");
				view.append("\n\n");
				view.append("An intelligence test (IQ Test) is a standardized test designed to measure human intelligence as distinct from attainments. The measured IQ of children is equal to mental age divided by actual (chronological) age."); 				 
				view.append("\n\n");
				view.append(Html.fromHtml("<font><big><b>For Exampe</b></big><font>"));
				view.append("\n");
				view.append("If a child of eight years of age obtains a score expected of a ten-year-old, the child will have a measured IQ of 125, by means of the following calculation:");
				view.append("\n\n");
				// The formula lines are display text only and nothing is computed; the shown 125
				// comes from (10 / 8) * 100 = 1.25 * 100.
				view.append(Html.fromHtml("<font color = '#C12267'>(Mental Age / Chronological Age) * 100 = IQ</font>"));
				view.append("\n\n");
				view.append(Html.fromHtml("<font>OR</font>"));
				view.append("\n\n");
				view.append(Html.fromHtml("<font color = '#C12267'>(10 / 8) * 100 = 125 IQ</font>"));
				view.append("\n\nThis method of calculating IQ does not apply to adults because beyond the age of 18 there is little or no improvement in mental development.");					 
				view.append("\n\n");
				view.append(Html.fromHtml("<font><big><b>Adults</b></big><font>"));
				view.append(", therefore, have to be judged on an IQ test in which the average score is 100."); 				 
				view.append("The results are graded above and below this norm according to known test scores.");
				// Banner ads are shown only while no purchase flag is stored
				SharedPreferences perf = getSharedPreferences("in_app_purchase_info", 0);
		   		// Mode 0 is private mode. A missing "info" key reads as 0, so the ad loads until a
		   		// nonzero value has been stored under that key.
		   		int status =  perf.getInt("info", 0); 
		   		if(status==0)
		   		{
				final RelativeLayout container = (RelativeLayout) findViewById(R.id.adView);
				MyBannerAd BannerAd;
				BannerAd = new MyBannerAd(this, container);
				BannerAd.loadBannerAd();
		   		}
			

	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		// Returns true without adding any items, so this method puts no entries in the menu
		// itself.
		return true;
	}
	
	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		// Each handled id returns true to mark the selection as consumed; any other id is passed
 		// to the superclass.
 		switch (item.getItemId()) {
 		case R.id.app_settings:
 		Intent i = new Intent(this, Settings.class);
 		startActivity(i);
 		return true;
 		
 		case R.id.moreapps:
 	    		
 	        Intent intent = new Intent(Intent.ACTION_VIEW);

 	        intent.setData(Uri.parse("market://search?q=pub:Bluefield Apps"));
 	        startActivity(intent);
 	        
 	        return true;
 			
 		case R.id.rate2:
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setData(Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
			startActivity(intent1);
			
 			return true;
 		case R.id.share2:
    		 // The indeterminate dialog stays up until onActivityResult dismisses it. The share
    		 // runs on a separate thread, so this handler returns at once.
    		 dialog = ProgressDialog.show(AboutIQ.this, "Share IQ Test Preparation on Facebook","Please wait while App is sharing on your facebook timeline", true);
    		new Thread(new Runnable() {
 				
 				@Override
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
	    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
	        super.onActivityResult(requestCode, responseCode, intent);
	        // This runs for every activity result, not only the share's, so any result forwarded
	        // here also dismisses an open dialog.
	        ShareApp.callbackManager.onActivityResult(requestCode, responseCode, intent);
	        if (dialog != null) dialog.dismiss();
	  
	    }
	/**
	 * Creates a ShareApp bound to this activity and calls share. When started from the menu, it
	 * runs on the background thread created above.
	 */
	public void shareApp()
	   {
		   ShareApp as = new ShareApp(AboutIQ.this);
   		  as.share();	   
	   }   
	/**
	 * Receives the tapped view and starts the alpha fade on it, then calls finish straight away.
	 * The activity therefore begins closing while the animation is still running.
	 */
	public void Ok(View v)
 	{   Animation animationFadeIn = AnimationUtils.loadAnimation(
            this, R.anim.alpha);
	animationFadeIn.reset();
	v.startAnimation(animationFadeIn);
		 finish();
		 
 	}
	   /**
	    * Set when a share begins and read in onActivityResult; it stays null until the first
	    * share.
	    */
	   private ProgressDialog dialog = null;


	}
