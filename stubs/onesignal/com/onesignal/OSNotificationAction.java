/*
 * Stand-in for the OneSignal push SDK's com.onesignal.OSNotificationAction (the push service is
 * not served here). A simulated tap is always a plain open.
 */
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened
    }

    private final ActionType type;

    OSNotificationAction(ActionType type) {
        this.type = type;
    }

    public ActionType getType() {
        return type;
    }
}
