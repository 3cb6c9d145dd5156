/*
 * Holds an accent colour and a base colour as ints; there are no setters, so both values are fixed
 * once it is constructed.
 */
package com.torradex.views.widgets.bublechat.theming;

public class HoverTheme {

    private int mAccentColor;
    private int mBaseColor;

    public HoverTheme(final int accentColor, final int baseColor) {
        mAccentColor = accentColor;
        mBaseColor = baseColor;
    }

    public int getAccentColor() {
        return mAccentColor;
    }

    public int getBaseColor() {
        return mBaseColor;
    }
}
