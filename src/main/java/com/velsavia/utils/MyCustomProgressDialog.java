/*
 * A spinner-only dialog in the TransparentProgressDialog style, whose content is a vertical layout
 * holding one ProgressBar. It cannot be cancelled by the back key or an outside touch, so callers
 * must dismiss it themselves.
 */
package com.velsavia.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velsavia.R;

public class MyCustomProgressDialog extends Dialog {

	public MyCustomProgressDialog(Context context) {
		super(context, R.style.TransparentProgressDialog);
		setTitle(null);
		setCancelable(false);
		setOnCancelListener(null);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(new ProgressBar(context), lParams);
		addContentView(layout, lParams);
	}
}
