/*
 * Routes call audio to the speakerphone, the earpiece or a wired headset through AudioManager,
 * and tells its listener which device was selected out of the ones available. The device the user
 * picked is kept in userSelectedDevice so audio can return to it, for example after a focus loss.
 */
package app.client.common;

import android.media.AudioManager;

import java.util.EnumSet;
import java.util.Set;

public class AudioRouter {
    private final AudioManager audioManager;
    private final Listener listener;

    public Device userSelectedDevice = Device.EARPIECE;

    public AudioRouter(AudioManager audioManager, Listener listener) {
        this.audioManager = audioManager;
        this.listener = listener;
    }

    /**
     * Routes audio to device when it is available; the earpiece stands in for a wired headset
     * that is plugged in, since both play with the speakerphone off.
     */
    public void selectDevice(Device device) {
        Set<Device> devices = EnumSet.of(Device.SPEAKER_PHONE);
        if (audioManager.isWiredHeadsetOn()) {
            devices.add(Device.WIRED_HEADSET);
        } else {
            devices.add(Device.EARPIECE);
        }
        Device selected = device;
        if (!devices.contains(selected)) {
            selected = devices.contains(Device.WIRED_HEADSET) ? Device.WIRED_HEADSET : Device.EARPIECE;
        }
        audioManager.setSpeakerphoneOn(selected == Device.SPEAKER_PHONE);
        listener.onUpdate(selected, devices);
    }

    public enum Device {
        SPEAKER_PHONE,
        EARPIECE,
        WIRED_HEADSET
    }

    public interface Listener {
        void onUpdate(Device selectedDevice, Set<Device> devices);
    }
}
