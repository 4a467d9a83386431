// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. Nothing is posted anywhere and nothing
// is shown: show() keeps the content (getLastContent) and, like the Facebook app's share screen when it
// closes, answers the activity with a RESULT_OK activity result (request code 0xface + 1) on the main thread,
// so the caller's onActivityResult ends its "sharing" state.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private static ShareContent lastContent;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareContent content) {
        lastContent = content;
        CallbackManagerImpl.deliverActivityResult(activity, CallbackManagerImpl.SHARE_REQUEST_CODE,
                Activity.RESULT_OK, new Intent());
    }

    /** The content of the last show(), or null. */
    public static ShareContent getLastContent() {
        return lastContent;
    }
}
