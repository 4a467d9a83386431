/*
 * Wraps the Facebook SDK share dialog to post a link to the app with a title and an icon image.
 * The constructor initializes the SDK and must receive an Activity as its context, because the
 * context is cast for the ShareDialog.
 */
package com.velsavia.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class ShareApp {
    /**
     * This field is static, so each new ShareApp replaces the callback manager that other code
     * reads.
     */
    public static CallbackManager callbackManager;
    ShareDialog shareDialog;
    public ShareApp(Context context){
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        shareDialog=new ShareDialog((Activity)context);
    }

    public void share(){
        ShareLinkContent content =  new ShareLinkContent.Builder()
                .setContentTitle("IQ Test Preparation")
                .setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id=com.velsavia.iqtestprepration.iqtest"))
                .setImageUrl(Uri.parse(Utils.BaseURL+"/iq_test_preparation/icon.png"))
                .build();
        this.shareDialog.show(content);
    }
}
