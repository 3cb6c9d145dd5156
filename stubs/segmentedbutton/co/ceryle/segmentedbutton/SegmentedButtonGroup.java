/*
 * Stand-in for co.ceryle.segmentedbutton.SegmentedButtonGroup: a horizontal row of SegmentedButton
 * children, of which exactly one is selected (the first at the start). A tap on a button, or
 * setPosition, selects it; the OnPositionChangedListener hears every change of the selected
 * position. Each button gets an equal share of the width; the selected one is filled with the
 * theme's colorPrimary and shown in white, the others in that colour on a white ground.
 */
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    /** Told the index of the newly selected button. */
    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private final int selectedColor;
    private final float cornerRadius;
    private final int strokeWidth;
    private OnPositionChangedListener onPositionChangedListener;
    private int position = 0;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 4 * density;
        strokeWidth = Math.max(1, Math.round(density));
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        selectedColor = a.getColor(0, 0xFF3F51B5);
        a.recycle();
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setCornerRadius(cornerRadius);
        frame.setStroke(strokeWidth, selectedColor);
        setBackground(frame);
        setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.onPositionChangedListener = listener;
    }

    /** Index of the selected button. */
    public int getPosition() {
        return position;
    }

    /**
     * Selects the button at position (0 is the first); the listener hears it if the selection
     * changed. Out-of-range positions are ignored.
     */
    public void setPosition(int position) {
        if (position < 0 || position >= getButtonCount()) {
            return;
        }
        boolean changed = this.position != position;
        this.position = position;
        updateButtons();
        if (changed && onPositionChangedListener != null) {
            onPositionChangedListener.onPositionChanged(position);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof SegmentedButton) {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.weight == 0) {
                params.width = 0;
                params.weight = 1;
                child.setLayoutParams(params);
            }
            child.setOnClickListener(v -> setPosition(indexOfButton(v)));
        }
        updateButtons();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (position >= getButtonCount()) {
            position = Math.max(0, getButtonCount() - 1);
        }
        updateButtons();
    }

    private int getButtonCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SegmentedButton) {
                count++;
            }
        }
        return count;
    }

    private int indexOfButton(View button) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == button) {
                return index;
            }
            if (child instanceof SegmentedButton) {
                index++;
            }
        }
        return -1;
    }

    private void updateButtons() {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof SegmentedButton)) {
                continue;
            }
            SegmentedButton button = (SegmentedButton) child;
            boolean selected = index == position;
            button.setSelected(selected);
            button.setTextColor(selected ? Color.WHITE : selectedColor);
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(selected ? selectedColor : Color.TRANSPARENT);
            fill.setCornerRadius(cornerRadius);
            button.setBackground(fill);
            index++;
        }
    }
}
