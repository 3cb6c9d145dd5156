/*
 * Forwards an ICE candidate to the call's signaling: it copies the candidate's sdpMid,
 * sdpMLineIndex and sdp into an IceCandidateMessage and sends it. Nothing happens when the call
 * has no peer session or that session has no signaling.
 */
package app.client.webrtc;

import static app.client.webrtc.SessionCallback.getCall;

import org.webrtc.IceCandidate;

public class IceCandidateTask implements Runnable {
    public final SessionCallback session;
    public final IceCandidate candidate;

    public IceCandidateTask(SessionCallback session, IceCandidate candidate) {
        this.session = session;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        final PeerSession peer = getCall(session).b();
        if (peer == null || peer.signaling == null) {
            return;
        }
        IceCandidateMessage message = new IceCandidateMessage(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
        peer.signaling.sendIceCandidate(message);
    }
}
