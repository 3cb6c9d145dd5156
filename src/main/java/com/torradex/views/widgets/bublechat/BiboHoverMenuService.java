/*
 * Runs the floating hover menu as a service. Creating the service records the widget as shown in
 * preferences and reports true to the static listener, and destroying it records and reports
 * false. When the base service launches the menu, a menu is built through the factory on a themed
 * context, attached to the HoverView and collapsed. Theme objects passed to onEventMainThread are
 * forwarded to that built menu.
 */
package com.torradex.views.widgets.bublechat;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.torradex.R;
import com.torradex.utils.SharePreference;
import com.torradex.views.widgets.bublechat.theming.HoverTheme;

import io.bibo.hover.HoverMenu;
import io.bibo.hover.HoverView;
import io.bibo.hover.window.HoverMenuService;

import java.io.IOException;

public class BiboHoverMenuService extends HoverMenuService {

    private static final String TAG = "BiboHoverMenuService";
    private BiboHoverMenu mDemoHoverMenu;
    private SharePreference mPref;
    /**
     * Static so a screen can register it before the service exists; a later call replaces it for
     * every service instance.
     */
    private static OnGetStatusWidgetListener mListener;

    public static void setWidgetListener(OnGetStatusWidgetListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When the service is already running, startService only delivers another start command
        // and does not create a second instance.
        showFloatingMenu(getApplicationContext());
        mPref = new SharePreference(getApplicationContext());
        if (mPref != null) {
            mPref.saveShowWidget(true);
        }

        if (mListener != null) {
            mListener.OnStatusWidget(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPref != null) {
            mPref.saveShowWidget(false);
        }

        if (mListener != null) {
            mListener.OnStatusWidget(false);
        }
    }

    public static void showFloatingMenu(final Context context) {
        context.startService(new Intent(context, BiboHoverMenuService.class));
    }

    public static void hideFloatingMenu(final Context context) {
        context.stopService(new Intent(context, BiboHoverMenuService.class));
    }

    /* HoverMenuService abstract methods */

    @Override
    protected Context getContextForHoverMenu() {
        // Wraps the service in the app theme so views created for the menu can resolve theme
        // attributes.
        return new ContextThemeWrapper(this, R.style.AppTheme);
    }

    @Override
    protected void onHoverMenuLaunched(final Intent intent, final HoverView hoverView) {
        // The menu is set before collapse so the collapsed view already has its sections.
        hoverView.setMenu(createHoverMenu(hoverView));
        hoverView.collapse();
    }

    private HoverMenu createHoverMenu(HoverView hoverView) {
        try {
            mDemoHoverMenu = new BiboHoverMenuFactory(hoverView).createDemoMenuFromCode(getContextForHoverMenu());
            return mDemoHoverMenu;
        } catch (final IOException e) {
            // The override cannot declare IOException, so the exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void onEventMainThread(final HoverTheme theme) {
        // Requires createHoverMenu to have run; until then mDemoHoverMenu is null.
        mDemoHoverMenu.setTheme(theme);
    }

    public interface OnGetStatusWidgetListener{
        void OnStatusWidget(boolean status);
    }
}
