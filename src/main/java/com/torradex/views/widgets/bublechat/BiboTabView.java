/*
 * Round tab of the hover menu: draws the tab background drawable over the whole view and the
 * symbol drawable centred on top of it at half the view's size. It is 56dp square unless its layout
 * params say otherwise, and casts a round shadow when given an elevation.
 */
package com.torradex.views.widgets.bublechat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

public class BiboTabView extends View {

    private static final int DEFAULT_SIZE_DP = 56;

    private final Drawable mTabBackground;
    private final Drawable mSymbol;

    public BiboTabView(Context context, Drawable tabBackground, Drawable symbol) {
        super(context);
        mTabBackground = tabBackground == null ? null : tabBackground.mutate();
        mSymbol = symbol == null ? null : symbol.mutate();
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (mTabBackground != null) {
            mTabBackground.setBounds(0, 0, width, height);
        }
        if (mSymbol != null) {
            int insetX = width / 4;
            int insetY = height / 4;
            mSymbol.setBounds(insetX, insetY, width - insetX, height - insetY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabBackground != null) {
            mTabBackground.draw(canvas);
        }
        if (mSymbol != null) {
            mSymbol.draw(canvas);
        }
    }
}
