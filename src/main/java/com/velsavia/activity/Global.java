package com.velsavia.activity;

import java.util.ArrayList;

/**
 * The contest test being taken: its question ids and test id, filled by fbfunctions.ContestTest.createTest.
 */
public class Global {

	public static ArrayList<String> question_ids = new ArrayList<String>();
	public static String test_id = "";
}
