/*
 * Stand-in for WebRTC's org.webrtc.PeerConnection. The project drives its own peer session, so
 * only the ICE connection states it reports are kept here.
 */
package org.webrtc;

public class PeerConnection {

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }
}
