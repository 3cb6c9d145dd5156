/*
 * ScrollView that scrolls vertically on its own but passes a drag to the ViewPager set through
 * setParentPager once the finger has moved far enough sideways.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.torradex.R;

public class ViewPagerScrollView extends ScrollView {

    float touchX = 0, touchY = 0;
    private ViewPager parentPager;
    private Context context;

    public ViewPagerScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setParentPager(ViewPager pager) {
        parentPager = pager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = ev.getRawX();
            touchY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen X is stored so that horizontal distance is measured independently of
                // this view's own position.
                touchX = ev.getRawX();
                touchY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                touchX = 0;
                touchY = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move closer than the dp_55 dimension to the start X scrolls normally. For
                // example, with that dimension at 150 px, a drag from 300 to 200 stays here, while
                // one to 100 goes to the pager.
                if (Math.abs(touchX - ev.getRawX()) < context.getResources().getDimension(R.dimen.dp_55))
                    return super.onTouchEvent(ev);
                if (parentPager != null) {
                    return parentPager.onTouchEvent(ev);
                } else {
                    // Without a pager, a wide move is reported as not handled.
                    return false;
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
