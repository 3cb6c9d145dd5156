/*
 * Counts elapsed time with a java.util.Timer that ticks every millisecond and adds one to count on
 * each tick, so count is roughly milliseconds. One constructor reports the raw count to a
 * TimerCounterListener on the timer thread; the other formats it as mm:ss or hh:mm:ss and hands it
 * to a TimerTickListener on the activity's UI thread. Both constructors start counting at once,
 * and cancel stops the timer for good.
 */
package com.torradex.views.threads;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class TimerCounter {
    private Timer timer;
    /**
     * Written by the timer thread; each tick reads it and then adds one.
     */
    private long count;
    private TimerTickListener callback;
    /**
     * Only needed by the TimerTickListener constructor, to post the text to the UI thread.
     */
    private Activity activity;
    private TimerCounterListener listener;

    public TimerCounter(TimerCounterListener listener) {
        count = 0;
        timer = new Timer();
        this.listener = listener;
        startCountUpTimer();
    }

    public TimerCounter(Activity activity, TimerTickListener listener) {
        count = 0;
        this.activity = activity;
        timer = new Timer();
        this.callback = listener;
        startCountUpTimer();
    }

    //Count up
    private void startCountUpTimer() {
        count = 0;
        // A first delay of 1 ms and a period of 1 ms give one tick per millisecond, each adding
        // one to count.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Single-element arrays let the Runnable below read the formatted parts.
                final String[] sec = new String[1];
                final String[] min = new String[1];
                final String[] hour = new String[1];
                // For example, count 3,725,000 gives 3725 seconds: second 5, minute 2, hours 1,
                // shown as "01:02:05".
                final int second = (int) (count / 1000) % 60;
                final int minute = (int) ((count / 1000) / 60) % 60;
                final int hours = (int) (((count / 1000) / 60) / 60);
                final int mil = (int) count;

                if (second < 10) {
                    sec[0] = "0" + second;
                } else {
                    sec[0] = second + "";
                }
                if (minute < 10) {
                    min[0] = "0" + minute;
                } else {
                    min[0] = minute + "";
                }
                if (hours < 10){
                    hour[0] = "0" + hours;
                } else {
                    hour[0] = hours + "";
                }

                // This callback runs on the timer's background thread, not the UI thread.
                if (listener != null) listener.onTimerCount(count);

                if (callback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Below one hour the hour part is left out, so count 65,000 shows as
                            // "01:05".
                            if (hours <= 0) {
                                callback.onTimerCount(min[0] + ":" + sec[0]);
                            } else {
                                callback.onTimerCount(hour[0] + ":" + min[0] + ":" + sec[0]);
                            }
                        }
                    });

                }
                // Incremented after the callbacks, so the first tick reports 0.
                count++;
            }
        }, 1, 1);
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so a new TimerCounter is needed to
     * count again.
     */
    public void cancel() {
        timer.cancel();
    }

    //Interface
    public interface TimerTickListener {
        public void onTimerCount(String result);
    }

    public interface TimerCounterListener {
        public void onTimerCount(long result);
    }
}
