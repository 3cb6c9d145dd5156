/*
 * Customizes OneSignal push notifications before they are shown. It takes a mutable copy of the
 * received notification and attaches an extender that sets the accent color and large icon on the
 * platform builder. It then logs the payload data and completes the event with the copy, so
 * OneSignal displays the altered version.
 */
package com.torradex.views.services;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torradex.R;
import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.math.BigInteger;

public class MyNotificationExtenderService implements OneSignal.OSRemoteNotificationReceivedHandler {
    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        OSNotification notification = notificationReceivedEvent.getNotification();
        OSMutableNotification mutableNotification = notification.mutableCopy();

        mutableNotification.setExtender(new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Parsing through BigInteger and taking intValue keeps the low 32 bits of the hex
                // value, the int form that setColor expects.
                builder.setColor(new BigInteger("FF0000FF", 16).intValue());
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                return builder;
            }
        });
        Log.i("OneSignalExample", "Received Notification Data: " + notification.getAdditionalData());
        notificationReceivedEvent.complete(mutableNotification);
    }
}
