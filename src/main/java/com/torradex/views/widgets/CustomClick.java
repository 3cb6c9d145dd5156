/*
 * Drops repeated taps. A click reaches the wrapped listener unless the same view id was clicked no
 * more than 600 ms after the previous click. The last time and id are static, so every instance
 * shares one check.
 */
package com.torradex.views.widgets;

import android.view.View;

public class CustomClick implements View.OnClickListener {

    private static final int SPACE_TIME = 600;

    private OnClickListener mListener;
    private static long lastClickTime;
    private static int lastViewId = -333; // default to perform first click

    public interface OnClickListener {
        void onClick(View v);
    }

    public CustomClick(OnClickListener listener) {
        mListener = listener;
    }

    public void setView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isDoubleClick(v.getId()))
            return;
        mListener.onClick(v);
    }

    public static synchronized boolean isDoubleClick(int viewId) {
        long currentTime = System.currentTimeMillis();
        // The time and id are stored even for a dropped click. For example, taps on one view at 0,
        // 500 and 1000 ms all count as repeats, because each tap restarts the window.
        boolean isDoubleClick = (viewId == lastViewId && currentTime - lastClickTime <= SPACE_TIME);
        lastClickTime = currentTime;
        lastViewId = viewId;

        return isDoubleClick;
    }
}
