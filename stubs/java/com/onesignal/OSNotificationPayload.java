// Stand-in for the OneSignal 3.x SDK's com.onesignal.OSNotificationPayload: the notification's additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
