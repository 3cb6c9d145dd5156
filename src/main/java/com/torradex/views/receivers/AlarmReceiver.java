/*
 * Forwards each alarm broadcast to MyJobIntentService as queued work, copying the integer extra
 * under key "111" and using 0 when it is absent.
 */
package com.torradex.views.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torradex.views.services.MyJobIntentService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmSlot = intent.getIntExtra("111", 0);
        Intent myIntent = new Intent(context, MyJobIntentService.class);
        myIntent.putExtra("111", alarmSlot);
        MyJobIntentService.enqueueWork(context, myIntent);
    }

}
