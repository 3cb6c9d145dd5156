/*
 * Passes a media stream reported by WebRTC to the call's signaling through onAddStream; the stream
 * is dropped when the call has no peer session or that session has no signaling.
 */
package app.client.webrtc;

import static app.client.webrtc.SessionCallback.getCall;

import org.webrtc.MediaStream;

public class AddStreamTask implements Runnable {
    public final SessionCallback session;
    public final MediaStream stream;

    public AddStreamTask(SessionCallback session, MediaStream stream) {
        this.session = session;
        this.stream = stream;
    }

    @Override
    public void run() {
        final PeerSession peer = getCall(session).b();
        if (peer == null || peer.signaling == null) {
            return;
        }
        peer.signaling.onAddStream(stream);
    }
}
