/*
 * Receives one call's peer session events (a local ICE candidate, an ICE connection state change,
 * a remote stream) and hands each to its task on the client's executor: IceCandidateTask,
 * IceStateTask and AddStreamTask, which reach the call through getCall.
 */
package app.client.webrtc;

import com.stringee.call.StringeeCall;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public class SessionCallback {
    private final StringeeCall call;

    public SessionCallback(StringeeCall call) {
        this.call = call;
    }

    public void onIceCandidate(IceCandidate candidate) {
        call.d().l().execute(new IceCandidateTask(this, candidate));
    }

    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        call.d().l().execute(new IceStateTask(this, state, call.d()));
    }

    public void onAddStream(MediaStream stream) {
        call.d().l().execute(new AddStreamTask(this, stream));
    }

    public static StringeeCall getCall(SessionCallback thisObject) {
        return thisObject.call;
    }
}
