/*
 * Stand-in for WebRTC's org.webrtc.SurfaceViewRenderer, the view a video stream is drawn into.
 * Here it is a plain View: it can be placed, moved between parents and animated, and draws
 * nothing itself.
 */
package org.webrtc;

import android.content.Context;
import android.view.View;

public class SurfaceViewRenderer extends View {

    public SurfaceViewRenderer(Context context) {
        super(context);
    }
}
