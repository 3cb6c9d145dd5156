/*
 * Implements AudioRouter.Listener with empty bodies: the constructor does not keep the
 * CallAudioController it receives, and device updates cause no action.
 */
package app.client.webrtc;

import app.client.common.AudioRouter;

import java.util.Set;

public class SignalingAdapter implements AudioRouter.Listener {
    public SignalingAdapter(CallAudioController controller) {
    }

    @Override
    public void onUpdate(AudioRouter.Device selectedDevice, Set<AudioRouter.Device> devices) {
    }
}
