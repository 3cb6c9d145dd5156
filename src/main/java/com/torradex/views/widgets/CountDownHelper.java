/*
 * Wraps an Android CountDownTimer so that a countdown can be paused and resumed. Each tick stores
 * the milliseconds still left in remain, and start() builds a new timer from that stored value.
 * Tick and finish events are passed on to an optional callback.
 */
package com.torradex.views.widgets;

import android.os.CountDownTimer;

public class CountDownHelper {

    private CountDownTimer timer;
    private long remain;
    private long interval;
    private CountDownHelperCallback callback;


    public void setCallback(CountDownHelperCallback callback) {
        this.callback = callback;
    }

    public CountDownHelper(long remain, long interval) {
        this.remain = remain;
        this.interval = interval;
    }

    private void count() {
        // The timer's length is the last recorded remain, not the value first given. For example,
        // a 10000 ms countdown stopped at 4000 runs only 4000 ms after the next start().
        this.timer = new CountDownTimer(this.remain, this.interval) {
            @Override
            public void onTick(long l) {
                remain = l;
                if (callback != null)
                    callback.onTick(l);
            }

            @Override
            public void onFinish() {
                remain = 0;
                if (callback != null)
                    callback.onFinishCount();
            }
        };
        this.timer.start();
    }

    public long getRemain() {
        return remain;
    }

    public void stop() {
        if (timer != null)
            timer.cancel();
    }

    public void start() {
        // The old timer is cancelled first so that two timers never tick and write remain at the
        // same time.
        if (timer != null)
            timer.cancel();
        this.count();
    }

    public interface CountDownHelperCallback {
        void onTick(long l);

        void onFinishCount();
    }
}
