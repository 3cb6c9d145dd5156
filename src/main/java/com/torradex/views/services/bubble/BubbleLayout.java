/*
 * A floating overlay view that the user can drag around the screen: a drag that goes past the
 * touch slop moves its window (through the WindowManager and params BubblesService set), while a
 * plain tap still reaches its children. removeBubble drops the window references once the service
 * has taken the view off the screen.
 */
package com.torradex.views.services.bubble;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class BubbleLayout extends BubbleBaseLayout {
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public BubbleLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getRawX() - downRawX) > touchSlop
                        || Math.abs(event.getRawY() - downRawY) > touchSlop)) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(downX + (int) (event.getRawX() - downRawX), downY + (int) (event.getRawY() - downRawY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Called by BubblesService after the view left the window manager. */
    public void removeBubble() {
        dragging = false;
        setWindowManager(null);
        setLayoutCoordinator(null);
    }

    private void startDrag(MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        WindowManager.LayoutParams params = getViewParams();
        if (params != null) {
            downX = params.x;
            downY = params.y;
        }
        dragging = false;
    }

    private void moveTo(int x, int y) {
        WindowManager.LayoutParams params = getViewParams();
        WindowManager windowManager = getWindowManager();
        if (params == null || windowManager == null || !isAttachedToWindow()) {
            return;
        }
        params.x = x;
        params.y = y;
        windowManager.updateViewLayout(this, params);
    }
}
