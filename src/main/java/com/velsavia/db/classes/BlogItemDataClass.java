/*
 * Public-field holder for one blog entry; date defaults to the time the object is constructed.
 */
package com.velsavia.db.classes;

import java.util.Date;

public class BlogItemDataClass {

	public String slug;
	public String blogId;
	public String title;
	public String image;
	public String summary;
	public Date date = new Date();


}
