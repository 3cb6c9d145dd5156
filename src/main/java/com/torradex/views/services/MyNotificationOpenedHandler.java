/*
 * Handles taps on OneSignal notifications. When the payload's additional data has a "scene_name"
 * equal to "atomic.notification.category.purchase", it opens SplashActivity with the "111" extra
 * and records a Firebase analytics event. Any other value, or missing data, is ignored.
 */
package com.torradex.views.services;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torradex.activities.auth.SplashActivity;
import com.torradex.models.enums.KeyAnalystics;
import com.torradex.utils.CommonUtils;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    private Application application;

    public MyNotificationOpenedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        result.getAction().getType();
        JSONObject data = result.getNotification().getAdditionalData();

        String customKey;
        if (data != null) {
            // optString with a null fallback returns null when the key is absent, which the next
            // check relies on.
            customKey = data.optString("scene_name", null);
            if (customKey != null)
                if (customKey.equals("atomic.notification.category.purchase")) {
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);

                    Intent intent = new Intent(application, SplashActivity.class);
                    // Starting an activity from the Application context, outside any activity,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("111", "Notification");
                    application.startActivity(intent);

                    // send firebase analystic
                    Bundle bundleFirebase = new Bundle();
                    bundleFirebase.putString("name", "click_noti_khuyen_mai");
                    // Logged under the home_tap key, with the "name" bundle entry telling this tap
                    // apart from other events.
                    CommonUtils.setFirebaseAnalystic(application, KeyAnalystics.home_tap.toString(), bundleFirebase);
                }
        }
    }
}
