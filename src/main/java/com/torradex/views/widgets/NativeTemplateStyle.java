/*
 * Holds the look of a native ad template: typefaces, text colours, text sizes and backgrounds for
 * the headline (primary), body (secondary) and store or advertiser line (tertiary), the call to
 * action, and the whole template. AdsSmallView.setStyles reads it and applies only what is set:
 * null drawables and typefaces and colours or sizes of 0 mean "keep the layout's own". Instances
 * are made with the Builder, for example
 * new NativeTemplateStyle.Builder().withPrimaryTextSize(16f).build().
 */
package com.torradex.views.widgets;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

/**
 * The fields are private and have no setters; the nested Builder writes them directly, so a built
 * style changes only through the Builder that made it.
 */
public class NativeTemplateStyle {

    /**
     * Each of the four text groups (call to action, primary, secondary, tertiary) has the same
     * four settings: typeface, size, text colour and background. A field that is never set keeps
     * Java's default of null or 0.
     */
    private Typeface callToActionTextTypeface;
    private float callToActionTextSize;
    /**
     * Because 0 counts as unset, fully transparent 0x00000000 cannot be asked for as a text
     * colour. Opaque black, 0xFF000000, is non-zero and is applied.
     */
    private int callToActionTypefaceColor;
    /**
     * The background is a ColorDrawable rather than an int colour, so null, not 0, is what leaves
     * the layout's background in place.
     */
    private ColorDrawable callToActionBackgroundColor;

    private Typeface primaryTextTypeface;
    private float primaryTextSize;
    private int primaryTextTypefaceColor;
    private ColorDrawable primaryTextBackgroundColor;

    private Typeface secondaryTextTypeface;
    private float secondaryTextSize;
    private int secondaryTextTypefaceColor;
    private ColorDrawable secondaryTextBackgroundColor;

    private Typeface tertiaryTextTypeface;
    private float tertiaryTextSize;
    private int tertiaryTextTypefaceColor;
    private ColorDrawable tertiaryTextBackgroundColor;

    /**
     * The background of the whole template. Unlike the four text groups, it has no typeface, size
     * or text colour.
     */
    private ColorDrawable mainBackgroundColor;

    public Typeface getCallToActionTextTypeface() {
        return callToActionTextTypeface;
    }

    public float getCallToActionTextSize() {
        return callToActionTextSize;
    }

    public int getCallToActionTypefaceColor() {
        return callToActionTypefaceColor;
    }

    /**
     * The getters return the stored drawable and typeface objects themselves, so changing one
     * through a getter also changes what every later reader of this style sees.
     */
    public ColorDrawable getCallToActionBackgroundColor() {
        return callToActionBackgroundColor;
    }

    public Typeface getPrimaryTextTypeface() {
        return primaryTextTypeface;
    }

    public float getPrimaryTextSize() {
        return primaryTextSize;
    }

    public int getPrimaryTextTypefaceColor() {
        return primaryTextTypefaceColor;
    }

    public ColorDrawable getPrimaryTextBackgroundColor() {
        return primaryTextBackgroundColor;
    }

    public Typeface getSecondaryTextTypeface() {
        return secondaryTextTypeface;
    }

    public float getSecondaryTextSize() {
        return secondaryTextSize;
    }

    public int getSecondaryTextTypefaceColor() {
        return secondaryTextTypefaceColor;
    }

    public ColorDrawable getSecondaryTextBackgroundColor() {
        return secondaryTextBackgroundColor;
    }

    public Typeface getTertiaryTextTypeface() {
        return tertiaryTextTypeface;
    }

    public float getTertiaryTextSize() {
        return tertiaryTextSize;
    }

    public int getTertiaryTextTypefaceColor() {
        return tertiaryTextTypefaceColor;
    }

    public ColorDrawable getTertiaryTextBackgroundColor() {
        return tertiaryTextBackgroundColor;
    }

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    /**
     * Sets values one by one; build() returns the style made so far.
     */
    public static class Builder {

        /**
         * The builder creates one style object and fills it in place; build() does not copy it.
         */
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        /**
         * Every with method stores its argument and returns this builder so calls can chain.
         * Calling one again overwrites the earlier value, and passing null or 0 puts that setting
         * back to unset.
         */
        public Builder withCallToActionTextTypeface(Typeface typeface) {
            styles.callToActionTextTypeface = typeface;
            return this;
        }

        /**
         * Sizes are not range-checked, so a negative size is stored as given.
         */
        public Builder withCallToActionTextSize(float size) {
            styles.callToActionTextSize = size;
            return this;
        }

        public Builder withCallToActionTypefaceColor(int color) {
            styles.callToActionTypefaceColor = color;
            return this;
        }

        public Builder withCallToActionBackgroundColor(ColorDrawable background) {
            styles.callToActionBackgroundColor = background;
            return this;
        }

        public Builder withPrimaryTextTypeface(Typeface typeface) {
            styles.primaryTextTypeface = typeface;
            return this;
        }

        public Builder withPrimaryTextSize(float size) {
            styles.primaryTextSize = size;
            return this;
        }

        public Builder withPrimaryTextTypefaceColor(int color) {
            styles.primaryTextTypefaceColor = color;
            return this;
        }

        public Builder withPrimaryTextBackgroundColor(ColorDrawable background) {
            styles.primaryTextBackgroundColor = background;
            return this;
        }

        public Builder withSecondaryTextTypeface(Typeface typeface) {
            styles.secondaryTextTypeface = typeface;
            return this;
        }

        public Builder withSecondaryTextSize(float size) {
            styles.secondaryTextSize = size;
            return this;
        }

        public Builder withSecondaryTextTypefaceColor(int color) {
            styles.secondaryTextTypefaceColor = color;
            return this;
        }

        public Builder withSecondaryTextBackgroundColor(ColorDrawable background) {
            styles.secondaryTextBackgroundColor = background;
            return this;
        }

        public Builder withTertiaryTextTypeface(Typeface typeface) {
            styles.tertiaryTextTypeface = typeface;
            return this;
        }

        public Builder withTertiaryTextSize(float size) {
            styles.tertiaryTextSize = size;
            return this;
        }

        public Builder withTertiaryTextTypefaceColor(int color) {
            styles.tertiaryTextTypefaceColor = color;
            return this;
        }

        public Builder withTertiaryTextBackgroundColor(ColorDrawable background) {
            styles.tertiaryTextBackgroundColor = background;
            return this;
        }

        public Builder withMainBackgroundColor(ColorDrawable background) {
            styles.mainBackgroundColor = background;
            return this;
        }

        /**
         * Returns the same object on every call, so a second build() gives the same instance. A
         * with call made after build() also changes a style already handed out: build() followed
         * by withPrimaryTextSize(20f) makes the first result report 20.
         */
        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
