/*
 * The draggable bubble that hosts the floating call content (BubbleCallingContent) while the call
 * screen is in the background.
 */
package com.torradex.views.services.bubble;

import android.content.Context;

public class MeaningLayout extends BubbleLayout {

    public MeaningLayout(Context context) {
        super(context);
    }
}
