/*
 * Stand-in for the OneSignal push SDK's com.onesignal.OSNotificationOpenedResult (the push service
 * is not served here). It pairs the tapped notification with the tap action.
 */
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;
    private final OSNotificationAction action;

    OSNotificationOpenedResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public OSNotificationAction getAction() {
        return action;
    }
}
