/*
 * Stand-in for the OneSignal push SDK's com.onesignal.OSNotificationReceivedEvent (the push
 * service is not served here). complete records the notification to show, or null for none; only
 * the first call counts.
 */
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    boolean completed;
    OSNotification completedWith;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public synchronized void complete(OSNotification notification) {
        if (completed) {
            return;
        }
        completed = true;
        completedWith = notification;
    }
}
