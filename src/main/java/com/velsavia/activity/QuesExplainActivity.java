package com.velsavia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.fragment.TodayQuestionFragment;

/**
 * Shows the solution of the daily-test question last answered, which TodayQuestionFragment
 * keeps in its static solution.
 */
public class QuesExplainActivity extends Explanation {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.header_title)).setText("Solution");
		showText(TodayQuestionFragment.solution);
	}
}
