/*
 * Shows an upgrade offer dialog on every second construction and counts the constructions in the
 * default shared preferences. The constructor increments showAdsFreePopupCount and calls
 * showPurcahseSuccessDialog only when the count is even, the dontAllowToShowAdsFreePopup flag is
 * unset and the int stored under "info" in in_app_purchase_info is 0. The dialog's checkbox writes
 * that flag, and its confirm button hands control to the caller's OnClickToUpgradeListener.
 */
package com.velsavia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velsavia.R;

public class AdsFreeVersionDialog {
	Activity activity;
	OnClickToUpgradeListener listener;
	public AdsFreeVersionDialog(Activity activity,OnClickToUpgradeListener listener){
		this.activity=activity;
		this.listener=listener;

		SharedPreferences sharedPreferances= activity.getSharedPreferences("in_app_purchase_info",
				0);
		int massage_info = sharedPreferances.getInt("info", 0);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		Boolean dontAskPopup = settings.getBoolean("dontAllowToShowAdsFreePopup",false);
		int count = settings.getInt("showAdsFreePopupCount",0);
		// The count is written back before the check, so it advances even when the dialog is
		// suppressed. A stored 3 becomes 4, which is even and shows the dialog; a stored 4 becomes
		// 5 and does not.
		count=count+1;

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("showAdsFreePopupCount", count);
		editor.commit();
		if(!dontAskPopup && massage_info==0 && count%2==0){
			showPurcahseSuccessDialog();
		}
	}


	public void showPurcahseSuccessDialog()
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ads_free_version_upgrade);


		TextView textView_offer=(TextView)dialog.findViewById(R.id.textView_offer);
		TextView textView_description=(TextView)dialog.findViewById(R.id.description);
		CheckBox checkBox=(CheckBox)dialog.findViewById(R.id.dont_ask_checkbox);
		textView_offer.setText("Ads Free Version");
		textView_description.setText("Getting frustrated from Ads? You can upgrade App to Ads free version by giving a small tip to App developers.");

		Button button_now = (Button) dialog.findViewById(R.id.rate_us);
		Button button_later = (Button)dialog.findViewById(R.id.later_dialog);

		// Toggling writes the flag at once, so unchecking clears it again. The flag only affects
		// later constructions.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("dontAllowToShowAdsFreePopup", isChecked);
				editor.commit();
			}
		});

		button_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		button_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before onUpgrade, so the listener runs with the dialog
				// already closed.
				dialog.dismiss();
				listener.onUpgrade();
			}
		});

		dialog.show();
	}



	/**
	 * Callback run when the confirm button is tapped.
	 */
	public interface OnClickToUpgradeListener{
		public abstract void onUpgrade();
	}
}
