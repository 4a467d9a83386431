/*
 * Runs a swipeable onboarding pager of images with a caption below it, then sends the user on
 * through one of three buttons. pageImages sets the page count and pageTexts is indexed by the
 * same page number, so the two arrays must stay the same length. Each button starts the next
 * screen and finishes this one, so pressing back does not return to onboarding.
 */
package com.velsavia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velsavia.R;
import com.velsavia.fragment.SliderFragment;

/**
 * Onboarding: pages of the app's sections (SliderFragment), then log in, sign up or skip.
 * Skipping sets "skip" = 1, which SplashScreen reads to go straight home on the next start.
 */
public class SliderActivity extends AppCompatActivity {

	/**
	 * The images are in the same order as the captions below, one image for each caption.
	 */
	int[] pageImages = { R.drawable.today_test_new, R.drawable.icon1_new, R.drawable.icon2_new,
			R.drawable.icon3_new, R.drawable.icon4_new };
	String[] pageTexts = { "A new challenge every day: daily tests and the question of the day.",
			"Prepare with nine categories of questions, each with explanations.",
			"Practise with 5, 10 and 20 minute tests against the clock.",
			"Compete with others in daily, weekly and monthly contests.",
			"Take advanced tests and see your place in the ranking." };

	ViewPager pager;
	TextView caption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider);

		pager = (ViewPager) findViewById(R.id.slider_pager);
		caption = (TextView) findViewById(R.id.slider_caption);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
				FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				return SliderFragment.newInstance(pageImages[position]);
			}

			@Override
			public int getCount() {
				return pageImages.length;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				caption.setText(pageTexts[position]);
			}
		});
		// The page listener is not called for the first page shown, so its caption is set here.
		caption.setText(pageTexts[0]);
	}

	public void loginClick(View view) {
		startActivity(new Intent(this, Login.class));
		finish();
	}

	public void signUpClick(View view) {
		startActivity(new Intent(this, SignUpActivity.class));
		finish();
	}

	public void skipClick(View view) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("skip", 1);
		// commit writes synchronously, so the flag is saved before the next screen starts.
		editor.commit();
		startActivity(new Intent(this, ActivityHomeSub.class));
		finish();
	}
}
