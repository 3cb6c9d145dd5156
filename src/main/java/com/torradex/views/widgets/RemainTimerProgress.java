/*
 * Counts down the time left for one practice question and draws it as a ring that empties
 * clockwise, with the seconds left written in the middle; the ring turns red for the last five
 * seconds. setTotalTime gives the length in milliseconds and startExam starts a fresh countdown
 * from it. pause and resume keep the time left, so a paused question goes on where it stopped,
 * and finishProgress ends the countdown without any callback. While it runs, the callback hears
 * onTimerRemain with the milliseconds left on every tick and onTimerFinish once time is up.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

public class RemainTimerProgress extends View {

    private static final long TICK_INTERVAL = 100;
    private static final long WARNING_TIME = 5000;

    /**
     * Implemented by the practice screens: onTimerRemain gets the milliseconds still left on each
     * tick, and onTimerFinish is called once when they reach zero.
     */
    public interface RemainTimerProgressCallBack {
        void onTimerRemain(int timeRemain);

        void onTimerFinish();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final int normalColor = Color.parseColor("#1E88E5");
    private final int warningColor = Color.parseColor("#E53935");

    private int totalTime;
    private long remain;
    /**
     * True from startExam until the time runs out or finishProgress is called; resume restarts
     * the timer only while this is set.
     */
    private boolean running;
    /**
     * The timer ticking now; null while paused or stopped.
     */
    private CountDownTimer timer;
    private RemainTimerProgressCallBack callBack;

    public RemainTimerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Length of the next countdown in milliseconds; it takes effect at the next startExam. While
     * no countdown runs, the ring shows it full.
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        if (!running) {
            remain = totalTime;
            invalidate();
        }
    }

    /**
     * Starts a new countdown over the whole total time, dropping any countdown still running.
     */
    public void startExam(RemainTimerProgressCallBack callBack) {
        this.callBack = callBack;
        cancelTimer();
        remain = totalTime;
        running = true;
        startTimer();
        invalidate();
    }

    /**
     * Stops the ticking but keeps the time left for resume.
     */
    public void pause() {
        cancelTimer();
    }

    /**
     * Goes on from the time left at the last pause. Does nothing when no countdown was started,
     * when it already finished, or when it is ticking now.
     */
    public void resume() {
        if (running && timer == null) {
            startTimer();
        }
    }

    /**
     * Ends the countdown without calling onTimerFinish; a later resume does not restart it.
     */
    public void finishProgress() {
        cancelTimer();
        running = false;
    }

    private void startTimer() {
        timer = new CountDownTimer(remain, TICK_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                remain = millisUntilFinished;
                invalidate();
                if (callBack != null) {
                    callBack.onTimerRemain((int) millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // The state is cleared before the callback, because the screens grade the question
                // there and may start the next countdown at once.
                remain = 0;
                timer = null;
                running = false;
                invalidate();
                if (callBack != null) {
                    callBack.onTimerFinish();
                }
            }
        };
        timer.start();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float radius = size / 2f - stroke / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        int color = remain <= WARNING_TIME ? warningColor : normalColor;
        progressPaint.setColor(color);
        textPaint.setColor(color);

        canvas.drawOval(ringRect, trackPaint);
        if (totalTime > 0 && remain > 0) {
            // The ring shows the share of time left: 7500 ms left of 30000 is a quarter ring.
            canvas.drawArc(ringRect, -90f, 360f * remain / totalTime, false, progressPaint);
        }

        // Whole seconds rounded up, so 200 ms left still shows 1 and only the end shows 0.
        long seconds = (remain + 999) / 1000;
        textPaint.setTextSize(size / 3f);
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(seconds), cx, baseline, textPaint);
    }
}
