/*
 * The wheel picker of the daily-goal dialog. It is the framework NumberPicker, which keeps the
 * minimum, maximum and current value (setMinValue, setMaxValue, setValue, getValue), with typing
 * turned off: the value can only be scrolled or tapped, so no soft keyboard opens in the dialog.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocking focus for the inner EditText keeps the keyboard from opening on a tap.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
