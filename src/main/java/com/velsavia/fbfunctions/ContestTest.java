/*
 * Parses a JSON array of question objects into Question entries, reading the test-level id, date
 * and description from the first element. Alongside its own list it fills the shared
 * Global.question_ids and Global.test_id, so code elsewhere sees the ids from the most recent
 * parse.
 */
package com.velsavia.fbfunctions;

import com.velsavia.activity.Global;

import java.text.SimpleDateFormat;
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
	public String DateDescription = "";

	public ArrayList<Question> questions = new ArrayList<Question>();

	public ContestTest() {

	}

	public ContestTest(ArrayList<Question> questions) {
		this.questions = questions;
	}

	public void addQuestions(ArrayList<Question> questions) {
		this.questions = questions;
	}

	public boolean createTest(String str) {
		this.questions.clear();
		// Cleared together with questions so both lists hold ids from this call only, in element
		// order.
		Global.question_ids.clear();

		// Expects TestDate as a four-digit year, month and day separated by dashes.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		// Any missing key, wrong type, bad JSON or unparseable TestDate ends in false, with the
		// lists holding the elements added before the failure.
		try {
			json_array = new JSONArray(str);
			for (int i = 0; i < json_array.length(); i++) {
				json_obj = json_array.getJSONObject(i);
				questions.add(new Question(json_obj.getInt("QuestionId"),
						json_obj.getString("QuestionText"), json_obj
						.getString("Option1"), json_obj
						.getString("Option2"), json_obj
						.getString("Option3"), json_obj
						.getString("Option4"), json_obj
						.getInt("CorrectOption"), json_obj
						.getString("Solution")));

				Global.question_ids.add(String.valueOf(json_obj
						.getInt("QuestionId")));

				// Only element 0 supplies TestId, DateDescription and TestDate; these keys are not
				// read from later elements.
				if (i == 0) {
					this.testId = json_obj.getInt("TestId");
					this.DateDescription = json_obj.getString("DateDescription");

					testDate = format.parse(json_obj.getString("TestDate"));

					Global.test_id = String.valueOf(this.testId);
					System.out.println("Test IDD " + Global.test_id);

				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
