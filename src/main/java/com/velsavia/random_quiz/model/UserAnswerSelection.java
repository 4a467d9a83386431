/*
 * Holds one recorded answer: a one-based question number and the chosen option, 1 to 4, or 0 when
 * the computer answered.
 */
package com.velsavia.random_quiz.model;

public class UserAnswerSelection {
	public int questionNo;
	public int userChoice;
	
	
	public UserAnswerSelection(int questionNo, int userChoice) {
		super();
		this.questionNo = questionNo;
		this.userChoice = userChoice;
	}
	
	
	

}
