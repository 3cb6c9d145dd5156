/*
 * Observes the creation of a local description (offer or answer) for a call and applies it to the
 * call's peer session with an SdpCallback, whose OfferTask then carries the exchange on. The
 * caller's description is sent by OfferTask once applied; any other description (an answer, or an
 * offer made by the callee) is sent here right away, since OfferTask does not send it. Also used
 * as the observer of remote descriptions, where nothing further is needed.
 */
package app.client.webrtc;

import com.stringee.call.StringeeCall;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class SdpObserverAdapter implements SdpObserver {
    private final boolean caller;
    private final StringeeCall call;

    public SdpObserverAdapter(boolean caller, StringeeCall call) {
        this.caller = caller;
        this.call = call;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        PeerSession session = call.b();
        if (session == null) {
            return;
        }
        if (!caller && session.signaling != null) {
            SessionDesc.SdpType type = SessionDesc.SdpType.OFFER;
            if (sdp.type == SessionDescription.Type.ANSWER) {
                type = SessionDesc.SdpType.ANSWER;
            } else if (sdp.type == SessionDescription.Type.PRANSWER) {
                type = SessionDesc.SdpType.PRANSWER;
            }
            session.signaling.sendSessionDescription(new SessionDesc(type, sdp.description));
        }
        session.setLocalDescription(new SdpCallback(caller, false, call), sdp);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }
}
