/*
 * Stand-in for the OneSignal push SDK's com.onesignal.OSNotification (the push service is not
 * served here). It holds the title, body and additional data a simulated push was built from.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    final String title;
    final String body;
    private final JSONObject additionalData;

    OSNotification(String title, String body, JSONObject additionalData) {
        this.title = title;
        this.body = body;
        this.additionalData = additionalData;
    }

    /** The payload's custom data, or null when the push carried none. */
    public JSONObject getAdditionalData() {
        return additionalData;
    }

    /** A copy that a received-notification handler may change before completing the event. */
    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(title, body, additionalData);
    }
}
