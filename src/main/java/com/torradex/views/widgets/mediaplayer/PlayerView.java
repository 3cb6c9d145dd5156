/*
 * The video area of the lesson screens: a FrameLayout with a TextureView, added first so it sits
 * under everything else, that the player draws its video into, and the controller, a
 * PlayerControlView that the layout places inside this view with the id exo_controller (the app's
 * play button, seek bar, titles and so on are inside it; PlayerManager finds them there).
 * setPlayer hands the TextureView to the player and the player to the controller. As in
 * ExoPlayer's own PlayerView, the controller stays shown while the media is paused, ended or not
 * loaded, hides after the show timeout (setControllerShowTimeoutMs, 5000 ms by default) while it
 * plays, and a touch on the video shows or hides it.
 */
package com.torradex.views.widgets.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;

public class PlayerView extends FrameLayout {

    private static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    private final TextureView textureView;
    private PlayerControlView controller;
    private SimpleExoPlayer player;
    private int controllerShowTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;

    /**
     * Shows the controller for good when playback stops. When it starts playing while the
     * controller was shown for good, the controller gets the timeout; a controller the user hid
     * during playback stays hidden.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
            if (wasShowingIndefinitely || shouldShowIndefinitely()) {
                showController();
            }
        }
    };

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the first PlayerControlView among the children from the layout as the controller.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PlayerControlView) {
                controller = (PlayerControlView) child;
                break;
            }
        }
    }

    /**
     * Moves the video output from the previous player, if any, to this one.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.setVideoTextureView(null);
            this.player.removeListener(playerListener);
        }
        this.player = player;
        player.setVideoTextureView(textureView);
        player.addListener(playerListener);
        controller.setPlayer(player);
        showController();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * How long the controller stays after it shows while the media plays; 0 or less keeps it.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controller.isVisible()) {
            showController();
        }
    }

    /**
     * Told View.VISIBLE or View.GONE whenever the controller shows or hides.
     */
    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    /**
     * A tap shows the hidden controller, or hides a shown one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.isVisible()) {
            controller.hide();
        } else {
            showController();
        }
        return true;
    }

    private void showController() {
        controller.setShowTimeoutMs(shouldShowIndefinitely() ? 0 : controllerShowTimeoutMs);
        controller.show();
    }

    /**
     * True while nothing plays: no player yet, nothing loaded, the end reached, or paused.
     */
    private boolean shouldShowIndefinitely() {
        if (player == null) {
            return true;
        }
        int state = player.getPlaybackState();
        return state == Player.STATE_IDLE || state == Player.STATE_ENDED || !player.getPlayWhenReady();
    }
}
