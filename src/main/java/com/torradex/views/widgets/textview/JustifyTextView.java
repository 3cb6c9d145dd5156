/*
 * A TextView that justifies its text: every line of a paragraph except the last is stretched to
 * the full width by spreading the spare room evenly between its words. The line breaks are the
 * ones TextView's own Layout chose, so measuring is unchanged and only the drawing of the text is
 * replaced. Meant for plain left-aligned text such as a course description.
 */
package com.torradex.views.widgets.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifyTextView extends AppCompatTextView {

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        CharSequence text = getText();
        float left = getCompoundPaddingLeft();
        float top = getExtendedPaddingTop();
        float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            float baseline = top + layout.getLineBaseline(i);
            String line = text.subSequence(start, end).toString();
            // The last line of the text and a line ending a paragraph keep their natural spacing.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String trimmed = line.trim();
            String[] words = trimmed.split("\\s+");
            if (lastOfParagraph || words.length < 2) {
                canvas.drawText(line.replace("\n", ""), left, baseline, paint);
                continue;
            }
            float wordsWidth = 0;
            for (String word : words) {
                wordsWidth += paint.measureText(word);
            }
            // For example 3 words of 100 px in a 400 px line leave 100 px, so each of the two gaps
            // becomes 50 px.
            float gap = (width - wordsWidth) / (words.length - 1);
            float x = left;
            for (String word : words) {
                canvas.drawText(word, x, baseline, paint);
                x += paint.measureText(word) + gap;
            }
        }
    }
}
