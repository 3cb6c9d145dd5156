/*
 * Stand-in for the OneSignal push SDK's com.onesignal.OSMutableNotification (the push service is
 * not served here). The extender it holds is applied when PushSimulator builds the notification
 * that would be shown.
 */
package com.onesignal;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

public class OSMutableNotification extends OSNotification {

    NotificationCompat.Extender extender;

    OSMutableNotification(String title, String body, JSONObject additionalData) {
        super(title, body, additionalData);
    }

    public void setExtender(NotificationCompat.Extender extender) {
        this.extender = extender;
    }
}
