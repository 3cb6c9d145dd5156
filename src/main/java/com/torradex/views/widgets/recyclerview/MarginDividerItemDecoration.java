/*
 * Item decoration that paints a drawable below every visible child. The divider is inset 5dp from
 * the left edge and the same distance in from the right padding. It is drawn in onDraw, so it sits
 * under the item views.
 */
package com.torradex.views.widgets.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.utils.CommonUtils;

public class MarginDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = {
            android.R.attr.listDivider
    };
    private Drawable divider;
    private Context context;

    public MarginDividerItemDecoration(Context context, int resId) {
        // The context field used by onDraw is set here along with the drawable.
        this.context = context;
        divider = ContextCompat.getDrawable(context, resId);
    }

    public MarginDividerItemDecoration(Context context) {
        this.context = context;
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        // The drawable comes from R.drawable.decoration, and its intrinsic height sets the
        // divider's thickness.
        divider = context.getResources().getDrawable(R.drawable.decoration);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = CommonUtils.convertDpToPx(5, context);
        // With parent width 1080, right padding 0 and a 15px inset, the divider spans 15 to 1065.
        int right = parent.getWidth() - parent.getPaddingRight() - left;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child, including its bottom margin, and follows it
            // as the list scrolls, since child positions are read on every draw.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
