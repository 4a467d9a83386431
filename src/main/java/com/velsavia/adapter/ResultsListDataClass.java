/*
 * Holds one result row: the test and its date, the correct and wrong counts, the solving time, the
 * user's profile fields, the rank, the comment flag and the result id.
 */
package com.velsavia.adapter;

import java.util.Date;

public class ResultsListDataClass {
	
	public int testId;
	public Date testDate;
	public String challengeType;
	public int correct;
	public int wrong;
	public int solvingTime;
	public String FBUserId;
	public String name;
	public String gender;
	public String location;
	/**
	 * ResultsListCustomAdapter loads this as the picture URL, and null or empty means the default
	 * picture.
	 */
	public String FBLink;
	/**
	 * Shown as the rank after passing through Utils.ordinal.
	 */
	public int position;
	public char allowComments;
	public int resultId;
	
	public ResultsListDataClass() {
	}
	
	public ResultsListDataClass(int testId, Date testDate,
			String challengeType, int correct, int wrong,
			int solvingTime, String FBUserId, String name,
			String gender, String location, String FBLink,
			int position, char allowComments, int resultId) {
		this.testId = testId;
		this.testDate = testDate;
		this.challengeType = challengeType;
		this.correct = correct;
		this.wrong = wrong;
		this.solvingTime = solvingTime;
		this.FBUserId = FBUserId;
		this.name = name;
		this.gender = gender;
		this.location = location;
		this.FBLink = FBLink;
		this.position = position;
		this.allowComments = allowComments;
		this.resultId = resultId;
	}

}
