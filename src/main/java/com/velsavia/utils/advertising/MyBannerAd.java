package com.velsavia.utils.advertising;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Puts an Audience Network banner into the screen's ad container, only while the ads-free version is not bought.
 */
public class MyBannerAd {

    Activity activity;
    RelativeLayout adContainer;

    public MyBannerAd(Activity activity, RelativeLayout adContainer) {

        this.activity = activity;
        this.adContainer = adContainer;

    }

    public void loadBannerAd() {

        int purchase_info = activity.getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE).getInt("info", 0);

        if (purchase_info == 0) {

            AdView adView = new AdView(activity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            adView.loadAd();

        }

    }

}
