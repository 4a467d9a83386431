/*
 * Holds one comment on a result: the user, result and comment ids, the text, the time and a status
 * character.
 */
package com.velsavia.db.classes;

import java.util.Date;

public class CommentOnResult {

	public User user;
	public int resultId;
	public String commentDescription;
	public Date commentTime;
	public int commentId;
	public char submitStatus;
	
	/**
	 * Stores every argument as given, with no checks.
	 */
	public CommentOnResult(int commentId,
			User user,
			int resultId,
			String commentDescription,
			Date commentTime, char submitStatus) {
		this.user = user;
		this.resultId = resultId;
		this.commentDescription = commentDescription;
		this.commentTime = commentTime;
		this.commentId = commentId;
		this.submitStatus = submitStatus;
	}
}
