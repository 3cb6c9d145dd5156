/*
 * The data behind a hover menu: an ordered list of sections, each with an id, the tab view shown
 * for it (the floating bubble while collapsed, an entry in the tab strip while expanded) and the
 * Content shown when it is selected. Subclasses supply the sections; notifyMenuChanged tells the
 * HoverView showing the menu to read them again.
 */
package io.bibo.hover;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HoverMenu {

    private final List<MenuChangeListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * A name for the menu, unique among the menus of the app.
     */
    public abstract String getId();

    public abstract int getSectionCount();

    /**
     * The section at index, counted in display order from 0.
     */
    public abstract Section getSection(int index);

    /**
     * The section with this id, or null when there is none.
     */
    public abstract Section getSection(SectionId sectionId);

    /**
     * All sections in display order.
     */
    public abstract List<Section> getSections();

    /**
     * Tells every HoverView showing this menu that sections or their looks changed, so it rebuilds
     * its tabs and content from the current sections.
     */
    public void notifyMenuChanged() {
        for (MenuChangeListener listener : mListeners) {
            listener.onMenuChanged();
        }
    }

    void addMenuChangeListener(MenuChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void removeMenuChangeListener(MenuChangeListener listener) {
        mListeners.remove(listener);
    }

    interface MenuChangeListener {
        void onMenuChanged();
    }

    /**
     * Identifies a section; two ids are equal when their strings are equal.
     */
    public static class SectionId {

        private final String mId;

        public SectionId(String id) {
            if (id == null) {
                throw new IllegalArgumentException("A section id cannot be null.");
            }
            mId = id;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SectionId)) {
                return false;
            }
            return mId.equals(((SectionId) other).mId);
        }

        @Override
        public int hashCode() {
            return mId.hashCode();
        }

        @Override
        public String toString() {
            return mId;
        }
    }

    /**
     * One entry of the menu: its id, its tab view and its content.
     */
    public static class Section {

        private final SectionId mId;
        private final View mTabView;
        private final Content mContent;

        public Section(SectionId id, View tabView, Content content) {
            mId = id;
            mTabView = tabView;
            mContent = content;
        }

        public SectionId getId() {
            return mId;
        }

        public View getTabView() {
            return mTabView;
        }

        public Content getContent() {
            return mContent;
        }
    }
}
