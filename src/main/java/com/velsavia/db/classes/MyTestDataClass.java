/*
 * Plain holder of six public string fields, each initialised to an empty string rather than null.
 */
package com.velsavia.db.classes;

public class MyTestDataClass {

	public String allid = "";
	public String alluserid = "";
	public String alltestidmytest = "";
	public String allquestions = "";
	public String alltitle = "";
	public String alltestdetails_mytest = "";

	public MyTestDataClass() {
	}
}
