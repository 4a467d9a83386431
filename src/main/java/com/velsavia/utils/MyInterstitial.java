package com.velsavia.utils;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.InterstitialAd;

public class MyInterstitial {

    Context context;
    Activity activity;

    InterstitialAd interstitialAd;

    public MyInterstitial (Context context){

        this.context = context;
        activity = (Activity) context;
        loadInterstitialAd();

    }

    private void loadInterstitialAd(){

        interstitialAd = new InterstitialAd(context,"YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();


    }

    public void showIfLoaded (){

        int purchase_info = activity.getSharedPreferences("in_app_purchase_info",Context.MODE_PRIVATE).getInt("info",0);

        if (purchase_info == 0){

            if (interstitialAd.isAdLoaded()){

                interstitialAd.show();

            }

        }

    }

    public boolean isAdLoaded(){

        return interstitialAd.isAdLoaded();

    }

    public void showAd(){

        int purchase_info = activity.getSharedPreferences("in_app_purchase_info",Context.MODE_PRIVATE).getInt("info",0);

        if (purchase_info == 0){

            interstitialAd.show();

        }

    }

}
