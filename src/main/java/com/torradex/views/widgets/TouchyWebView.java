/*
 * WebView that stops parent containers from taking its touches while the page is zoomed in beyond
 * its first reported scale. The WebViewClient records the first scale change as the baseline and
 * later ones as the current scale. dispatchTouchEvent compares the two on every event to decide
 * whether parents may intercept. A scale detector also blocks interception while a pinch is in
 * progress.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TouchyWebView extends WebView {

    private float minScale = 1f;
    private float scale = 1f;
    private boolean firstRun = true;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector gestureDetector;

    public TouchyWebView(Context context) {
        super(context);
        init(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        gestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // The first callback fixes the baseline. For example, a page first fitted at 1.5
                // sets minScale to 1.5, and a later pinch to 2.0 sets scale to 2.0.
                if (firstRun) {
                    minScale = newScale;
                    scale = newScale;
                    Log.e("MinScale", String.valueOf(minScale));
                    firstRun = false;
                } else {
                    scale = newScale;
                    Log.e("CurrentScale", String.valueOf(scale));
                }
                super.onScaleChanged(view, oldScale, newScale);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean handled = super.dispatchTouchEvent(motionEvent);
        mScaleDetector.onTouchEvent(motionEvent);
        gestureDetector.onTouchEvent(motionEvent);
        try {
            // With those numbers, 2.0 > 1.5 keeps parents out. Zooming back to 1.5 lets them
            // intercept again, for example to scroll or page.
            if (scale > minScale) {
                requestDisallowInterceptTouchEvent(true);
            } else if (!mScaleDetector.isInProgress()) {
                requestDisallowInterceptTouchEvent(false);
            }
            return handled;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return gestureDetector.onTouchEvent(motionEvent);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector receive the rest of the gesture. Double
            // taps are consumed.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }
}
