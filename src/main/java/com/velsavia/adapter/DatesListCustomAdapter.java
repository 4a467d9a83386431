/*
 * Shows each DatesListDataClass date as one list row: the full US-English month name, then the day
 * of month and the year. Row backgrounds alternate between two greys by position.
 */
package com.velsavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsavia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DatesListCustomAdapter extends ArrayAdapter<DatesListDataClass>{
	
	Context context;
	int layoutFile;
	public ArrayList<DatesListDataClass> data = new ArrayList<DatesListDataClass>();
	
	public DatesListCustomAdapter(Context context, int layoutFile,
			ArrayList<DatesListDataClass> data) {
		super(context, layoutFile, data);
		this.context = context;
		this.layoutFile = layoutFile;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutFile, parent, false);
		}
		
		// Odd positions get #E8E8E8 and even ones #F2F2F2. Both branches set a color, so a
		// recycled row never keeps the shade of its earlier position.
		if(position%2==1)
			convertView.setBackgroundColor(Color.parseColor("#E8E8E8"));
		else
			convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
		
		TextView dateText = (TextView) convertView.findViewById(R.id.textView);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data.get(position).date);

		// %tB with Locale.US gives the full month name, and the Calendar supplies day and year
		// unpadded. Day 3 therefore shows as the month name, then ", 3, " and the year.
		dateText.setText(String.format(Locale.US, "%tB", data.get(position).date) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.YEAR));
		
		return convertView;
	}

}
