/*
 * Connects a screen to BubblesService: startService binds to it, and once bound it prepares the
 * service's overlay and calls the OnInitializedCallback, after which addBubble places views on
 * screen; stopService unbinds, which removes them. Built through BubbleManagerInstance.
 */
package com.torradex.views.services.bubble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BubblesManager {
    private final Context context;
    private OnInitializedCallback callback;
    private BubblesService bubblesService;
    private boolean bound;
    private boolean bindRequested;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bubblesService = ((BubblesService.CustomBinder) service).getService();
            bound = true;
            bubblesService.addOverlay(1);
            if (callback != null) {
                callback.OnInitialized();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            bubblesService = null;
        }
    };

    private BubblesManager(Context context) {
        this.context = context;
    }

    public void startService() {
        bindRequested = context.bindService(new Intent(context, BubblesService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void stopService() {
        if (bindRequested) {
            context.unbindService(connection);
            bindRequested = false;
            bound = false;
            bubblesService = null;
        }
    }

    /** Places the bubble at x, y; does nothing until the service is bound. */
    public void addBubble(BubbleLayout bubble, int x, int y, boolean focus) {
        if (bound) {
            bubblesService.addBubble(bubble, x, y, focus);
        }
    }

    public static class BubbleManagerInstance {
        private final BubblesManager mBubbleManager;

        public BubbleManagerInstance(Context context) {
            mBubbleManager = new BubblesManager(context);
        }

        public BubbleManagerInstance addCallBack(OnInitializedCallback callback) {
            mBubbleManager.callback = callback;
            return this;
        }

        public BubblesManager getmBubbleManager() {
            return mBubbleManager;
        }
    }
}
