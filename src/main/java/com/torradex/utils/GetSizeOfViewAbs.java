/*
 * Waits for a view to be laid out and then hands its height to onFinish. The constructor adds a
 * one-shot global layout listener, which removes itself on the first layout pass, so onFinish runs
 * once.
 */
package com.torradex.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public abstract class GetSizeOfViewAbs {

    public GetSizeOfViewAbs(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onFinish(view.getHeight());
            }
        });
    }

    public abstract void onFinish(int heightView);
}
