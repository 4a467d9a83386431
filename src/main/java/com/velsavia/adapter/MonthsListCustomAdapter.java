/*
 * Binds a list of strings to rows of the given layout. Each string goes into the row's TextView
 * with id textView, and rows are striped by position. A row is inflated only when no recycled view
 * is offered, so every call resets both the background and the text of a reused row.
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

/**
 * Rows of week or month labels (the contests' DateDescription), in the style of DatesListCustomAdapter.
 */
public class MonthsListCustomAdapter extends ArrayAdapter<String> {

	Context context;
	int layoutFile;
	public ArrayList<String> data = new ArrayList<String>();

	public MonthsListCustomAdapter(Context context, int layoutFile, ArrayList<String> data) {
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

		// Odd positions are darker: row 0 is #F2F2F2, row 1 is #E8E8E8, and row 2 is #F2F2F2
		// again.
		if(position%2==1)
			convertView.setBackgroundColor(Color.parseColor("#E8E8E8"));
		else
			convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));

		TextView monthText = (TextView) convertView.findViewById(R.id.textView);
		monthText.setText(data.get(position));

		return convertView;
	}
}
