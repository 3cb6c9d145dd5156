/*
 * What a hover menu section shows while the menu is expanded: the view to display, whether it takes
 * the whole area under the tab strip, and calls telling it when it is shown and hidden.
 */
package io.bibo.hover;

import android.view.View;

public interface Content {

    /**
     * The view placed under the tab strip while this content's section is selected and the menu is
     * expanded. The same instance is returned on every call.
     */
    View getView();

    /**
     * True to stretch the view over the whole area under the tab strip; false to let it keep its
     * own height at the top of that area.
     */
    boolean isFullscreen();

    /**
     * Called each time the view becomes visible to the user.
     */
    void onShown();

    /**
     * Called each time the view stops being visible: on collapse, on a switch to another section or
     * when the menu closes.
     */
    void onHidden();
}
