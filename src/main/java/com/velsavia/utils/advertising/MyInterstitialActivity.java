package com.velsavia.utils.advertising;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavia.utils.MyInterstitial;

/**
 * Base of the quiz screens that show an interstitial ad now and then. It also works as a plain object
 * (ActivityHomeSub): set context to the showing Activity, then call loadAllAds().
 */
public class MyInterstitialActivity extends AppCompatActivity {

    public Context context;

    MyInterstitial myInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        loadAllAds();

    }

    public void loadAllAds() {

        if (isFreeVersion()) {

            myInterstitial = new MyInterstitial(context);

        }

    }

    /**
     * Shows the interstitial if one has loaded and the ads-free version is not bought; returns whether it showed.
     */
    public boolean showAdIfLoaded() {

        if (myInterstitial != null && isFreeVersion() && myInterstitial.isAdLoaded()) {

            myInterstitial.showAd();
            return true;

        }

        return false;

    }

    boolean isFreeVersion() {

        return context.getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE).getInt("info", 0) == 0;

    }

}
