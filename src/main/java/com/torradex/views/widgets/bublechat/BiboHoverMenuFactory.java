/*
 * Builds the menu shown by the service: a single intro section whose content receives the
 * HoverView, under the menu id "kitchensink", using the theme currently held by HoverThemeManager.
 * HoverThemeManager.init must have run first, or getInstance throws.
 */
package com.torradex.views.widgets.bublechat;

import android.content.Context;

import com.torradex.views.widgets.bublechat.theming.HoverThemeManager;

import io.bibo.hover.Content;
import io.bibo.hover.HoverView;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Factory to create the hover menu.
 */
public class BiboHoverMenuFactory {

    private HoverView hoverView;

    public BiboHoverMenuFactory(final HoverView hoverView) {
        this.hoverView = hoverView;
    }

    public BiboHoverMenu createDemoMenuFromCode(final Context context) throws IOException {
        // A LinkedHashMap keeps insertion order, which becomes the section order.
        final Map<String, Content> tabIdToContent = new LinkedHashMap<>();

        tabIdToContent.put(BiboHoverMenu.INTRO_ID, new HoverIntroductionContent(context, hoverView));

        return new BiboHoverMenu(context, "kitchensink", tabIdToContent, HoverThemeManager.getInstance().getTheme());
    }
}
