/*
 * Reacts to audio focus changes through the AudioRouter held in StringeeCall.a_4. Nothing happens
 * while that router is null, and loss events and any other non-gain events are ignored.
 */
package app.client.webrtc;

import android.media.AudioManager;

import app.client.common.AudioRouter;

import com.stringee.call.StringeeCall;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        final AudioRouter router = StringeeCall.a_4;
        if (router == null) {
            return;
        }

        // on any focus gain, go back to the device the user selected
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE: {
                router.selectDevice(router.userSelectedDevice);
                break;
            }
            default: {
                break;
            }
        }
    }
}
