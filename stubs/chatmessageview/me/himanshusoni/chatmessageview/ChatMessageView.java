/*
 * Stand-in for me.himanshusoni.chatmessageview.ChatMessageView: a RelativeLayout that draws a chat
 * bubble (a rounded rectangle with a small arrow on its left or right side) behind its children.
 * The arrow side is set with setArrowPosition, the bubble colours (normal and pressed) with
 * setBackgroundColor(int, int). Padding keeps the children inside the bubble, clear of the arrow.
 */
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChatMessageView extends RelativeLayout {

    /** The side of the bubble the arrow points out of. */
    public enum ArrowPosition {
        LEFT, RIGHT
    }

    private static final int DEFAULT_COLOR = 0xFFEEEEEE;
    private static final int DEFAULT_PRESSED_COLOR = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF bubble = new RectF();
    private final float density;
    private final float cornerRadius;
    private final float arrowWidth;
    private final float arrowHeight;
    private final float arrowTop;
    private final int contentPadding;

    private ArrowPosition arrowPosition = ArrowPosition.LEFT;
    private int backgroundColor = DEFAULT_COLOR;
    private int pressedBackgroundColor = DEFAULT_PRESSED_COLOR;

    public ChatMessageView(Context context) {
        this(context, null);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 8 * density;
        arrowWidth = 8 * density;
        arrowHeight = 12 * density;
        arrowTop = 12 * density;
        contentPadding = Math.round(8 * density);
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        updatePadding();
    }

    /** Puts the arrow on the left (a message from the other side) or the right (one's own). */
    public void setArrowPosition(ArrowPosition position) {
        if (position == null) {
            position = ArrowPosition.LEFT;
        }
        if (arrowPosition != position) {
            arrowPosition = position;
            updatePadding();
            invalidate();
        }
    }

    /** Bubble colour when idle and while pressed (ARGB ints, not resource ids). */
    public void setBackgroundColor(int backgroundColor, int pressedBackgroundColor) {
        this.backgroundColor = backgroundColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
        invalidate();
    }

    private void updatePadding() {
        int arrow = Math.round(arrowWidth);
        if (arrowPosition == ArrowPosition.LEFT) {
            setPadding(contentPadding + arrow, contentPadding, contentPadding, contentPadding);
        } else {
            setPadding(contentPadding, contentPadding, contentPadding + arrow, contentPadding);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (width <= arrowWidth || height <= 0) {
            return;
        }
        paint.setColor(isPressed() ? pressedBackgroundColor : backgroundColor);
        boolean left = arrowPosition == ArrowPosition.LEFT;
        if (left) {
            bubble.set(arrowWidth, 0, width, height);
        } else {
            bubble.set(0, 0, width - arrowWidth, height);
        }
        float radius = Math.min(cornerRadius, Math.min(bubble.width(), bubble.height()) / 2);
        canvas.drawRoundRect(bubble, radius, radius, paint);

        // The arrow sits near the top, or in the middle of a bubble too short for that.
        float top = arrowTop;
        if (top + arrowHeight > height - radius) {
            top = Math.max(0, (height - arrowHeight) / 2);
        }
        float tip = top + arrowHeight / 2;
        path.reset();
        if (left) {
            path.moveTo(arrowWidth + 1, top);
            path.lineTo(0, tip);
            path.lineTo(arrowWidth + 1, top + arrowHeight);
        } else {
            path.moveTo(width - arrowWidth - 1, top);
            path.lineTo(width, tip);
            path.lineTo(width - arrowWidth - 1, top + arrowHeight);
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
