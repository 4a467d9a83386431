// Stand-in for the OneSignal 3.x SDK's com.onesignal.OSNotificationAction.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened
    }

    public ActionType type;
}
