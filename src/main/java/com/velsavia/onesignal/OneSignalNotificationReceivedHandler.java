/*
 * Implements the OneSignal received-notification callback with an empty body, so an arriving
 * notification starts no code in the app.
 */
package com.velsavia.onesignal;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class OneSignalNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
    }
}
