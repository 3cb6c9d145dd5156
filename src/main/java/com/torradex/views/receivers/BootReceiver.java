/*
 * After the device boots, registers the daily reminder alarms again from saved preferences,
 * because AlarmManager alarms do not survive a reboot. The stored plan level picks a range of
 * slots from the saved time list. setAlarm then turns each "HH:mm" string into a daily repeating
 * broadcast to AlarmReceiver.
 */
package com.torradex.views.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torradex.utils.SharePreference;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    private AlarmManager manager;
    private Intent myIntent;
    private PendingIntent pendingIntent;
    private SharePreference mPref;

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mPref = new SharePreference(context);
        myIntent = new Intent(context, AlarmReceiver.class);
        // Broadcasts with any other action leave the alarms untouched.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            String[] arrTime = mPref.getAlarmTime();
            // Slots as SharePreference stores them: 0-3 high, 4-6 medium, 7-8 low.
            if (mPref.getPlanRemind().equals("high")) {
                // Request codes are the slot index plus one, so high uses 1 to 4, medium 5 to 7
                // and low 8 to 9; distinct codes keep each PendingIntent separate instead of one
                // replacing another.
                for (int i = 0; i <= 3; i++) {
                    setAlarm(context, arrTime[i], i + 1);
                }
            }
            if (mPref.getPlanRemind().equals("medium")) {
                for (int i = 4; i <= 6; i++) {
                    setAlarm(context, arrTime[i], i + 1);
                }
            }
            if (mPref.getPlanRemind().equals("low")) {
                for (int i = 7; i <= 8; i++) {
                    setAlarm(context, arrTime[i], i + 1);
                }
            }
        }
    }

    /**
     * Example: "07:30" gives hour 7 and minute 30, so the first trigger is today at 07:30 with the
     * current seconds kept, then roughly once a day. The string must split into at least two
     * numeric parts, or the indexing or parseInt throws.
     */
    private void setAlarm(Context context, String time, int requestCode) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String[] arrHourMinute = time.split(":");
        int hour = Integer.parseInt(arrHourMinute[0]);
        int minute = Integer.parseInt(arrHourMinute[1]);
        myIntent.putExtra("hour", hour);
        myIntent.putExtra("minute", minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // FLAG_UPDATE_CURRENT lets a PendingIntent that already exists for this request code take
        // the hour and minute extras just written to the shared myIntent.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
