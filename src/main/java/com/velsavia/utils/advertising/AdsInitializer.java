package com.velsavia.utils.advertising;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the ad network (Facebook Audience Network) once, from the splash screen.
 */
public class AdsInitializer {

    public void initializeAdvertisingNetworks(Activity activity) {

        AudienceNetworkAds.initialize(activity.getApplicationContext());

    }

}
