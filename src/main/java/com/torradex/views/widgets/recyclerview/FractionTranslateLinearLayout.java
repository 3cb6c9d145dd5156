/*
 * RelativeLayout whose horizontal position can be set as a fraction of its own width through
 * getFractionX and setFractionX.
 */
package com.torradex.views.widgets.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FractionTranslateLinearLayout extends RelativeLayout {
    private float fractionX;
    private int screenWidth;

    public FractionTranslateLinearLayout(Context context) {
        super(context);
    }

    public FractionTranslateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FractionTranslateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size recorded is this view's own width, not the screen's.
        screenWidth = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public float getFractionX() {
        return fractionX;
    }

    public void setFractionX(float fractionX) {
        this.fractionX = fractionX;
        // Before the first size change the width is 0, so any fraction places it at 0. A fraction
        // of 0.5 with width 1080 gives x 540.
        float posX = screenWidth > 0 ? fractionX * screenWidth : 0;
        setX(posX);
    }
}
