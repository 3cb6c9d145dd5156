/*
 * Holds a call's audio for as long as it runs: start takes transient audio focus (AudioFocusListener
 * restores the routing when focus comes back), switches to communication mode, publishes the
 * AudioRouter in StringeeCall.a_4 and routes to the speakerphone or the earpiece; stop undoes all
 * of it.
 */
package app.client.webrtc;

import android.content.Context;
import android.media.AudioManager;

import app.client.common.AudioRouter;

import com.stringee.call.StringeeCall;

public class CallAudioController {
    private final AudioManager audioManager;
    private final AudioRouter router;
    private final AudioFocusListener focusListener = new AudioFocusListener();
    private int savedMode;

    public CallAudioController(Context context, boolean speakerphoneOn) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        router = new AudioRouter(audioManager, new SignalingAdapter(this));
        router.userSelectedDevice = speakerphoneOn ? AudioRouter.Device.SPEAKER_PHONE : AudioRouter.Device.EARPIECE;
    }

    public void start() {
        savedMode = audioManager.getMode();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        StringeeCall.a_4 = router;
        router.selectDevice(router.userSelectedDevice);
    }

    public void stop() {
        if (StringeeCall.a_4 == router) {
            StringeeCall.a_4 = null;
        }
        audioManager.abandonAudioFocus(focusListener);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(savedMode);
    }
}
