/*
 * CoordinatorLayout behavior that moves and resizes its view along with the app bar. When the app
 * bar is fully open the view keeps the place and size it had on the first app bar change; as the
 * bar collapses it slides and shrinks in step toward the place and size of the target view given
 * by id, and sits exactly over it once the bar is collapsed.
 */
package com.torradex.views.widgets.toolbar;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class CollapsingImageBehavior extends CoordinatorLayout.Behavior<View> {

    private static final int X = 0;
    private static final int Y = 1;
    private static final int WIDTH = 2;
    private static final int HEIGHT = 3;

    private int mTargetId;
    /**
     * Start and end bounds as {x, y, width, height}, both relative to the CoordinatorLayout. They
     * are filled on the first dependent change and kept afterwards.
     */
    private int[] mView;
    private int[] mTarget;

    public CollapsingImageBehavior(Context context, int targetId) {
        super();
        mTargetId = targetId;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        setup(parent, child);

        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        int range = appBarLayout.getTotalScrollRange();
        // 0 when the app bar is open, 1 when it is collapsed. For example, a bar 300 px of range
        // scrolled up 150 px puts the view half way between its start and the target.
        float factor = -appBarLayout.getY() / range;

        int left = mView[X] + (int) (factor * (mTarget[X] - mView[X]));
        int top = mView[Y] + (int) (factor * (mTarget[Y] - mView[Y]));
        int width = mView[WIDTH] + (int) (factor * (mTarget[WIDTH] - mView[WIDTH]));
        int height = mView[HEIGHT] + (int) (factor * (mTarget[HEIGHT] - mView[HEIGHT]));

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        lp.width = width;
        lp.height = height;
        child.setLayoutParams(lp);
        child.setX(left);
        child.setY(top);

        return true;
    }

    private void setup(CoordinatorLayout parent, View child) {
        if (mView != null) return;

        mView = new int[4];
        mTarget = new int[4];

        mView[X] = (int) child.getX();
        mView[Y] = (int) child.getY();
        mView[WIDTH] = child.getWidth();
        mView[HEIGHT] = child.getHeight();

        View target = parent.findViewById(mTargetId);
        mTarget[WIDTH] = target.getWidth();
        mTarget[HEIGHT] = target.getHeight();

        // The target may sit inside the app bar or the toolbar, so its position is summed up
        // through its parents until the CoordinatorLayout is reached.
        View view = target;
        while (view != parent) {
            mTarget[X] += (int) view.getX();
            mTarget[Y] += (int) view.getY();
            view = (View) view.getParent();
        }
    }
}
