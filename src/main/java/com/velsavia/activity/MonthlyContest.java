package com.velsavia.activity;

import android.content.Intent;

import com.velsavia.fragment.Fragment_Contest;

/**
 * The week's or the month's contest (Fragment_Contest.test_type "w" or "m"), taken like the daily
 * one; its rankings show through MonthlyContestResult → ResultsListActivityMonthly.
 */
public class MonthlyContest extends Contest {

	@Override
	protected String testType() {
		return "w".equals(Fragment_Contest.test_type) ? "w" : "m";
	}

	@Override
	protected String title() {
		return testType().equals("w") ? "Weekly Contest" : "Monthly Contest";
	}

	@Override
	protected void showPositions() {
		Fragment_Contest.test_type = testType();
		Fragment_Contest.report_value = "monthly";
		startActivity(new Intent(this, MonthlyContestResult.class));
	}
}
