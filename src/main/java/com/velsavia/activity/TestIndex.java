/*
 * Starts a timed practice test from three buttons. Each passes a title and a length in seconds to
 * startTest. startTest animates the tapped view, puts the title in
 * Fragment_Practice_Tests.header_title and the time into Utils.setTime, then opens Test. Both
 * values are set before Test is started.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velsavia.R;
import com.velsavia.fragment.Fragment_Practice_Tests;
import com.velsavia.utils.Utils;

/**
 * The practice tests menu of the old main menu: 5, 10 and 20 minute tests, each opening Test.
 */
public class TestIndex extends Activity {

	static final int SUB_CATEGORY = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_index);
	}

	public void fiveMinutesTest(View view) {
		startTest(view, "5 Minutes Test", 300);
	}

	public void tenMinutesTest(View view) {
		startTest(view, "10 Minutes Test", 600);
	}

	public void twentyMinutesTest(View view) {
		startTest(view, "20 Minutes Test", 1200);
	}

	/**
	 * Seconds are minutes times sixty: tenMinutesTest passes 600, twentyMinutesTest 1200.
	 */
	private void startTest(View view, String title, int seconds) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.combineanim);
		animation.reset();
		view.startAnimation(animation);
		Fragment_Practice_Tests.header_title = title;
		Utils.setTime(seconds);
		startActivityForResult(new Intent(this, Test.class), SUB_CATEGORY);
	}
}
