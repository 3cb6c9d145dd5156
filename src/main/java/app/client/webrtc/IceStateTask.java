/*
 * Reacts to a change in a call's WebRTC ICE connection state. It maps the org.webrtc state onto
 * the signaling's own IceState. On CONNECTED it marks the peer session as ICE-connected and
 * discards any signals still queued for the call in client.e(), keyed by the call id joined with
 * g(). The mapped state then goes to the signaling together with the call id.
 */
package app.client.webrtc;

import static app.client.webrtc.SessionCallback.getCall;

import app.client.webrtc.PeerSession.Signaling.IceState;

import com.stringee.StringeeClient;

import java.util.concurrent.LinkedBlockingQueue;

import org.webrtc.PeerConnection.IceConnectionState;

public class IceStateTask implements Runnable {
    public final SessionCallback session;
    public final IceConnectionState state;
    public final StringeeClient client;

    public IceStateTask(SessionCallback session, IceConnectionState state, StringeeClient client) {
        this.session = session;
        this.state = state;
        this.client = client;
    }

    @Override
    public void run() {
        // Without a peer session or signaling there is nobody to notify, so the change is ignored.
        final PeerSession peer = getCall(session).b();
        if (peer == null || peer.signaling == null) {
            return;
        }
        // Any state not matched below is reported as NEW.
        IceState newState = IceState.NEW;
        if (state == IceConnectionState.NEW) {
            newState = IceState.NEW;
        } else if (state == IceConnectionState.CHECKING) {
            newState = IceState.CHECKING;
        } else if (state == IceConnectionState.CONNECTED) {
            newState = IceState.CONNECTED;
        } else if (state == IceConnectionState.COMPLETED) {
            newState = IceState.COMPLETED;
        } else if (state == IceConnectionState.FAILED) {
            newState = IceState.FAILED;
        } else if (state == IceConnectionState.DISCONNECTED) {
            newState = IceState.DISCONNECTED;
        } else if (state == IceConnectionState.CLOSED) {
            newState = IceState.CLOSED;
        }

        if (state == IceConnectionState.CONNECTED) {
            // Set before the signaling is notified, so its handler already sees iceConnected as
            // true.
            peer.iceConnected = true;
            String key = getCall(session).getCallId() + getCall(session).g();
            LinkedBlockingQueue<QueuedMessage> messageQueue = client.e().get(key);
            // Unlike the replay in OfferTask, clearing drops the queued payloads without handling
            // them.
            if (messageQueue != null) {
                messageQueue.clear();
            }
        }
        // Called for every state, including those the signaling does not act on.
        peer.signaling.onIceStateChanged(getCall(session).getCallId(), newState);
    }
}
