/*
 * Holds the single Date shown by one DatesListCustomAdapter row.
 */
package com.velsavia.adapter;

import java.util.Date;

public class DatesListDataClass {
	
	public Date date;
	
	public DatesListDataClass() {
		
	}
	
	public DatesListDataClass(Date date) {
		this.date = date;
	}

}
