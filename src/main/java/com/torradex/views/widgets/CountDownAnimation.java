/*
 * Counts down whole seconds in a TextView before a conversation starts: start() shows the start
 * number, then one number less every second, playing the given Animation on the text for each
 * number (the conversation screens pass a shrink-and-fade). One second after the number 1 the text
 * is hidden and the listener hears onCountDownEnd. cancel() stops the count without the callback.
 */
package com.torradex.views.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

public class CountDownAnimation {

    private static final long STEP_MILLIS = 1000;

    /**
     * Told once when the count has gone past 1.
     */
    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    private final TextView textView;
    private final int startCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentCount;
    private Animation animation;
    private CountDownListener listener;

    /**
     * Shows one number per second: with startCount 3 it shows 3, 2 and 1.
     */
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (currentCount > 0) {
                textView.setText(String.valueOf(currentCount));
                if (animation != null) {
                    textView.startAnimation(animation);
                }
                currentCount--;
                handler.postDelayed(this, STEP_MILLIS);
            } else {
                textView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onCountDownEnd(CountDownAnimation.this);
                }
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        this.textView = textView;
        this.startCount = startCount;
    }

    /**
     * The animation is played once per number; its duration is set to one second so that it
     * lasts exactly as long as the number shows.
     */
    public void setAnimation(Animation animation) {
        this.animation = animation;
        animation.setDuration(STEP_MILLIS);
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts again from the start number, dropping a count already under way.
     */
    public void start() {
        handler.removeCallbacks(countDown);
        currentCount = startCount;
        textView.setVisibility(View.VISIBLE);
        countDown.run();
    }

    /**
     * Stops the count and hides the text; onCountDownEnd is not called.
     */
    public void cancel() {
        handler.removeCallbacks(countDown);
        textView.clearAnimation();
        textView.setVisibility(View.GONE);
    }
}
