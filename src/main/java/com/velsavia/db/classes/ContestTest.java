/*
 * Parses a JSON array of question objects into Question entries and records the test id from the
 * first element.
 */
package com.velsavia.db.classes;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContestTest {
	
	JSONObject json_obj;
	JSONArray json_array;
	public int testId;
	public String challengeType;
	public Date testDate;
	
	public ArrayList<Question> questions = new ArrayList<Question>();
	
	public ContestTest(){
		
	}

	/**
	 * Stores the caller's list itself, so a later createTest clears and fills that same list.
	 */
	public ContestTest(ArrayList<Question> questions) {
		this.questions = questions;
	}
	
	public void addQuestions (ArrayList<Question> questions) {
		this.questions = questions;
	}
	
	/**
	 * Clears questions first, then reads each element in order; an empty array returns true with
	 * no questions and testId unchanged. Any missing key, wrong type or bad JSON returns false,
	 * leaving the questions added before the failure.
	 */
	public boolean createTest (String str) {
		this.questions.clear();
		try {
			json_array = new JSONArray(str);
			for (int i=0; i<json_array.length(); i++) {
				json_obj = json_array.getJSONObject(i);
				questions.add(new Question(json_obj.getInt("QuestionId"),
										   json_obj.getString("QuestionText"),
										   json_obj.getString("Option1"),
										   json_obj.getString("Option2"),
										   json_obj.getString("Option3"),
										   json_obj.getString("Option4"),
										   json_obj.getInt("CorrectOption")));
				if ( i == 0 ) {
					this.testId = json_obj.getInt("TestId");
				}
			}
			return true;
		}
		catch ( Exception e ) {
			return false;
		}
	}

}
