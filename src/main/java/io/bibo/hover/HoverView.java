/*
 * The floating menu itself, living in its own overlay window (see window.HoverMenuService). While
 * collapsed the window is only as big as the selected section's tab view: a bubble that can be
 * dragged around, docks to the nearer side edge when let go, and expands the menu when tapped.
 * While expanded the window covers the screen: a row with every section's tab view on top (tapping
 * the selected tab collapses the menu, tapping another one selects it) and the selected section's
 * content under it; the window then takes focus so the content can get typing, and Back goes to the
 * listener set with setOnBackPress (or collapses when none is set). Listeners hear every change
 * between collapsed, expanded and closed.
 */
package io.bibo.hover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HoverView extends FrameLayout {

    /**
     * Hears the menu move between its states; each change is announced before (…ing) and after
     * (…ed) it happens.
     */
    public interface Listener {
        void onExpanding();

        void onExpanded();

        void onCollapsing();

        void onCollapsed();

        void onClosing();

        void onClosed();
    }

    /**
     * Gets the Back key while the menu is expanded.
     */
    public interface OnBackPressListener {
        void onBackPress();
    }

    private enum State {
        CLOSED, COLLAPSED, EXPANDED
    }

    private static final int TAB_SIZE_DP = 56;
    private static final int TAB_MARGIN_DP = 8;
    private static final int EXPANDED_BACKGROUND = Color.argb(0x99, 0, 0, 0);

    /**
     * Only one hover menu runs at a time, so the Back listener and the view that minimumWidget
     * collapses are kept here for the whole process.
     */
    private static OnBackPressListener sOnBackPressListener;
    private static HoverView sShownView;

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mWindowParams;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final int mTabSize;
    private final int mTabMargin;
    private final int mTouchSlop;

    /**
     * Holds the selected tab view while collapsed.
     */
    private final FrameLayout mCollapsedLayout;
    /**
     * Holds the tab strip and the content area while expanded.
     */
    private final LinearLayout mExpandedLayout;
    private final LinearLayout mTabStrip;
    private final FrameLayout mContentArea;

    private HoverMenu mMenu;
    private HoverMenu.SectionId mSelectedSectionId;
    private Content mShownContent;
    private State mState = State.CLOSED;
    private boolean mInWindow = false;
    /**
     * Where the bubble sits while collapsed, kept across expand and collapse.
     */
    private int mBubbleX;
    private int mBubbleY;

    private final HoverMenu.MenuChangeListener mMenuChangeListener = new HoverMenu.MenuChangeListener() {
        @Override
        public void onMenuChanged() {
            refreshSections();
        }
    };

    /**
     * Drags the collapsed bubble; a touch that never moves farther than the touch slop is a tap and
     * expands the menu.
     */
    private final OnTouchListener mBubbleTouchListener = new OnTouchListener() {
        private float mDownRawX;
        private float mDownRawY;
        private int mStartX;
        private int mStartY;
        private boolean mDragging;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    mStartX = mWindowParams.x;
                    mStartY = mWindowParams.y;
                    mDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownRawX;
                    float dy = event.getRawY() - mDownRawY;
                    if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        mWindowParams.x = mStartX + (int) dx;
                        mWindowParams.y = mStartY + (int) dy;
                        updateWindow();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mDragging) {
                        dockBubble();
                    } else {
                        expand();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        dockBubble();
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Made by HoverMenuService, which then puts it on screen with addToWindow.
     */
    public HoverView(Context context, WindowManager windowManager) {
        super(context);
        mWindowManager = windowManager;
        mTabSize = dp(TAB_SIZE_DP);
        mTabMargin = dp(TAB_MARGIN_DP);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mCollapsedLayout = new FrameLayout(context);
        addView(mCollapsedLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mExpandedLayout = new LinearLayout(context);
        mExpandedLayout.setOrientation(LinearLayout.VERTICAL);
        mExpandedLayout.setBackgroundColor(EXPANDED_BACKGROUND);
        mExpandedLayout.setVisibility(GONE);
        addView(mExpandedLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        mTabStrip.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // A tap on the strip beside the tabs collapses the menu, like a tap outside a dialog.
        mTabStrip.setOnClickListener(v -> collapse());
        mExpandedLayout.addView(mTabStrip, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mContentArea = new FrameLayout(context);
        // Clickable so touches on empty parts of the content stop here instead of reaching the
        // expanded background.
        mContentArea.setClickable(true);
        mExpandedLayout.addView(mContentArea, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mWindowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowParams.gravity = Gravity.TOP | Gravity.START;
        mWindowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        // The bubble starts on the right edge, a third of the way down the screen.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mBubbleX = metrics.widthPixels - mTabSize - mTabMargin;
        mBubbleY = metrics.heightPixels / 3;
        mWindowParams.x = mBubbleX;
        mWindowParams.y = mBubbleY;
    }

    /**
     * Sets the Back listener used by whichever hover menu is running.
     */
    public static void setOnBackPress(OnBackPressListener listener) {
        sOnBackPressListener = listener;
    }

    /**
     * Shrinks the running hover menu back to its bubble; does nothing when none is shown.
     */
    public static void minimumWidget() {
        if (sShownView != null) {
            sShownView.collapse();
        }
    }

    public void addOnExpandAndCollapseListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Shows this menu, selecting its first section. The view keeps following the menu's
     * notifyMenuChanged calls until another menu is set.
     */
    public void setMenu(HoverMenu menu) {
        if (mMenu != null) {
            mMenu.removeMenuChangeListener(mMenuChangeListener);
        }
        mMenu = menu;
        mSelectedSectionId = null;
        if (mMenu != null) {
            mMenu.addMenuChangeListener(mMenuChangeListener);
            if (mMenu.getSectionCount() > 0) {
                mSelectedSectionId = mMenu.getSection(0).getId();
            }
        }
        refreshSections();
    }

    /**
     * Shows the menu as its bubble. From the expanded state the content is hidden and the bubble
     * goes back to where it was; when already collapsed, or once the window is gone, nothing
     * happens.
     */
    public void collapse() {
        if (mState == State.COLLAPSED || !mInWindow) {
            return;
        }
        for (Listener listener : mListeners) {
            listener.onCollapsing();
        }
        hideContent();
        mState = State.COLLAPSED;
        mExpandedLayout.setVisibility(GONE);
        mTabStrip.removeAllViews();
        mCollapsedLayout.setVisibility(VISIBLE);
        showBubbleTab();

        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.x = mBubbleX;
        mWindowParams.y = mBubbleY;
        mWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        updateWindow();

        for (Listener listener : mListeners) {
            listener.onCollapsed();
        }
    }

    /**
     * Opens the menu over the whole screen with the selected section's content.
     */
    private void expand() {
        if (mState == State.EXPANDED || getSelectedSection() == null) {
            return;
        }
        for (Listener listener : mListeners) {
            listener.onExpanding();
        }
        mState = State.EXPANDED;
        mCollapsedLayout.removeAllViews();
        mCollapsedLayout.setVisibility(GONE);
        mExpandedLayout.setVisibility(VISIBLE);

        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
        // Focusable while expanded, so the content can take typing and Back reaches this view.
        mWindowParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        updateWindow();

        buildTabStrip();
        showSelectedContent();
        requestFocus();

        for (Listener listener : mListeners) {
            listener.onExpanded();
        }
    }

    /**
     * Back goes to the registered listener while expanded, or collapses the menu when no listener
     * is set. It is consumed on both key down and key up so nothing behind the menu gets it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mState == State.EXPANDED) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                if (sOnBackPressListener != null) {
                    sOnBackPressListener.onBackPress();
                } else {
                    collapse();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Puts this view in its overlay window, still empty until a menu is set and collapse is called.
     */
    public void addToWindow() {
        if (mInWindow) {
            return;
        }
        mWindowManager.addView(this, mWindowParams);
        mInWindow = true;
        sShownView = this;
    }

    /**
     * Hides the content and takes the window away for good.
     */
    public void close() {
        if (mState == State.CLOSED && !mInWindow) {
            return;
        }
        for (Listener listener : mListeners) {
            listener.onClosing();
        }
        hideContent();
        mState = State.CLOSED;
        if (mMenu != null) {
            mMenu.removeMenuChangeListener(mMenuChangeListener);
        }
        if (mInWindow) {
            mWindowManager.removeView(this);
            mInWindow = false;
        }
        if (sShownView == this) {
            sShownView = null;
            sOnBackPressListener = null;
        }
        for (Listener listener : mListeners) {
            listener.onClosed();
        }
    }

    /**
     * Re-reads the menu after a change: keeps the selected section when it still exists, otherwise
     * falls back to the first one, and redraws the current state.
     */
    private void refreshSections() {
        if (mMenu == null || mMenu.getSectionCount() == 0) {
            mSelectedSectionId = null;
        } else if (mSelectedSectionId == null || mMenu.getSection(mSelectedSectionId) == null) {
            mSelectedSectionId = mMenu.getSection(0).getId();
        }
        if (mState == State.EXPANDED) {
            if (getSelectedSection() == null) {
                collapse();
                return;
            }
            buildTabStrip();
            showSelectedContent();
        } else if (mState == State.COLLAPSED) {
            showBubbleTab();
        }
    }

    private HoverMenu.Section getSelectedSection() {
        if (mMenu == null || mSelectedSectionId == null) {
            return null;
        }
        return mMenu.getSection(mSelectedSectionId);
    }

    private void showBubbleTab() {
        mCollapsedLayout.removeAllViews();
        HoverMenu.Section section = getSelectedSection();
        if (section == null) {
            return;
        }
        View tab = section.getTabView();
        detach(tab);
        tab.setOnClickListener(null);
        tab.setOnTouchListener(mBubbleTouchListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mTabSize, mTabSize);
        // The margin leaves room for the tab's elevation shadow inside the small window.
        params.setMargins(mTabMargin, mTabMargin, mTabMargin, mTabMargin);
        mCollapsedLayout.addView(tab, params);
    }

    private void buildTabStrip() {
        mTabStrip.removeAllViews();
        if (mMenu == null) {
            return;
        }
        for (final HoverMenu.Section section : mMenu.getSections()) {
            View tab = section.getTabView();
            detach(tab);
            tab.setOnTouchListener(null);
            tab.setOnClickListener(v -> onTabClick(section));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTabSize, mTabSize);
            params.setMargins(mTabMargin, mTabMargin, mTabMargin, mTabMargin);
            mTabStrip.addView(tab, params);
        }
    }

    private void onTabClick(HoverMenu.Section section) {
        if (section.getId().equals(mSelectedSectionId)) {
            collapse();
        } else {
            mSelectedSectionId = section.getId();
            showSelectedContent();
        }
    }

    private void showSelectedContent() {
        HoverMenu.Section section = getSelectedSection();
        Content content = section == null ? null : section.getContent();
        if (content == mShownContent) {
            return;
        }
        hideContent();
        if (content == null) {
            return;
        }
        View view = content.getView();
        detach(view);
        int height = content.isFullscreen() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        mContentArea.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        mShownContent = content;
        content.onShown();
    }

    private void hideContent() {
        if (mShownContent != null) {
            Content content = mShownContent;
            mShownContent = null;
            mContentArea.removeView(content.getView());
            content.onHidden();
        }
    }

    /**
     * Moves the bubble to the nearer side edge and keeps it inside the screen vertically.
     */
    private void dockBubble() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = getWidth();
        int height = getHeight();
        int centerX = mWindowParams.x + width / 2;
        mWindowParams.x = centerX < metrics.widthPixels / 2 ? 0 : metrics.widthPixels - width;
        mWindowParams.y = Math.max(0, Math.min(mWindowParams.y, metrics.heightPixels - height));
        mBubbleX = mWindowParams.x;
        mBubbleY = mWindowParams.y;
        updateWindow();
    }

    private void updateWindow() {
        if (mInWindow) {
            mWindowManager.updateViewLayout(this, mWindowParams);
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
