/*
 * Sends a call's SDP and ICE candidates to the server and turns media events into call state and
 * listener callbacks. Outgoing data is wrapped in a CALL_SDP_CANDIDATE ServerRequest with the call
 * id from StringeeCall.a, a new id from the shared request counter, a type of sdp or candidate,
 * and a JSON data object, then sent through StringeeCall.b(call).n(). Incoming stream and ICE
 * state events update the call and notify the listener from StringeeCall.v when one is set.
 */
package app.client.webrtc;

import app.client.common.SharedState;
import app.client.net.socket.packet.RequestType;
import app.client.net.socket.packet.ServerRequest;

import com.stringee.call.StringeeCall;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;

public class CallSignalingListener implements PeerSession.Signaling {
    public final StringeeCall call;

    public CallSignalingListener(StringeeCall call) {
        this.call = call;
    }

    @Override
    public void sendSessionDescription(SessionDesc sdp) {
        try {
            final JSONObject json = new JSONObject();
            json.put("sdp", sdp.description);
            // A type outside the three cases leaves the type key out of the JSON, while sdp is
            // always present.
            if (sdp.type == SessionDesc.SdpType.OFFER) {
                json.put("type", "offer");
            } else if (sdp.type == SessionDesc.SdpType.ANSWER) {
                json.put("type", "answer");
            } else if (sdp.type == SessionDesc.SdpType.PRANSWER) {
                json.put("type", "pranswer");
            }

            ServerRequest request = new ServerRequest(RequestType.CALL_SDP_CANDIDATE);
            request.put("callId", StringeeCall.a(call));
            request.put("data", json);
            // The counter is shared with the conversation tasks, so requestLock must be held for
            // each increment to give a distinct id across threads.
            synchronized (SharedState.requestLock) {
                request.put("requestId", Integer.valueOf(++SharedState.requestId));
            }
            request.put("type", "sdp");

            StringeeCall.b(call).n().sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        // The stream is stored on the call before the listener hears about it.
        StringeeCall.a(call, mediaStream);
        if (StringeeCall.v(call) != null) {
            StringeeCall.v(call).onRemoteStream(call);
        }

        // Runs whether or not a listener is set: StringeeCall.w(call) is handed to the post method
        // of StringeeCall.x(call).
        StringeeCall.x(call).post(StringeeCall.w(call));
    }

    @Override
    public void sendIceCandidate(IceCandidateMessage candidate) {
        try {
            final JSONObject json = new JSONObject();
            json.put("sdpMid", candidate.sdpMid);
            json.put("sdpMLineIndex", candidate.sdpMLineIndex);
            json.put("candidate", candidate.sdp);

            ServerRequest request = new ServerRequest(RequestType.CALL_SDP_CANDIDATE);
            request.put("callId", StringeeCall.a(call));
            synchronized (SharedState.requestLock) {
                request.put("requestId", Integer.valueOf(++SharedState.requestId));
            }
            request.put("type", "candidate");
            request.put("data", json);

            // While StringeeCall.m is below 1000 the candidate is always sent; from 1000 up it is
            // sent only when the client reports isConnected and is otherwise dropped, not queued.
            // For example, 200 sends unconditionally, while 1000 needs a connection.
            if (StringeeCall.m(call) < 1000) {
                StringeeCall.b(call).n().sendRequest(request);
            } else {
                if (StringeeCall.b(call).isConnected()) {
                    StringeeCall.b(call).n().sendRequest(request);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIceStateChanged(String callId, IceState state) {
        if (state == IceState.CONNECTED) {
            // Only a value of exactly 200 is moved to 1000 through call.a; any other value stays
            // as it is, yet the listener is still told that media connected.
            if (StringeeCall.m(call) == 200) {
                call.a(1000);
            }
            if (StringeeCall.v(call) != null) {
                StringeeCall.v(call).onMediaStateChange(call, StringeeCall.MediaState.CONNECTED);
            }
        }

        // States other than CONNECTED and DISCONNECTED produce no callback.
        if (state == IceState.DISCONNECTED) {
            if (StringeeCall.v(call) != null) {
                StringeeCall.v(call).onMediaStateChange(call, StringeeCall.MediaState.DISCONNECTED);
            }
        }
    }
}
