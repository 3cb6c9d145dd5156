/*
 * Returns this device's OneSignal user id, or null when reading the device state throws.
 */
package com.torradex.views.services;

import com.onesignal.OneSignal;

public class OneSignalConstants {
    public static String getUserId() {
        String userId = null;
        try {
            userId = OneSignal.getDeviceState().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }
}
