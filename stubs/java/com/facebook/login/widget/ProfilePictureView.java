// Stand-in for the Facebook SDK's com.facebook.login.widget.ProfilePictureView: a plain ImageView that keeps
// the profile id it is given as its content description (no picture is fetched from Facebook here).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        setContentDescription(profileId);
    }
}
