/*
 * Application subclass built on multidex that starts the OneSignal push SDK when the process
 * starts. It registers a received handler and an opened handler, shows pushes that arrive while
 * the app is in the foreground as normal notifications, unsubscribes when the user turns
 * notifications off, and suppresses the prompt about missing Google Play services. Opening a
 * notification starts the home activity and copies fields from the payload's additional data into
 * the intent's extras.
 */
package com.velsavia.onesignal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.velsavia.activity.ActivityHomeSub;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class IQTestApplication extends MultiDexApplication {
    Context context;

    public IQTestApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // init() has to come last in this chain, because the builder settings only take effect
        // once it is called.
        OneSignal.startInit(this).setNotificationReceivedHandler(new OneSignalNotificationReceivedHandler()).setNotificationOpenedHandler(new IQTestApplication.OneSignalNotificationOpenedHandler()).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).disableGmsMissingPrompt(true).init();
        Log.e("onesignal", "initialized");
    }

    public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            Intent intent = new Intent(getApplicationContext(), ActivityHomeSub.class);
            // NEW_TASK is required because the activity is started from the application context;
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Pass the notification's extra data on to the home screen
            if (data != null) {
                try {
                    // "type" is read with getString, so a payload without it throws before the
                    // other extras are added; the activity still starts, just without any extras.
                    intent.putExtra("notification_type", data.getString("type"));
                    intent.putExtra("profileFBUserId", data.optString("profileFBUserId", ""));
                    intent.putExtra("resultId", data.optString("resultId", ""));
                    intent.putExtra("slug", data.optString("slug", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startActivity(intent);
        }
    }
}
