/*
 * Draws a circular play/pause button: a filled circle in mBackgroundColor with a PlayPauseDrawable
 * painted over it. On API 21 and above the view is also clipped to an oval outline. Every state
 * change cancels any running AnimatorSet and then builds a new one. The set plays two animations
 * together: a colour fade through the COLOR property and the drawable's own pause/play animator.
 * The play state itself is read from and held by the drawable, so isPlay always reflects it.
 */
package com.torradex.views.widgets.mediaplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.torradex.R;
import com.torradex.utils.CommonUtils;

public class PlayPauseView extends FrameLayout {
    private static final long PLAY_PAUSE_ANIMATION_DURATION = 200;

    /**
     * Registered with this view as its callback, and accepted in verifyDrawable, so the drawable's
     * invalidate requests during its animation redraw this view.
     */
    private final PlayPauseDrawable mDrawable;
    private final Paint mPaint = new Paint();

    private AnimatorSet mAnimatorSet;

    private int mWidth;
    private int mHeight;
    private int mBackgroundColor;


    private int mPauseBackgroundColor;
    private int mPlayBackgroundColor;


    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // FrameLayout skips onDraw by default, and without this call the circle would never be
        // painted.
        setWillNotDraw(false);

        mBackgroundColor = getResources().getColor(R.color.color_play_button);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mDrawable = new PlayPauseDrawable(context);
        mDrawable.setCallback(this);

        mPauseBackgroundColor = getResources().getColor(R.color.color_play_button);
        mPlayBackgroundColor = getResources().getColor(R.color.color_play_button);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayPauseButton, 0, 0);
        if (a == null) {
            return;
        }

        try {
            // The diameter defaults to 50 dp. All three colours read playPauseColor with the same
            // default, so the play and pause colours start out equal.
            mWidth = (int) a.getDimension(R.styleable.PlayPauseButton_playPauseSize, CommonUtils.convertDpToPx(50, context));
            mPauseBackgroundColor = a.getColor(R.styleable.PlayPauseButton_playPauseColor, getResources().getColor(R.color.color_play_button));
            mPlayBackgroundColor = a.getColor(R.styleable.PlayPauseButton_playPauseColor, getResources().getColor(R.color.color_play_button));

            // Set default background color
            mBackgroundColor = a.getColor(R.styleable.PlayPauseButton_playPauseColor, getResources().getColor(R.color.color_play_button));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Forces a square of mWidth on each side and ignores the parent's measure specs.
        setMeasuredDimension(mWidth, mWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // mHeight stays 0 until the first size change, so onDraw draws a zero-radius circle before
        // layout.
        mDrawable.setBounds(0, 0, w, h);
        mWidth = w;
        mHeight = h;

        if (Build.VERSION.SDK_INT >= 21) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        }
    }

    /**
     * Only reached through the COLOR property. invalidate makes each animated colour step visible.
     */
    @SuppressWarnings("unused")
    private void setColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    @SuppressWarnings("unused")
    private int getColor() {
        return mBackgroundColor;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return (who == mDrawable) || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mBackgroundColor);
        // Centred in the view and fitted to the shorter side. For a 100 × 100 px view the centre
        // is (50, 50) and the radius is 50.
        float radius = Math.min(mWidth, mHeight) / 2.0f;
        canvas.drawCircle(mWidth / 2.0f, mHeight / 2.0f, radius, mPaint);
        mDrawable.draw(canvas);
    }

    /**
     * Switch between Play and Pause with animations
     */
    public void toggle() {
        // Cancelling first stops two sets from driving the colour and the drawable at the same
        // time.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }

        mAnimatorSet = new AnimatorSet();
        boolean isPlay = mDrawable.isPlay();

        // The target colour depends on the drawable's state before its animator runs.
        // ArgbEvaluator blends each channel separately rather than the packed int.
        ObjectAnimator color = ObjectAnimator.ofInt(this, COLOR, isPlay ? mPauseBackgroundColor : mPlayBackgroundColor);
        color.setEvaluator(new ArgbEvaluator());

        Animator playPause = mDrawable.getPausePlayAnimator();

        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet.setDuration(PLAY_PAUSE_ANIMATION_DURATION);
        mAnimatorSet.playTogether(color, playPause);
        mAnimatorSet.start();
    }

    /**
     * Does nothing when the drawable already reports play. Otherwise it sets the drawable with
     * setPlayer(false) and runs the same animator pair with zero duration, so the change lands at
     * once.
     */
    public void reset() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        if (mDrawable.isPlay()) {
            return;
        }
        mAnimatorSet = new AnimatorSet();
        mDrawable.setPlayer(false);
        boolean isPlay = mDrawable.isPlay();

        ObjectAnimator color = ObjectAnimator.ofInt(this, COLOR, isPlay ? mPauseBackgroundColor : mPlayBackgroundColor);
        color.setEvaluator(new ArgbEvaluator());

        Animator playPause = mDrawable.getPausePlayAnimator();

        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet.setDuration(0);
        mAnimatorSet.playTogether(color, playPause);
        mAnimatorSet.start();
    }

    /**
     * Cancels any running transition first, even when it then returns; it toggles only while the
     * drawable does not report play.
     */
    public void pause() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        if (mDrawable.isPlay()) {
            return;
        }
        toggle();
    }

    /**
     * The mirror of pause: it toggles only while the drawable reports play.
     */
    public void play() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        if (!mDrawable.isPlay()) {
            return;
        }
        toggle();
    }


    /**
     * Unlike reset, this always runs the full 200 ms transition after setting the drawable with
     * setPlayer(true).
     */
    public void autoPlay() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }

        mAnimatorSet = new AnimatorSet();
        mDrawable.setPlayer(true);
        boolean isPlay = mDrawable.isPlay();

        ObjectAnimator color = ObjectAnimator.ofInt(this, COLOR, isPlay ? mPauseBackgroundColor : mPlayBackgroundColor);
        color.setEvaluator(new ArgbEvaluator());

        Animator playPause = mDrawable.getPausePlayAnimator();

        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet.setDuration(PLAY_PAUSE_ANIMATION_DURATION);
        mAnimatorSet.playTogether(color, playPause);
        mAnimatorSet.start();
    }

    public boolean isPlay() {
        return mDrawable.isPlay();
    }

    /**
     * Exposes the private getColor and setColor to ObjectAnimator by name, which is why those
     * methods are marked as unused.
     */
    private final static Property<PlayPauseView, Integer> COLOR = new Property<PlayPauseView, Integer>(Integer.class, "color") {
        @Override
        public Integer get(PlayPauseView object) {
            return object.getColor();
        }

        @Override
        public void set(PlayPauseView object, Integer value) {
            object.setColor(value);
        }
    };

}
