/*
 * A process-wide shared coordinator that the builder-style Coordinator class fills with the owning
 * service and its WindowManager. Every Coordinator writes into the same instance, so a later
 * construction replaces the service and manager that earlier holders see.
 */
package com.torradex.views.services.bubble;

import android.view.WindowManager;

public class BubblesLayoutCoordinator {
  private WindowManager mWindowManager;
  private BubblesService service;

  private static BubblesLayoutCoordinator mThis = null;



  private static BubblesLayoutCoordinator getInstance() {
    // Created on first use and then reused for the life of the process.
    if (mThis == null) {
      mThis = new BubblesLayoutCoordinator();
    }
    return mThis;
  }

  private BubblesLayoutCoordinator() {}

  /**
   * Coordinate the layout for the bubble
   */
  public static class Coordinator {
    private BubblesLayoutCoordinator layoutCoordinator = BubblesLayoutCoordinator.getInstance();



    public Coordinator(final BubblesService service) {
      layoutCoordinator.service = service;
    }

    public Coordinator setWindowManager(final WindowManager windowManager) {
      layoutCoordinator.mWindowManager = windowManager;
      return this;
    }

    public BubblesLayoutCoordinator getLayoutCoordinator() {
      return layoutCoordinator;
    }
  }
}
