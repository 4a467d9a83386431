/*
 * Holds one multiple-choice question: its id, its text, four option texts and the number of the
 * right option. The constructor copies each argument into the public field of the same name.
 */
package com.velsavia.db.classes;

/**
 * One contest question as db.classes.ContestTest reads it; correctOption is 1..4.
 */
public class Question {

	public int questionId;
	public String questionText;
	public String option1;
	public String option2;
	public String option3;
	public String option4;
	public int correctOption;

	public Question(int questionId, String questionText, String option1, String option2, String option3,
			String option4, int correctOption) {
		this.questionId = questionId;
		this.questionText = questionText;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.correctOption = correctOption;
	}
}
