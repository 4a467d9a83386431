// Stand-in for the OneSignal 3.x SDK's com.onesignal.OSNotificationOpenResult.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
