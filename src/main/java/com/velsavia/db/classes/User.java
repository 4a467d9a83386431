/*
 * Holds a user's account details as public strings, each defaulting to an empty string.
 */
package com.velsavia.db.classes;

public class User {
	
	public String emailId = "";
	public String FBUserId = "";
	public String GoogleUserId = "";
	public String name = "";
	public String gender = "";
	public String location = "";
	public String link = "";
	public String loginType = "";
	public String password = "";

	public User(){
		
	}
	
	/**
	 * Sets six fields; GoogleUserId, link and password keep their empty defaults.
	 */
	public User (String emailId, String FBUserId, String name, String gender, String location,String loginType) {
		this.emailId = emailId;
		this.FBUserId = FBUserId;
		this.name = name;
		this.gender = gender;
		this.location = location;
		this.loginType = loginType;
	}
	
	
}
