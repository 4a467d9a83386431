/*
 * Plain holder of eight public string fields describing a test result, each starting as an empty
 * string, so unset values read as empty rather than null.
 */
package com.velsavia.db.classes;

public class TestResultsDataClass {

	public String alltestid_results = "";
	public String alluser_id_results = "";
	public String allcorrect_results = "";
	public String allwrong_results = "";
	public String allsolvingtime_results = "";
	public String allresultsidresults = "";
	public String alltitle_results = "";
	public String alltestdetails_results = "";

	public TestResultsDataClass() {

	}

}
