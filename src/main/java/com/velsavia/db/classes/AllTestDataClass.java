/*
 * Plain holder of seven public string fields about a test, each starting as an empty string rather
 * than null.
 */
package com.velsavia.db.classes;

public class AllTestDataClass {

	public String alltestid = "";
	public String alltestprice = "";
	public String alltestdiscount = "";
	public String alltesttotal = "";
	public String alltestTitle = "";
	public String alltestinapppurchaseid = "";
	public String alltestdetails = "";

	public AllTestDataClass() {
	}

}
