/*
 * A FrameLayout that carries the window state a floating overlay view needs: the WindowManager it
 * is added to, the WindowManager.LayoutParams giving its size, flags and position, and a shared
 * BubblesLayoutCoordinator. BubblesService fills all three through the setters before adding the
 * view, and reads the params back when it calls addView.
 */
package com.torradex.views.services.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BubbleBaseLayout extends FrameLayout {
  private BubblesLayoutCoordinator layoutCoordinator;
  private WindowManager mWindowManager;
  private WindowManager.LayoutParams mLayoutParams;

  public BubbleBaseLayout(final Context context) {
    super(context);
  }

  public BubbleBaseLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public BubbleBaseLayout(
      final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setLayoutCoordinator(final BubblesLayoutCoordinator layoutCoordinator) {
    this.layoutCoordinator = layoutCoordinator;
  }

  /**
   * Package-private, like getWindowManager, so only classes in this package can read these values
   * back.
   */
  BubblesLayoutCoordinator getLayoutCoordinator() {
    return layoutCoordinator;
  }

  public void setWindowManager(final WindowManager windowManager) {
    mWindowManager = windowManager;
  }

  WindowManager getWindowManager() {
    return mWindowManager;
  }

  public void setViewParams(final WindowManager.LayoutParams params) {
    mLayoutParams = params;
  }

  public WindowManager.LayoutParams getViewParams() {
    return mLayoutParams;
  }
}
