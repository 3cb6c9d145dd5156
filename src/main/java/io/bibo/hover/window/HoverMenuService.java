/*
 * Base Service that runs a hover menu in an overlay window. The first start command creates a
 * HoverView on the context from getContextForHoverMenu, adds it to the WindowManager as an
 * application overlay and hands it to onHoverMenuLaunched, where the subclass sets its menu.
 * Further start commands leave the running menu alone. Destroying the service closes the menu and
 * takes the window away. Without permission to draw over other apps the service stops itself.
 */
package io.bibo.hover.window;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;

import io.bibo.hover.HoverView;

public abstract class HoverMenuService extends Service {

    private WindowManager mWindowManager;
    private HoverView mHoverView;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mHoverView == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                stopSelf();
                return START_NOT_STICKY;
            }
            mHoverView = new HoverView(getContextForHoverMenu(), mWindowManager);
            mHoverView.addToWindow();
            onHoverMenuLaunched(intent, mHoverView);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mHoverView != null) {
            mHoverView.close();
            mHoverView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The context the HoverView and the menu's views are made with; subclasses return a themed
     * context when their views read theme attributes.
     */
    protected Context getContextForHoverMenu() {
        return this;
    }

    /**
     * Called once, when the HoverView has just been put on screen; the subclass sets its menu here
     * and chooses whether it starts collapsed.
     */
    protected abstract void onHoverMenuLaunched(Intent intent, HoverView hoverView);
}
