/*
 * Static helpers that drive Android view animations: fades, scales, slides and size changes. Most
 * methods grab the view's shared ViewPropertyAnimator, cancel whatever it was running, set a start
 * value on the view, then animate toward a target, so a new call on a view overrides the previous
 * one. Fades and scales report back through listeners that also fix visibility and end values on
 * cancel; height and width changes instead rewrite LayoutParams every frame and request a new
 * layout.
 */
package com.torradex.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;

public class AnimUtils {

    /**
     * Cubic Bezier curves given as the two control points x1, y1, x2, y2; EASE_OUT_EASE_IN is the
     * one the slide helpers use and EASE_IN drives startAnimation.
     */
    public static final Interpolator EASE_IN = PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f);
    public static final Interpolator EASE_OUT = PathInterpolatorCompat.create(0.4f, 0f, 1f, 1f);
    public static final Interpolator EASE_OUT_EASE_IN = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);

    /**
     * Sentinel duration: when a caller passes -1, the helpers skip setDuration and the animator
     * keeps its current duration.
     */
    public static final int DEFAULT_DURATION = -1;
    public static final int NO_DELAY = 0;

    /**
     * Starts both fades at the same moment with the same duration; fadeIn runs with no start delay
     * and neither side gets a callback.
     */
    public static void crossFadeViews(@NonNull final View fadeInTargetView,
                                      @NonNull final View fadeOutTargetView,
                                      final int duration) {
        fadeIn(fadeInTargetView, duration);
        fadeOut(fadeOutTargetView, duration);
    }

    /**
     * Fade out crossfade this view out.
     *
     * @param view     The view to fade out.
     * @param duration Animation duration.
     */
    public static void fadeOut(@NonNull final View view, final int duration) {
        fadeOut(view, duration, null);
    }

    /**
     * Fade out crossfade this view out.
     *
     * @param view     The view to fade out.
     * @param duration Animation duration.
     */
    public static void fadeOut(@NonNull final View view,
                               final int duration,
                               final AnimationCallback callback) {
        // Forces full opacity first so the fade always covers the whole 1 to 0 range, even if the
        // view was mid-fade.
        view.setAlpha(1.0f);

        final ViewPropertyAnimator animator = view.animate();
        // Stops any property animation already running on this view, since the animator object is
        // shared per view and would otherwise carry on toward an older target.
        animator.cancel();
        animator.setStartDelay(NO_DELAY);
        animator.alpha(0f)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // GONE after the fade so the invisible view no longer takes space in
                        // layout or receives touches.
                        view.setVisibility(View.GONE);
                        if (null != callback) {
                            callback.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                        // A cancelled fade-out still ends hidden and transparent, so callers see
                        // the same final state as after a normal end.
                        view.setVisibility(View.GONE);
                        view.setAlpha(0f);
                        if (null != callback) {
                            callback.onAnimationCancel();
                        }
                    }
                });

        if (DEFAULT_DURATION != duration) {
            animator.setDuration(duration);
        }

        animator.start();
    }

    /**
     * Fade in crossfade this view in.
     *
     * @param view     The view to fade in.
     * @param duration Animation duration.
     */
    public static void fadeIn(@NonNull final View view, final int duration) {
        fadeIn(view, duration, NO_DELAY, null);
    }

    /**
     * Fade in crossfade this view in.
     *
     * @param view     The view to fade in.
     * @param duration Animation duration.
     */
    public static void fadeIn(@NonNull final View view,
                              final int duration,
                              final int startDelay,
                              final AnimationCallback callback) {
        // Starts from fully transparent; the view becomes VISIBLE only in onAnimationStart, after
        // any start delay has passed.
        view.setAlpha(0f);

        final ViewPropertyAnimator animator = view.animate();
        animator.cancel();
        animator.setStartDelay(startDelay);
        animator.alpha(1f)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                        // On cancel the view is snapped to fully opaque, keeping whatever
                        // visibility it had at that point.
                        view.setAlpha(1f);
                        if (null != callback) {
                            callback.onAnimationCancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        if (null != callback) {
                            callback.onAnimationEnd();
                        }
                    }
                });

        if (DEFAULT_DURATION != duration) {
            animator.setDuration(duration);
        }

        animator.start();
    }

    /**
     * Scales a view from normal to double size.
     *
     * @param v        View to scale.
     * @param duration Scale animation duration.
     * @param delay    Delay in millis.
     */
    public static void scaleIn(@NonNull final View v, final int duration, final int delay) {
        // Scale runs from 1 to 2 with an accelerating curve; a cancel resets it to normal size.
        scaleInternal(v, 1f, 2f, duration, delay, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
            }
        }, new AccelerateInterpolator());
    }

    public static void scaleOut(@NonNull final View v, final int duration, final int delay) {
        // Runs 2 back to 1; if cancelled the view is hidden and collapsed to scale 0, while a
        // normal end leaves it visible at scale 1.
        scaleInternal(v, 2f, 1f, duration, delay, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                v.setVisibility(View.GONE);
                v.setScaleX(0.0f);
                v.setScaleY(0.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        }, new AccelerateInterpolator());
    }

    private static void scaleInternal(View v,
                                      final float startValue,
                                      final float endValue,
                                      final int duration,
                                      final int delay,
                                      final AnimatorListenerAdapter animatorListener,
                                      final Interpolator interpolator) {
        // Sets the start scale directly so the animation begins from startValue no matter what
        // scale the view had.
        v.setScaleX(startValue);
        v.setScaleY(startValue);
        final ViewPropertyAnimator scaleAnim = v.animate();
        scaleAnim.cancel();
        // The listener replaces any earlier one on this view's animator, so only the latest
        // caller's callbacks fire.
        scaleAnim.setInterpolator(interpolator)
                .scaleX(endValue)
                .scaleY(endValue)
                .setListener(animatorListener)
                .withLayer();

        if (DEFAULT_DURATION != duration) {
            scaleAnim.setDuration(duration);
        }

        // delay is always applied; 0 starts the scale at once.
        scaleAnim.setStartDelay(delay);
        scaleAnim.start();
    }

    /* animate view from one width and Height to new width and Height */
    public static void changeDimensions(final View view, final int toWidth, final int toHeight) {
        // Animates a 0 to 1 fraction with ValueAnimator's default duration and blends linearly
        // between the sizes read now and the targets; from width 100 to 300, a fraction of 0.5
        // gives 100 + 200 * 0.5 = 200.
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(0, 1);
        // Sizes are read once at call time, so a view not yet laid out starts from 0.
        final int fromWidth = view.getWidth();
        final int fromHeight = view.getHeight();
        final int dWidth = (toWidth - fromWidth);
        final int dHeight = (toHeight - fromHeight);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final Float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (int) (fromWidth + dWidth * value);
                lp.height = (int) (fromHeight + dHeight * value);
                view.requestLayout();
            }
        });

        widthAnimator.start();
    }

    public static void slideUp(View v, int height, int duration) {
        ViewPropertyAnimator animation = v.animate();
        // translationY is an absolute target, so repeated calls with the same height leave the
        // view where it is instead of moving it further.
        animation.translationY(-height)
                .setInterpolator(EASE_OUT_EASE_IN)
                .setListener(null)
                .setStartDelay(NO_DELAY)
                .setDuration(duration).start();
    }

    public static void slideDown(View v, int height, int duration) {
        ViewPropertyAnimator animation = v.animate();
        animation.translationY(height)
                .setInterpolator(EASE_OUT_EASE_IN)
                .setListener(null)
                .setStartDelay(NO_DELAY)
                .setDuration(duration).start();
    }

    public static void slideUp(View v, int height) {
        ViewPropertyAnimator animation = v.animate();
        // Same as the three-argument form with a fixed 400 ms.
        animation.translationY(-height)
                .setInterpolator(EASE_OUT_EASE_IN)
                .setListener(null)
                .setStartDelay(NO_DELAY)
                .setDuration(400).start();
    }

    public static void slideDown(View v, int height) {
        ViewPropertyAnimator animation = v.animate();
        animation.translationY(height)
                .setInterpolator(EASE_OUT_EASE_IN)
                .setListener(null)
                .setStartDelay(NO_DELAY)
                .setDuration(400).start();
    }

    /* animate height of view */
    public static void translate(final View view, int from, int to) {
        ValueAnimator translateAnimator;
        // Animates layout height in pixels from from to to over 400 ms; each frame's float is
        // truncated to an int, so 150.9 becomes 150.
        translateAnimator = ValueAnimator.ofFloat(from, to);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = ((Float) valueAnimator.getAnimatedValue()).intValue();
                view.getLayoutParams().height = value.intValue();
                view.requestLayout();
            }
        });
        translateAnimator.setDuration(400);
        translateAnimator.start();
    }

    /* animate width of view */
    public static void translateX(final View view, int from, int to) {
        ValueAnimator translateAnimator;
        // Width counterpart of translate, with the same 400 ms duration and truncation.
        translateAnimator = ValueAnimator.ofFloat(from, to);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = ((Float) valueAnimator.getAnimatedValue()).intValue();
                view.getLayoutParams().width = value.intValue();
                view.requestLayout();
            }
        });
        translateAnimator.setDuration(400);
        translateAnimator.start();
    }

    /**
     * Each round resets the view to scale 0 and full opacity, grows it to full size while it fades
     * to 0.4, and onAnimationEnd calls this method again with the same arguments, so the pulse
     * repeats with the start delay before every round.
     */
    public static void startAnimation(final View view, final int duration, final int startDelay) {
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setAlpha(1f);

        final ViewPropertyAnimator animator = view.animate();
        animator.cancel();
        animator.setInterpolator(EASE_IN)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(0.4f)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        if (!cancelled) {
                            startAnimation(view, duration, startDelay);
                        }
                    }
                })
                .withLayer();
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.start();
    }

    public static void expand(final View view) {
        view.startAnimation(expandAction(view));
    }

    private static Animation expandAction(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int actualHeight = CommonUtils.getMeasureOfView(view);
        // Height is set to 0 before the view is shown so the expansion starts fully collapsed.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height switches to WRAP_CONTENT so the view can still grow
                // or shrink with later content; before that it is the measured height scaled by
                // progress.
                int currentHeight = (1.0f == interpolatedTime)
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (actualHeight * interpolatedTime);
                view.getLayoutParams().height = currentHeight;
                view.requestLayout();
            }
        };
        // Duration is the height in dp taken as milliseconds: 300 px at density 2 gives 150 ms, so
        // taller views open more slowly.
        animation.setDuration((long) (actualHeight / view.getContext().getResources()
                .getDisplayMetrics().density));
        view.startAnimation(animation);

        return animation;
    }

    /**
     * Collapses view from specified height to zero.
     *
     * @param view View that will collapsed.
     */
    public static void collapse(final View view) {
        // Uses the height from the last measure pass, so the view should have been laid out before
        // this is called.
        final int actualHeight = view.getMeasuredHeight();

        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the view is hidden instead of set to height 0; the height
                // stays at the last in-between value.
                if (1.0f == interpolatedTime)
                    view.setVisibility(View.GONE);
                else {
                    // Height shrinks linearly with progress: 200 px at time 0.25 gives 200 - 50 =
                    // 150.
                    view.getLayoutParams().height = actualHeight - (int) (actualHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };

        // Same dp-as-milliseconds rule as expandAction.
        animation.setDuration((long) (actualHeight / view.getContext().getResources()
                .getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Base class with empty methods so callers override only the events they need; the fade
     * helpers accept null in its place.
     */
    public static class AnimationCallback {

        /**
         * Override this to get notified of animation end.
         */
        public void onAnimationEnd() {
        }

        /**
         * Override this to get notified of animation cancel.
         */
        public void onAnimationCancel() {
        }
    }

}
