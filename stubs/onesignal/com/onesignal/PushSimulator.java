/*
 * Part of the OneSignal push SDK stand-in, not a OneSignal class: this is how a push is simulated.
 * With no push service here, code (tests) hands a notification built from a title, a body and
 * additional-data JSON to a handler: the given one, or the one the app registered.
 */
package com.onesignal;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

public final class PushSimulator {

    private PushSimulator() {
    }

    /** Simulates the user tapping a notification, handed to the handler the app registered. */
    public static void open(String title, String body, JSONObject additionalData) {
        open(OneSignal.openedHandler, title, body, additionalData);
    }

    /**
     * Simulates a push arriving, handed to the app's extension named as the SDK finds it: the
     * manifest's com.onesignal.NotificationServiceExtension meta-data.
     */
    public static Notification receive(Context context, String title, String body, JSONObject additionalData)
            throws Exception {
        android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_META_DATA).metaData;
        String name = meta.getString("com.onesignal.NotificationServiceExtension");
        OneSignal.OSRemoteNotificationReceivedHandler handler = (OneSignal.OSRemoteNotificationReceivedHandler)
                Class.forName(name).getDeclaredConstructor().newInstance();
        return receive(handler, context, title, body, additionalData);
    }

    /** Simulates the user tapping a notification: calls the handler with a plain "Opened" action. */
    public static void open(OneSignal.OSNotificationOpenedHandler handler, String title, String body,
                            JSONObject additionalData) {
        OSNotification notification = new OSNotification(title, body, additionalData);
        handler.notificationOpened(new OSNotificationOpenedResult(notification,
                new OSNotificationAction(OSNotificationAction.ActionType.Opened)));
    }

    /**
     * Simulates a push arriving: calls the handler, then returns the notification that would be
     * shown, built from the title and body with the completed notification's extender applied, or
     * null when the handler completed with null or did not complete during the call.
     */
    public static Notification receive(OneSignal.OSRemoteNotificationReceivedHandler handler, Context context,
                                       String title, String body, JSONObject additionalData) {
        OSNotificationReceivedEvent event =
                new OSNotificationReceivedEvent(new OSNotification(title, body, additionalData));
        handler.remoteNotificationReceived(context, event);
        OSNotification shown;
        synchronized (event) {
            shown = event.completed ? event.completedWith : null;
        }
        if (shown == null) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "onesignal_stand_in")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(shown.title)
                .setContentText(shown.body);
        if (shown instanceof OSMutableNotification && ((OSMutableNotification) shown).extender != null) {
            builder.extend(((OSMutableNotification) shown).extender);
        }
        return builder.build();
    }
}
