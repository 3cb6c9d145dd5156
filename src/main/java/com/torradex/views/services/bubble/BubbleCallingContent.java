/*
 * A floating call panel that inflates the bubble layout into itself, sizes a large remote-video
 * box and a small local-video box from the screen width, and shows a call timer. Callers hand it
 * renderer views through setStream, swap them by calling it again, clear them with removeStream,
 * and push timer text with setTime. Tapping the video area reopens the outgoing call screen.
 */
package com.torradex.views.services.bubble;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.stringee.OutgoingCallActivity;

import org.webrtc.SurfaceViewRenderer;

public class BubbleCallingContent extends RelativeLayout {
    private FrameLayout lyVideo;
    private FrameLayout layoutRemote;
    private FrameLayout layoutLocal;
    private TextView txtTiming;

    private UILApplication mApp;

    public BubbleCallingContent(Context context) {
        super(context);
        // The application context must be a UILApplication, because the screen width used for
        // sizing comes from it; any other type fails this cast.
        mApp = (UILApplication) context.getApplicationContext();
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_bubble, this, true);
        initComponent(view);
    }

    private void initComponent(View view) {
        lyVideo = view.findViewById(R.id.ly_video);
        layoutRemote = view.findViewById(R.id.v_remote);
        layoutLocal = view.findViewById(R.id.v_local);
        txtTiming = view.findViewById(R.id.txt_timing);
        {
            // The remote box is half the screen width tall and two thirds of that wide, using
            // integer division: on a 1080-pixel screen width is 540 and the box is 360 wide by 540
            // tall.
            int width = mApp.getWidthScreen() / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 2 / 3, width);
            layoutRemote.setLayoutParams(params);
        }
        {
            // The local box uses a fifth of the width, 144 wide by 216 tall on a 1080-pixel
            // screen, pinned right and raised so it draws over the remote video.
            int width = mApp.getWidthScreen() / 5;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 2 / 3, width);
            params.gravity = Gravity.RIGHT;
            layoutLocal.setLayoutParams(params);
            layoutLocal.setElevation(5f);
        }
        lyVideo.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), OutgoingCallActivity.class);
            // The reorder flag brings an already running call screen forward instead of stacking a
            // second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
        });
    }


    public void setStream(SurfaceViewRenderer local, SurfaceViewRenderer remote) {
        // Clearing first keeps one renderer per box; each renderer must not already sit in another
        // parent, since addView rejects a child that has one.
        removeStream();
        layoutLocal.addView(local);
        layoutRemote.addView(remote);
    }

    public void removeStream() {
        layoutLocal.removeAllViews();
        layoutRemote.removeAllViews();
    }

    public void setTime(String time) {
        txtTiming.setText(time);
    }
}
