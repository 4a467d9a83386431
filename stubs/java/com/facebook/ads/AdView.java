// Stand-in for Facebook Audience Network's com.facebook.ads.AdView: an empty banner container. There is no
// ad server here, so loadAd() loads nothing and the banner stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
