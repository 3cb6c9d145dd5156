/*
 * Builds a hover menu with one section per entry of a tab-id-to-content map, in the map's key
 * iteration order. For each tab id the constructor picks a symbol drawable and makes an elevated
 * tab view from the current theme. The base menu reads sections by index, by id or as a list copy.
 * Replacing the theme through setTheme notifies listeners that the menu changed.
 */
package com.torradex.views.widgets.bublechat;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.torradex.R;
import com.torradex.views.widgets.bublechat.theming.HoverTheme;

import io.bibo.hover.Content;
import io.bibo.hover.HoverMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HoverMenu holding one section per tab id.
 */
public class BiboHoverMenu extends HoverMenu {

    /**
     * The only tab ids createTabView accepts; any other key in the content map makes the
     * constructor throw.
     */
    public static final String INTRO_ID = "intro";
    public static final String PLACEHOLDER_ID = "placeholder";
    public static final String SELECT_COLOR_ID = "select_color";
    public static final String APP_STATE_ID = "app_state";
    public static final String MENU_ID = "menu";

    private final Context mContext;
    private final String mMenuId;
    private HoverTheme mTheme;
    /**
     * Filled once in the constructor and never changed afterwards, so section indexes stay stable.
     */
    private final List<Section> mSections = new ArrayList<>();

    public BiboHoverMenu(final Context context, final String menuId,
                         final Map<String, Content> tabIdToContent,
                         final HoverTheme theme) throws IOException {
        mContext = context;
        mMenuId = menuId;
        // The theme must be assigned before the loop below, because createTabView reads it for
        // every tab.
        mTheme = theme;

        // Add the views and contents to the section.
        for (final String tabId : tabIdToContent.keySet()) {
            // Sections follow keySet iteration order; with a LinkedHashMap that is insertion
            // order, so the factory's single intro entry becomes section 0.
            mSections.add(new Section(new SectionId(tabId), createTabView(tabId), tabIdToContent.get(tabId)));
        }
    }

    /**
     * Only the stored theme changes; the tab views built in the constructor are not recreated
     * here.
     */
    public void setTheme(final HoverTheme theme) {
        mTheme = theme;
        notifyMenuChanged();
    }

    /**
     * Intro, select_color, app_state and placeholder all use the transparent colour resource as
     * their symbol, and only the menu tab uses ic_menu. An unknown id throws a RuntimeException
     * that escapes the constructor.
     */
    private View createTabView(final String tabId) {
        if (INTRO_ID.equals(tabId)) {
            return createTabView(R.color.black_tran_0, mTheme.getAccentColor(), null);
        } else if (SELECT_COLOR_ID.equals(tabId)) {
            return createTabView(R.color.black_tran_0, mTheme.getAccentColor(), mTheme.getBaseColor());
        } else if (APP_STATE_ID.equals(tabId)) {
            return createTabView(R.color.black_tran_0, mTheme.getAccentColor(), mTheme.getBaseColor());
        } else if (MENU_ID.equals(tabId)) {
            return createTabView(R.drawable.ic_menu, mTheme.getAccentColor(), mTheme.getBaseColor());
        } else if (PLACEHOLDER_ID.equals(tabId)) {
            return createTabView(R.color.black_tran_0, mTheme.getAccentColor(), mTheme.getBaseColor());
        } throw new RuntimeException("Unknown tab selected: " + tabId);
    }

    /**
     * Converts 8dp to pixels with the display density and truncates to int. For example, density
     * 2.0 gives 16px. The tab view gets the widget drawable plus the symbol drawable.
     */
    private View createTabView(final int symbolIcon, final int accentColor, final Integer baseColor) {
        final Resources resources = mContext.getResources();
        final float defaultElevationInDips = 8.0F;
        final int defaultElevation =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        defaultElevationInDips, resources.getDisplayMetrics());

        final View tabView = new BiboTabView(mContext, resources.getDrawable(R.drawable.ic_widget), resources.getDrawable(symbolIcon));
        // View.setElevation exists only from API 21, so older devices get a flat tab.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabView.setElevation(defaultElevation);
        }

        return tabView;
    }

    /* Menu overrides */

    @Override
    public String getId() {
        return mMenuId;
    }

    @Override
    public int getSectionCount() {
        return mSections.size();
    }

    @Override
    public Section getSection(final int index) {
        return mSections.get(index);
    }

    @Override
    public Section getSection(final SectionId sectionId) {
        // Linear search using SectionId.equals; returns null rather than throwing when no section
        // has that id.
        for (final Section s : mSections) {
            if (s.getId().equals(sectionId)) {
                return s;
            }
        } return null;
    }

    @Override
    public List<Section> getSections() {
        // Returns a copy so callers cannot add or remove sections in the menu's own list.
        return new ArrayList<>(mSections);
    }
}
