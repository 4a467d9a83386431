/*
 * Holds basic user profile strings; fields start as null, not empty.
 */
package com.velsavia.fbfunctions;

public class User {
	
	public String emailId;
	public String FBUserId;
	public String name;
	public String gender;
	public String location;
	public String link;

	public User(){
		
	}
	
	/**
	 * Sets five fields; link stays null.
	 */
	public User (String emailId, String FBUserId, String name, String gender, String location) {
		this.emailId = emailId;
		this.FBUserId = FBUserId;
		this.name = name;
		this.gender = gender;
		this.location = location;
	}
	
	
}
