/*
 * The white icon inside PlayPauseView, morphing between a pause sign (two bars) and a play
 * triangle. Each bar is a four-cornered shape whose corners slide to one half of the triangle:
 * the left bar becomes the triangle's left half and the right bar its pointed right half. isPlay
 * tells which icon is the current one: true means the play triangle, shown while the media is
 * stopped. getPausePlayAnimator switches isPlay at once and returns the animator that draws the
 * morph towards the new icon; setPlayer sets the icon without animation.
 */
package com.torradex.views.widgets.mediaplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PlayPauseDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path leftPath = new Path();
    private final Path rightPath = new Path();

    /**
     * 0 draws the pause bars, 1 the play triangle, values between a blend of the two.
     */
    private float progress;
    private boolean isPlay;

    public PlayPauseDrawable(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /**
     * True when the drawable shows (or is animating to) the play triangle.
     */
    public boolean isPlay() {
        return isPlay;
    }

    /**
     * Shows the play triangle (true) or the pause bars (false) at once.
     */
    public void setPlayer(boolean isPlay) {
        this.isPlay = isPlay;
        setProgress(isPlay ? 1f : 0f);
    }

    /**
     * Flips isPlay now and returns an animator, not yet started, that morphs the icon from the old
     * shape to the new one. The caller sets its duration and interpolator.
     */
    public Animator getPausePlayAnimator() {
        isPlay = !isPlay;
        ValueAnimator animator = ValueAnimator.ofFloat(isPlay ? 0f : 1f, isPlay ? 1f : 0f);
        animator.addUpdateListener(animation -> setProgress((float) animation.getAnimatedValue()));
        return animator;
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The icon takes 40% of the shorter side, e.g. 40 px in a 100 px button.
        float size = Math.min(bounds.width(), bounds.height()) * 0.4f;
        float half = size / 2f;

        // Pause: two bars, each 30% of the icon wide with a 40% gap between them.
        float barWidth = size * 0.3f;
        float pauseLeft = cx - half;
        float pauseRight = cx + half - barWidth;

        // Play: a triangle pointing right, moved right by a sixth of its width so that it looks
        // centred in the circle. mid is where the triangle is cut into its two halves.
        float playLeft = cx - half + size / 6f;
        float playRight = playLeft + size;
        float mid = (playLeft + playRight) / 2f;
        float top = cy - half;
        float bottom = cy + half;
        float quarter = size / 4f;

        // Left shape: bar corners to the triangle's left half.
        buildPath(leftPath,
                pauseLeft, top, playLeft, top,
                pauseLeft + barWidth, top, mid, cy - quarter,
                pauseLeft + barWidth, bottom, mid, cy + quarter,
                pauseLeft, bottom, playLeft, bottom);
        // Right shape: bar corners to the triangle's right half, whose two right corners meet at
        // the tip.
        buildPath(rightPath,
                pauseRight, top, mid, cy - quarter,
                pauseRight + barWidth, top, playRight, cy,
                pauseRight + barWidth, bottom, playRight, cy,
                pauseRight, bottom, mid, cy + quarter);

        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);
    }

    /**
     * Fills path with the quadrilateral whose four corners are each blended between a pause
     * corner (x, y) and a play corner (x, y) by the current progress.
     */
    private void buildPath(Path path,
                           float pauseX1, float pauseY1, float playX1, float playY1,
                           float pauseX2, float pauseY2, float playX2, float playY2,
                           float pauseX3, float pauseY3, float playX3, float playY3,
                           float pauseX4, float pauseY4, float playX4, float playY4) {
        path.rewind();
        path.moveTo(lerp(pauseX1, playX1), lerp(pauseY1, playY1));
        path.lineTo(lerp(pauseX2, playX2), lerp(pauseY2, playY2));
        path.lineTo(lerp(pauseX3, playX3), lerp(pauseY3, playY3));
        path.lineTo(lerp(pauseX4, playX4), lerp(pauseY4, playY4));
        path.close();
    }

    private float lerp(float pause, float play) {
        return pause + (play - pause) * progress;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
