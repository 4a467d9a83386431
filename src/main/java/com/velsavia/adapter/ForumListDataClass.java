/*
 * Holds one forum comment as ForumListAdapter reads and updates it: the poster, the text, the time
 * and the picture, plus the ids and status that the upload task fills in.
 */
package com.velsavia.adapter;

import android.graphics.Bitmap;

import com.velsavia.fbfunctions.User;

import java.util.Date;

public class ForumListDataClass {

	/**
	 * After a successful upload, ForumListAdapter's task sets this from the reply.
	 */
	public int commentId;
	public int guestId;
	public User user;
	public String commentDescription;
	public Date commentTime;
	/**
	 * The adapter treats 'n' as a signed-in user. Its upload task sends guest flags when the value
	 * is 'y'.
	 */
	public char isGuest;
	public char status;
	public Bitmap img;
	public String imageURL;

	public ForumListDataClass(int commentId, int guestId, User user,
			String commentDescription, Date commentTime, char isGuest, char status, Bitmap img, String imageURL) {
		this.commentId = commentId;
		this.guestId = guestId;
		this.user = user;
		this.commentDescription = commentDescription;
		this.commentTime = commentTime;
		this.isGuest = isGuest;
		this.status = status;
		this.img = img;
		this.imageURL = imageURL;
	}
}
