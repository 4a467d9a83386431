/*
 * Builds a centered image-and-message view once, in the constructor, and adds it to or removes it
 * from the given parent layout on demand. A tap anywhere on the centered block goes to the
 * supplied click listener.
 */
package com.velsavia.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyCustomErrorLayout {
	RelativeLayout parentLayout,centerLayout=null;
	String text = "";
	TextView textView;
	ImageView imageView;
	int imageResource = 0;
	View.OnClickListener clickListener;

	Context context;
	public MyCustomErrorLayout(Context context, RelativeLayout parentLayout, String text, int imageResource, View.OnClickListener clickListener) {
		super();
		this.parentLayout = parentLayout;
		this.text = text;
		this.imageResource = imageResource;
		this.context=context;
		this.clickListener=clickListener;

		centerLayout=new RelativeLayout(context);
		centerLayout.setOnClickListener(clickListener);

		LinearLayout mainLayout=new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams mainLayout_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainLayout_params);

		// The same params object is reused by textView, so this margin also separates the text
		// from the image above it.
		mainLayout_params.topMargin=10;

		imageView=new ImageView(context);
		// The image is 160 by 160 pixels and is not scaled for screen density.
		LinearLayout.LayoutParams imageViewParams=new LinearLayout.LayoutParams(160, 160);
		imageView.setLayoutParams(imageViewParams);


		textView=new TextView(context);
		textView.setLayoutParams(mainLayout_params);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setTextColor(Color.parseColor("#505050"));
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		// An imageResource of 0 leaves the image view empty, but it stays in the layout and still
		// takes up its 160-pixel square.
		if(imageResource!=0)
			imageView.setImageResource(imageResource);

		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerLayout.setLayoutParams(params);


		mainLayout.addView(imageView);
		mainLayout.addView(textView);

		centerLayout.addView(mainLayout);
	}

	public void show(){
		// centerLayout is set in the constructor, so show always removes it first. Repeated calls
		// therefore do not add the same view twice, which addView would reject because the view
		// already has a parent.
		if(centerLayout!=null)
			dismiss();
		parentLayout.addView(centerLayout);
	}

	public void dismiss(){
		// Removing a view the parent does not hold does nothing, so dismiss may be called before
		// show.
		parentLayout.removeView(centerLayout);
	}

}
