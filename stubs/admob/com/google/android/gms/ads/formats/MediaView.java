/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.MediaView (shows a
 * native ad's image or video). No ads are loaded by the stand-in, so it is a plain empty view.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
