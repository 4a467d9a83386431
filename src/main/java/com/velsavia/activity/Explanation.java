/*
 * Reads the explanation text kept in Utils and shows it trimmed, or a placeholder when there is
 * none. The back button finishes the activity, and a banner ad loads only while the stored
 * purchase value is 0.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyBannerAd;

/**
 * Shows the explanation of the current practice question, handed over through Utils.setExplanation.
 */
public class Explanation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explanation);
		showText(Utils.getExplanation());
		((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(Explanation.this, android.R.anim.fade_in));
				finish();
			}
		});
		// Banner ads are shown only while no purchase flag is stored
		SharedPreferences prefs = getSharedPreferences("in_app_purchase_info", MODE_PRIVATE);
		// A missing key reads as 0, so ads show until a nonzero value is stored.
		if (prefs.getInt("info", 0) == 0) {
			new MyBannerAd(this, (RelativeLayout) findViewById(R.id.adView)).loadBannerAd();
		}
	}

	void showText(String text) {
		TextView explanation = (TextView) findViewById(R.id.explanation_text);
		// Null, empty or whitespace-only text shows the placeholder; any other text is shown
		// trimmed.
		if (text == null || text.trim().length() == 0)
			explanation.setText("No Explanation Available");
		else
			explanation.setText(text.trim());
	}
}
