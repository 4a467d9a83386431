/*
 * Starts crash reporting and ad networks, shows the splash layout, then checks connectivity.
 * Offline, it shows a non-cancelable dialog whose button closes the screen. Online, after 1500 ms
 * it opens the home activity if the preference skip equals 1 or the logged-in flag is true, and
 * otherwise opens the slider activity. Those preferences are the ones the sign-up flow writes.
 */
package com.velsavia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.velsavia.R;
import com.velsavia.utils.advertising.AdsInitializer;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends AppCompatActivity {


    static int id, skip_value;

    SharedPreferences sharedPreferences;

    /**
     * Built with this activity during field initialization, before onCreate runs.
     */
    NetorkConnection networkConnection = new NetorkConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting and ad setup happen before the layout is set and before routing starts.
        Fabric.with(this, new Crashlytics());
        new AdsInitializer().initializeAdvertisingNetworks(this);
        setContentView(R.layout.activity_splash_screen);
        loadNextActivity();
    }


    public void loadNextActivity() {


        /**
         * Initialize SharedPreferences
         */
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        /**
         * Checking NetWork Connection
         */
        if (networkConnection.isConnectingToInternet()) {

            // Routing happens only when the connectivity check passes; otherwise the app stops at
            // the dialog.
            moveToNextActivity();

        } else {

            // Not cancelable, so back presses do nothing and only the OK button closes it, which
            // also finishes the activity.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.number_patter_popup);

            ((TextView) dialog.findViewById(R.id.textView_offer)).setText("No Internet Connection");
            ((TextView) dialog.findViewById(R.id.description)).setText("Please check your internet connection and try again.");

            ((Button) dialog.findViewById(R.id.okay_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });

            // Showing a dialog on an activity that is already finishing would fail to attach its
            // window, so the dialog is skipped then.
            if (!isFinishing())
                dialog.show();

        }

    }//  End of "loadNextActivity" method//


    void moveToNextActivity() {

        // Posts to the current thread's looper after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // sharedPreferences was assigned in loadNextActivity before this was posted.
                // Absent keys count as skip 0 and not logged in.
                if (sharedPreferences.getInt("skip", 0) == 1
                        || sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in), false)) {

                    Intent i = new Intent(SplashScreen.this, ActivityHomeSub.class);
                    startActivity(i);
                    finish();

                } else {

                    // Both branches finish the splash screen, so back from the next screen does
                    // not return to it.
                    Intent intent = new Intent(SplashScreen.this,SliderActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, 1500);
    }


}
