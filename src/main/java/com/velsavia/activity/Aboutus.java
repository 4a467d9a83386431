/*
 * Shows a fixed description of the app and a contact block in two text views, loads a banner ad
 * unless the purchase flag is set, and closes when its button is tapped. Its menu handling matches
 * AboutIQ's. A share shows a progress dialog and runs shareApp on a new thread, and the dialog is
 * dismissed when onActivityResult forwards the result to ShareApp's callbackManager.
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

public class Aboutus extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// The layout must define button1, textView2 and textView3.
		Button okay = (Button)findViewById(R.id.button1);
	TextView view = (TextView)findViewById(R.id.textView2);
	TextView view2 = (TextView)findViewById(R.id.textView3);
	view.setTextColor(Color.parseColor("#A52A2A"));
	okay.setTextColor(Color.parseColor("#A52A2A"));
	view2.setTextColor(Color.parseColor("#A52A2A"));
	// The first view gets the product blurb; the second view holds the contact block below it.
	view.setText(Html.fromHtml("<font><big><b>IQ Test Preparation</b></big><font>"));
				view.append("\nis an ultimate test of your brain power. Packed with over 1000 questions and answers with explanation, your mathematical and lateral-thinking will be stretched to the limit. It also includes 5, 10 and 20 minutes tests which will really get your brain cells working.");				 
				// setText replaces whatever text view2 had, and the two newlines push the contact
				// lines down from the top of that view.
				view2.setText("\n\n");
				view2.append(Html.fromHtml("<font><b><big>The product of Northwind Labs</big></b></font>"));
				view2.append("\n\n");
				view2.append(Html.fromHtml("<font><b><big>Contact us:</big></b></font>"));
				view2.append("\n");
				view2.append(Html.fromHtml("<font color = '#0000A0'> contact@northwindlabs.example</font>"));
				// Banner ads are shown only while no purchase flag is stored
				SharedPreferences perf = getSharedPreferences("in_app_purchase_info", 0);
		   		// A missing "info" key reads as 0, which loads the ad.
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


		// No items are added here; returning true only lets the menu be shown.
		return true;
	}
	
	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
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
    		 // The dialog field keeps a handle on this indeterminate dialog so onActivityResult
    		 // can close it. shareApp runs off the main thread, so the handler returns
    		 // immediately.
    		 dialog = ProgressDialog.show(Aboutus.this, "Share IQ Test Preparation on Facebook","Please wait while App is sharing on your facebook timeline", true);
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
	        // Any result, whether from the share or not, is forwarded and closes the dialog if one
	        // was opened.
	        ShareApp.callbackManager.onActivityResult(requestCode, responseCode, intent);
	        if (dialog != null) dialog.dismiss();
	  
	    }
	public void shareApp()
	   {
		   ShareApp as = new ShareApp(Aboutus.this);
   		  as.share();	   
	   }   
	/**
	 * The fade starts on the clicked view, but finish is called right after it without waiting for
	 * the animation to end.
	 */
	public void Ok(View v)
 	{   Animation animationFadeIn = AnimationUtils.loadAnimation(
            this, R.anim.alpha);
	animationFadeIn.reset();
	v.startAnimation(animationFadeIn);
		 finish();
		 
 	}
	   /**
	    * Null until the first share and not cleared after dismissal.
	    */
	   private ProgressDialog dialog = null;
	   
	}
