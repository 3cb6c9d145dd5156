/*
 * Draws one straight line between two stored points, with a 2 dp stroke in a colour chosen by
 * resource id. It also carries two LCTextView references that other code can attach to the line.
 * Only the six-argument constructor sets the paint's colour and stroke, and onDraw reads the coordinate fields each
 * time it draws, so the setters change where the next draw places the line.
 */
package com.torradex.views.widgets.practice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torradex.models.practice.LCTextView;
import com.torradex.utils.CommonUtils;

public class DrawLineView extends View {
    private Paint paint;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * These references are only stored and returned here; nothing in this class reads them while
     * drawing.
     */
    private LCTextView lcTvA;
    private LCTextView lcTvB;

    /**
     * The coordinates are pixels in this view's own space, because onDraw passes them to drawLine
     * unchanged.
     */
    public DrawLineView(Context context, int startX, int startY, int endX, int endY, int colorId) {
        super(context);
        init(context, startX, startY, endX, endY, colorId);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public DrawLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    /**
     * The 2 dp stroke is converted to pixels through CommonUtils, so the line keeps a similar
     * thickness across screen densities.
     */
    private void init(Context context, int startX, int startY, int endX, int endY, int colorId) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;

        paint = new Paint();
        paint.setColor(getResources().getColor(colorId));
        paint.setStrokeWidth(CommonUtils.convertDpToPx(2, context));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The setters do not call invalidate, so a changed endpoint shows only once the view is
        // redrawn.
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getEndX() {
        return endX;
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    public int getEndY() {
        return endY;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }

    public LCTextView getLcTvA() {
        return lcTvA;
    }

    public void setLcTvA(LCTextView lcTvA) {
        this.lcTvA = lcTvA;
    }

    public LCTextView getLcTvB() {
        return lcTvB;
    }

    public void setLcTvB(LCTextView lcTvB) {
        this.lcTvB = lcTvB;
    }
}
