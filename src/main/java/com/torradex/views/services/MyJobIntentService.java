/*
 * Builds and posts a reminder notification from a queued job. Callers enqueue an intent through
 * enqueueWork. onHandleWork then reads the intent's "111" value and the learned and target counts
 * from SharePreference, and picks one of five string resources. creatNotificationChannel posts
 * that text with a tap action that opens SplashActivity.
 */
package com.torradex.views.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.torradex.R;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.utils.SharePreference;

public class MyJobIntentService extends JobIntentService {
    /**
     * JobIntentService needs the same job id on every enqueue for this class.
     */
    private static final int JOB_ID = 2;
    private static final String CHANNEL_ID = "channel_id";
    private final int TIME_VIBRATE = 1000;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, MyJobIntentService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        int alarmSlot = intent.getIntExtra("111", 0);
        SharePreference sharePreference = new SharePreference(MyJobIntentService.this);

        int numberLearn = sharePreference.getLearnedNumber();
        int numberTarget = sharePreference.getTargetNumber();

        String notificationMsg;
        // Float division keeps partial progress: 3 learned of a target of 4 gives 0.75, which
        // falls to the last branch. With a target of 0, a positive learned count gives Infinity
        // and picks msg4. If both counts are 0 the result is NaN, which fails every comparison and
        // also falls to the last branch.
        float lastLearn = numberLearn / (numberTarget * 1f);

        // A "111" value of 0, which is also the result when the extra is absent, takes precedence
        // over any progress value.
        if (alarmSlot == 0) {
            notificationMsg = getBaseContext().getResources().getString(R.string.notification_msg1);
        } else if (lastLearn == 0) {
            notificationMsg = getResources().getString(R.string.notification_msg2);
        } else if (lastLearn == 1) {
            notificationMsg = getResources().getString(R.string.notification_msg3);
        } else if (lastLearn > 1) {
            notificationMsg = getResources().getString(R.string.notification_msg4);
        } else {
            notificationMsg = getResources().getString(R.string.notification_msg5);
        }
        creatNotificationChannel(notificationMsg);
    }

    private void creatNotificationChannel(String message) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The fixed request code with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
        // this activity, and FLAG_ONE_SHOT lets a tap use it only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 202, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26 on; registering a channel that already exists leaves its
        // user-visible settings unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true); // bật rung
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // Priority, sound and vibrate set on the builder only matter below API 26; from API 26 on,
        // the channel's settings govern.
        notificationBuilder.setSmallIcon(R.drawable.ic_logo)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{TIME_VIBRATE, TIME_VIBRATE, TIME_VIBRATE, TIME_VIBRATE, TIME_VIBRATE})
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        Notification notificationNew = notificationBuilder.build();
        // Using id 0 every time means each new reminder replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationNew);
    }
}
