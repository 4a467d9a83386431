package com.velsavia.random_quiz.model;

/**
 * A quiz participant. The constructor leaves user_device_token at its empty default.
 */
public class User {
	
	/**
	 * Id of user.
	 */
	public int userId;
	
	
	/**
	 * Name of user.
	 */
	public String userName = "";
	
	
	/**
	 * Device token of user.
	 */
	
	public String user_device_token = "";
	
	
	/**
	 * User Image
	 */
	
	public String image_link;
	
	
	
	public User(int userId, String userName, String image_link) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.image_link = image_link;
	}

}
