/*
 * Stand-in for the OneSignal push SDK's com.onesignal.OneSignal (the push service is not served
 * here). It holds only what the app's files call: the two handler interfaces its services
 * implement, getDeviceState() and setNotificationOpenedHandler(). No push ever arrives from
 * outside; PushSimulator is the way code hands a notification to a handler.
 */
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal {

    /** A locally generated player id, fixed for the life of the process. */
    private static final OSDeviceState DEVICE_STATE = new OSDeviceState(UUID.randomUUID().toString());

    private OneSignal() {
    }

    /** The handler the app registered for taps; PushSimulator.open(...) without one uses it. */
    static OSNotificationOpenedHandler openedHandler;

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /** Always the same state object, whose user id is the process's generated UUID. */
    public static OSDeviceState getDeviceState() {
        return DEVICE_STATE;
    }

    /** Called when the user taps a notification. */
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    /** Called when a notification is received, before it is shown; it must call complete. */
    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }
}
