/*
 * Stand-in for WebRTC's org.webrtc.SdpObserver: told when a session description has been created
 * or applied, or when either step failed.
 */
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
