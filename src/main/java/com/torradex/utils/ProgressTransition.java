/*
 * Transition that animates a ProgressBar's progress. It records the progress before and after a
 * change made under TransitionManager.beginDelayedTransition, and runs the bar from the old value
 * to the new one over the transition's duration (300 ms by default). Other views are ignored.
 */
package com.torradex.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class ProgressTransition extends Transition {

    private static final String PROPNAME_PROGRESS = "ProgressTransition:progress";

    @Override
    public void captureStartValues(@NonNull TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(@NonNull TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionValues transitionValues) {
        if (transitionValues.view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) transitionValues.view;
            transitionValues.values.put(PROPNAME_PROGRESS, progressBar.getProgress());
        }
    }

    @Nullable
    @Override
    public Animator createAnimator(@NonNull ViewGroup sceneRoot, @Nullable TransitionValues startValues,
                                   @Nullable TransitionValues endValues) {
        // Both values exist only for a ProgressBar present before and after the change.
        if (startValues == null || endValues == null
                || !startValues.values.containsKey(PROPNAME_PROGRESS)
                || !endValues.values.containsKey(PROPNAME_PROGRESS)) {
            return null;
        }
        ProgressBar progressBar = (ProgressBar) endValues.view;
        int start = (Integer) startValues.values.get(PROPNAME_PROGRESS);
        int end = (Integer) endValues.values.get(PROPNAME_PROGRESS);
        // The bar already shows the end value; it is put back to the start so the animation
        // begins there.
        progressBar.setProgress(start);
        return ObjectAnimator.ofInt(progressBar, "progress", start, end);
    }
}
