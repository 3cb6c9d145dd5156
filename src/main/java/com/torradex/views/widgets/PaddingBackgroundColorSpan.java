/*
 * Paints a coloured box behind each line of a subtitle, as wide as the line's text plus padding on
 * both sides, so the subtitle stays readable over the video. The box is centred in the line, as
 * the subtitle TextViews centre their text. Lines touch vertically, so a two-line subtitle gets
 * one joined background.
 */
package com.torradex.views.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class PaddingBackgroundColorSpan implements LineBackgroundSpan {

    private final int backgroundColor;
    private final int padding;

    /**
     * backgroundColor is an ARGB colour, padding is in pixels on the left and right of the text.
     */
    public PaddingBackgroundColorSpan(int backgroundColor, int padding) {
        this.backgroundColor = backgroundColor;
        this.padding = padding;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        // Trailing spaces and the line break are left out of the measured width.
        int textEnd = end;
        while (textEnd > start && Character.isWhitespace(text.charAt(textEnd - 1))) {
            textEnd--;
        }
        if (textEnd == start) {
            return;
        }
        float textWidth = paint.measureText(text, start, textEnd);
        float center = (left + right) / 2f;
        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRect(center - textWidth / 2f - padding, top,
                center + textWidth / 2f + padding, bottom, paint);
        paint.setColor(oldColor);
    }
}
