/*
 * Stand-in for com.datnt.OtpView: an EditText for a code of a fixed number of digits. It takes
 * digits only and at most 16 of them, unless the layout gives android:inputType or
 * android:maxLength itself. The app reads the code with getOTP, clears it with resetOTP and hides
 * the soft keyboard with hideKeypad.
 */
package com.datnt;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Arrays;

public class OtpView extends EditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_LENGTH = 16;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "maxLength") == null) {
            InputFilter[] filters = getFilters();
            InputFilter[] withLength = Arrays.copyOf(filters, filters.length + 1);
            withLength[filters.length] = new InputFilter.LengthFilter(DEFAULT_LENGTH);
            setFilters(withLength);
        }
        setSingleLine(true);
    }

    /** The code typed so far (may be shorter than the full length). */
    public String getOTP() {
        return getText() == null ? "" : getText().toString();
    }

    /** Clears the code. */
    public void resetOTP() {
        setText("");
    }

    /** Hides the soft keyboard if it is showing for this view's window. */
    public void hideKeypad() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
