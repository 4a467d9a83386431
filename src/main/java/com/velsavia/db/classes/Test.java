/*
 * Holds one test's display date, title, id, solved flag and a second date string.
 */
package com.velsavia.db.classes;

public class Test {

	public String date;
	public String orignalDate = "";
	public String testTitle;
	public boolean testSolved = false;
	public int Id;

	/**
	 * Argument order differs from field order: id comes third and orignalDate last.
	 */
	public Test(String date, String testTitle, int id, boolean testSolved,
			String orignalDate) {
		this.date = date;
		this.testTitle = testTitle;
		this.Id = id;
		this.testSolved = testSolved;
		this.orignalDate = orignalDate;
	}

}
