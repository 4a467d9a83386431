package com.velsavia.utils.advertising;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavia.utils.MyVideoAd;

/**
 * Base of the home screen: loads a video ad that its fragments show through showAdIfLoaded().
 */
public class MyVideoAdActivity extends AppCompatActivity {

    MyVideoAd myVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (isFreeVersion()) {

            myVideoAd = new MyVideoAd(this);

        }

    }

    /**
     * Shows the video ad if one has loaded and the ads-free version is not bought; returns whether it showed.
     */
    public boolean showAdIfLoaded() {

        if (myVideoAd != null && isFreeVersion() && myVideoAd.isAdLoaded()) {

            myVideoAd.showAd();
            return true;

        }

        return false;

    }

    boolean isFreeVersion() {

        return getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE).getInt("info", 0) == 0;

    }

}
