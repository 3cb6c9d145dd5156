/*
 * Stand-in for co.ceryle.segmentedbutton.SegmentedButton: one segment of a SegmentedButtonGroup,
 * here a centred, clickable TextView (the app sets its label with setText). The group draws it
 * as selected or not.
 */
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SegmentedButton extends TextView {

    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        if (getPaddingTop() == 0 && getPaddingBottom() == 0) {
            setPadding(padding, padding, padding, padding);
        }
    }
}
