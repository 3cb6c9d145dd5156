/*
 * Stand-in for the OneSignal push SDK's com.onesignal.OSDeviceState (the push service is not
 * served here). It only carries the locally generated user id that OneSignal.getDeviceState gives.
 */
package com.onesignal;

public class OSDeviceState {

    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
