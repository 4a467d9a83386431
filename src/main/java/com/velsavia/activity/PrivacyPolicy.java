/*
 * Shows a fixed layout and nothing more; it loads no data and keeps no state or input handling of
 * its own.
 */
package com.velsavia.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavia.R;

/** The privacy policy text (from ContestIndex). */
public class PrivacyPolicy extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
	}
}
