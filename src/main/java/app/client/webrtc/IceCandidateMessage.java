/*
 * A local ICE candidate on its way to the other side: the media section it belongs to (sdpMid,
 * sdpMLineIndex) and the candidate line.
 */
package app.client.webrtc;

public class IceCandidateMessage {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidateMessage(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
