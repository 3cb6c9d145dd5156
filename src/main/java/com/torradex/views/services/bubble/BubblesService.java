/*
 * A bound service that places floating views over other apps and removes them again. Clients bind,
 * take the service from CustomBinder, call addOverlay with a nonzero count to set up the shared
 * coordinator, then call addBubble and removeBubble; unbinding removes every view still listed.
 * Window changes are posted to the main thread.
 */
package com.torradex.views.services.bubble;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class BubblesService extends Service {
  private static final String TAG = BubblesService.class.getSimpleName();

  private WindowManager windowManager;

  private CustomBinder mBinder;

  /**
   * Stays null until addOverlay receives a nonzero count, so bubbles added before that get a null
   * coordinator.
   */
  private BubblesLayoutCoordinator layoutCoordinator;
  /**
   * Views in the order added; entries leave only through removeInnerBubble or the clear in
   * onUnbind.
   */
  private List<BubbleLayout> listBubbleLayout = new ArrayList<>();

  public BubblesService() {
    mBinder = new CustomBinder(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    for (BubbleLayout b : listBubbleLayout) {
      removeInnerBubble(b);
    }
    // The list is emptied on the main thread after each removal posted above has run.
    new Handler(Looper.getMainLooper()).post(() -> listBubbleLayout.clear());
    return super.onUnbind(intent);
  }

  /** Method to get the WindowManager. */
  private WindowManager getWindowManager() {
    if (windowManager == null) {
      windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }
    return windowManager;
  }

  /** This Method adds the Bubble View into the WindowManager. */
  public void addBubble(
      BubbleLayout bubbleLayout, int x, int y, boolean focus) {
    final WindowManager.LayoutParams params = addBubbleParam(x, y, focus);
    bubbleLayout.setWindowManager(getWindowManager());
    bubbleLayout.setViewParams(params);
    bubbleLayout.setLayoutCoordinator(layoutCoordinator);
    // The view is listed before the posted addView runs, so it stays listed even if that add
    // fails.
    listBubbleLayout.add(bubbleLayout);
    innerAddBubble(bubbleLayout);
  }



  private WindowManager.LayoutParams addBubbleParam(int x, int y, boolean focus) {
      // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
      // older versions use TYPE_PHONE.
      final int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

      WindowManager.LayoutParams params;

      // Focus leaves out FLAG_NOT_FOCUSABLE so the window can take key input, while
      // FLAG_NOT_TOUCH_MODAL still passes touches outside it to windows behind.
      if (focus) {
          params =  new WindowManager.LayoutParams(
                  WindowManager.LayoutParams.WRAP_CONTENT,
                  WindowManager.LayoutParams.WRAP_CONTENT,
                  type,
                  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                  WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                  PixelFormat.TRANSLUCENT);
      } else {
          // Without focus the window never takes input focus, and FLAG_LAYOUT_NO_LIMITS lets it be
          // placed partly off screen.
          params =  new WindowManager.LayoutParams(
                  WindowManager.LayoutParams.WRAP_CONTENT,
                  WindowManager.LayoutParams.WRAP_CONTENT, type,
                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                          WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                  PixelFormat.TRANSLUCENT);
      }

      // Top-start gravity makes x and y offsets from the top-left corner in left-to-right layouts,
      // so x=0, y=100 puts the bubble 100 pixels below the top edge.
      params.gravity = Gravity.TOP | Gravity.START;
      params.x = x;
      params.y = y;

      return params;
  }

    private WindowManager.LayoutParams addBubbleParamFocus(int x, int y) {
        final int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params =  new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;

        return params;
    }

  private void innerAddBubble(final BubbleBaseLayout bubbleLayout) {
    // Posting runs addView on the UI thread whichever thread called addBubble; any failure is
    // printed, not rethrown.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        try {
          getWindowManager().addView(bubbleLayout, bubbleLayout.getViewParams());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  /** This Method removes the Bubble View from the WindowManager. */
  public void removeBubble(final BubbleLayout bubbleLayout) {
    removeInnerBubble(bubbleLayout);
  }

  private void removeInnerBubble( final BubbleLayout bl) {
    new Handler(Looper.getMainLooper()).post(()-> {
      try {
        // Errors such as the view not being attached are ignored so the list cleanup below still
        // runs.
        getWindowManager().removeView(bl);
      } catch (Exception e) {
      }
      for (BubbleLayout b : listBubbleLayout) {
        // Matched by identity; breaking right after the remove stops iteration over the list it
        // just changed.
        if (b == bl){
          b.removeBubble();
          listBubbleLayout.remove(b);
          break;
        }
      }
    });

  }



  @Override
  public void onCreate() {
    super.onCreate();
  }

  public class CustomBinder extends Binder {
    final BubblesService bubblesService;

    public CustomBinder(final BubblesService bubblesService) {
      this.bubblesService = bubblesService;
    }

    public BubblesService getService() {
      return bubblesService;
    }
  }

  public void addOverlay(int overlayCount) {
    if (overlayCount != 0) {
      setBubbleCoordinator();
    }
  }

  private void setBubbleCoordinator() {
    // Writes this service and its manager into the shared coordinator and keeps a reference that
    // later bubbles receive.
    layoutCoordinator =
        new BubblesLayoutCoordinator.Coordinator(this)
            .setWindowManager(getWindowManager())
            .getLayoutCoordinator();
  }


}
