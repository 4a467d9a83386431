/*
 * Fills each row from a ResultsListDataClass entry with a profile picture, name, location and a
 * colored bold "Position:" label. The label is followed by the entry's position passed through
 * Utils.ordinal. Row backgrounds alternate between two greys by index, and both branches set a
 * color so a recycled row is always repainted.
 */
package com.velsavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ResultsListCustomAdapter extends ArrayAdapter<ResultsListDataClass> {

	Context context;
	int layoutFile;
	public ArrayList<ResultsListDataClass> data = new ArrayList<ResultsListDataClass>();

	public ResultsListCustomAdapter(Context context, int layoutFile,
									ArrayList<ResultsListDataClass> data) {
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

		if(position%2==1)
			convertView.setBackgroundColor(Color.parseColor("#E8E8E8"));
		else
			convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));

		ImageView imageView = (ImageView) convertView.findViewById(R.id.profilePic);
		// Picasso loads FBLink asynchronously and shows the default picture while loading and on
		// error. A null or empty link sets the default picture directly, which replaces any
		// picture left on a recycled row.
		if(data.get(position).FBLink!=null && !data.get(position).FBLink.equals(""))
			Picasso.with(context).load(data.get(position).FBLink).error(R.drawable.empty_profile_pic).placeholder(R.drawable.empty_profile_pic).into(imageView);
		else
			imageView.setImageResource(R.drawable.empty_profile_pic);

		TextView nameText = (TextView) convertView.findViewById(R.id.name);
		nameText.setText(data.get(position).name);

		TextView locationText = (TextView) convertView.findViewById(R.id.location);
		locationText.setText(data.get(position).location);

		TextView positionText = (TextView) convertView.findViewById(R.id.position);
		// setText puts in the styled HTML label, and append adds the rank after a space. Position
		// 3, for example, reaches Utils.ordinal as the string "3".
		positionText.setText(Html.fromHtml("<font color='#A52A2A'><b>Position:</b></font>"));
		positionText.append(" " + Utils.ordinal(String.valueOf(data.get(position).position)));
		
		return convertView;
	}

}
