// Stand-in for the OneSignal 3.x Android SDK's com.onesignal.OneSignal. No push service here: init() keeps the
// handlers, idsAvailable answers with ids generated once per process, setSubscription keeps the choice, and
// openNotification(json) plays a push notification arriving and being tapped (the start's `notify` command).
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String USER_ID = UUID.randomUUID().toString();
    private static final String REGISTRATION_ID = "standin-" + UUID.randomUUID();
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;
    private static boolean subscribed = true;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder disableGmsMissingPrompt(boolean disable) {
            return this;
        }

        public void init() {
            OneSignal.receivedHandler = receivedHandler;
            OneSignal.openedHandler = openedHandler;
            subscribed = true;
        }
    }

    /** Calls back on the main thread with this device's OneSignal user (player) id and push registration id. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(USER_ID, REGISTRATION_ID);
            }
        });
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    /**
     * Stand-in only: a push notification whose additional data is additionalDataJson arrives and is tapped.
     * It reaches the received and then the opened handler given to init(); returns false (nothing arrives)
     * while the device is unsubscribed (setSubscription(false)).
     */
    public static boolean openNotification(String additionalDataJson) throws JSONException {
        if (!subscribed) {
            Log.i("OneSignal", "unsubscribed: notification not delivered");
            return false;
        }
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = new JSONObject(additionalDataJson);
        if (receivedHandler != null)
            receivedHandler.notificationReceived(notification);
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        if (openedHandler != null)
            openedHandler.notificationOpened(result);
        return true;
    }
}
