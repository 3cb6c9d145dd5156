/*
 * The white icon inside PlayPauseView, morphing between a play triangle and a pause sign (two
 * bars). Each bar is a four-cornered shape whose corners slide to one half of the triangle: the
 * left bar becomes the triangle's left half and the right bar its pointed right half. isPlay tells
 * which icon is shown: true means the play triangle, shown while the media is stopped, and a new
 * drawable starts that way. getPausePlayAnimator returns the animator that morphs to the other
 * icon; isPlay switches only when that animator ends, so code that reads isPlay right after
 * PlayPauseView.toggle() still sees the state before the tap (ToeicMediaPlayerLayout and
 * PracticeListenParagraphAndChooseFragment rely on that). A switch still pending when the next
 * animator is asked for is completed first, so a cancelled morph is never lost. setPlayer sets
 * the icon at once.
 */
package com.torradex.views.widgets.mediaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
    private float progress = 1f;
    private boolean isPlay = true;
    /**
     * The last animator handed out whose end has not been seen yet; isPlay becomes the opposite
     * of its current value when it ends.
     */
    private Animator pendingAnimator;

    public PlayPauseDrawable(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /**
     * True while the play triangle is the icon shown.
     */
    public boolean isPlay() {
        return isPlay;
    }

    /**
     * Shows the play triangle (true) or the pause bars (false) at once, dropping a pending switch.
     */
    public void setPlayer(boolean isPlay) {
        pendingAnimator = null;
        this.isPlay = isPlay;
        setProgress(isPlay ? 1f : 0f);
    }

    /**
     * Returns an animator, not yet started, that morphs the icon to the other shape and switches
     * isPlay when it ends or is cancelled. The caller sets its duration and interpolator.
     */
    public Animator getPausePlayAnimator() {
        if (pendingAnimator != null) {
            // The previous morph was cancelled before its end was seen: its switch is done now.
            pendingAnimator = null;
            isPlay = !isPlay;
        }
        float from = isPlay ? 1f : 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(from, 1f - from);
        animator.addUpdateListener(animation -> setProgress((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the latest animator may switch; an older one was already accounted for.
                if (animation == pendingAnimator) {
                    pendingAnimator = null;
                    isPlay = !isPlay;
                }
            }
        });
        pendingAnimator = animator;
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
