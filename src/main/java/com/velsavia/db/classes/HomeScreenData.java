/*
 * Public-field holder for one dated question with four options, its solution and correct option,
 * plus a list of Test entries.
 */
package com.velsavia.db.classes;

import java.util.ArrayList;

public class HomeScreenData {

	public String todayQuestionDate;
	public String question;
	public String optionA;
	public String optionB;
	public String optionC;
	public String optionD;
	public String solution;
	public int correctOption;
	public int qId;
	
	public ArrayList<Test> data_list = new ArrayList<Test>();
	public HomeScreenData(){
		
	}
	
}
