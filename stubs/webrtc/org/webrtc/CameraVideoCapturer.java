/*
 * Stand-in for WebRTC's org.webrtc.CameraVideoCapturer, the camera device a call captures from.
 * It keeps which way the camera faces; switchCamera flips it when the device has more than one
 * camera and reports the result to the handler.
 */
package org.webrtc;

import android.hardware.Camera;

public class CameraVideoCapturer {
    private boolean frontFacing = true;

    public void switchCamera(CameraSwitchHandler handler) {
        if (Camera.getNumberOfCameras() < 2) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        frontFacing = !frontFacing;
        if (handler != null) {
            handler.onCameraSwitchDone(frontFacing);
        }
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }
}
