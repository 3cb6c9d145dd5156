/*
 * Runs on the executor from StringeeClient.l after a session description has been applied, and
 * moves the call's SDP exchange forward. On the caller side it sends the local description through
 * the peer session's signaling, passes true to the call's f, and replays queued signals when o()
 * holds. The other side passes true to i and replays when m() holds. Queued signals come from
 * client.e() under the call id joined with g(); each payload is parsed as JSON and given to
 * handleSignal. Last, a non-caller whose callback requires an offer creates one on
 * PeerSession.executor.
 */
package app.client.webrtc;

import static app.client.webrtc.SdpCallback.getCall;
import static app.client.webrtc.SdpCallback.isCaller;
import static app.client.webrtc.SdpCallback.isOfferRequired;

import app.client.webrtc.SessionDesc.SdpType;
import app.util.webrtc.media.MediaConstraintsHelper;

import com.stringee.StringeeClient;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.SessionDescription;

public class OfferTask implements Runnable {
    public final StringeeClient client;
    public final SdpCallback observer;

    public OfferTask(SdpCallback observer, StringeeClient client) {
        this.observer = observer;
        this.client = client;
    }

    @Override
    public void run() {
        // Without a peer session there is nothing to send or replay, so the task ends.
        final PeerSession session = getCall(observer).b();
        if (session == null) {
            return;
        }
        if (isCaller(observer)) {
            SessionDescription sdp = session.localDescription;
            if (session.signaling != null) {
                // OFFER is also the fallback when the description type matches none of the three
                // checks.
                SdpType sdpType = SdpType.OFFER;
                if (sdp.type == SessionDescription.Type.OFFER) {
                    sdpType = SdpType.OFFER;
                } else if (sdp.type == SessionDescription.Type.PRANSWER) {
                    sdpType = SdpType.PRANSWER;
                } else if (sdp.type == SessionDescription.Type.ANSWER) {
                    sdpType = SdpType.ANSWER;
                }

                SessionDesc sessionDesc = new SessionDesc(sdpType, sdp.description);
                session.signaling.sendSessionDescription(sessionDesc);
            }

            getCall(observer).f(true);
            // Queued messages are replayed only when o() is true and the call status is exactly
            // 200 or 1000; any other status leaves them in the queue.
            if (getCall(observer).o()
                    && (getCall(observer).getCallStatus() == 200 || getCall(observer).getCallStatus() == 1000)) {
                // For example, call id "abc" joined with a g() result of "1" gives the key "abc1",
                // the same key IceStateTask clears.
                String key = getCall(observer).getCallId() + getCall(observer).g();
                LinkedBlockingQueue<QueuedMessage> messageQueue = client.e().get(key);
                if (messageQueue != null) {
                    // poll removes one item at a time until the queue is empty; a payload that is
                    // not valid JSON is logged and skipped, and the loop goes on with the next
                    // one.
                    while (!messageQueue.isEmpty()) {
                        QueuedMessage item = messageQueue.poll();
                        try {
                            session.handleSignal(new JSONObject(item.payload));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // This branch sends no description and uses i and m where the caller branch uses f and
            // o.
            getCall(observer).i(true);
            if (getCall(observer).m()
                    && (getCall(observer).getCallStatus() == 200 || getCall(observer).getCallStatus() == 1000)) {
                String key = getCall(observer).getCallId() + getCall(observer).g();
                LinkedBlockingQueue<QueuedMessage> messageQueue = client.e().get(key);
                if (messageQueue != null) {
                    while (!messageQueue.isEmpty()) {
                        QueuedMessage item = messageQueue.poll();
                        try {
                            session.handleSignal(new JSONObject(item.payload));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // An offer is created only on the non-caller side, and only when the callback was built
        // with offerRequired true.
        if (!isCaller(observer)) {
            if (isOfferRequired(observer)) {
                MediaConstraints mediaConstraints = new MediaConstraints();
                // Audio reception is always requested; video reception follows isVideoCall.
                MediaConstraintsHelper.addPair("OfferToReceiveAudio", "true", mediaConstraints.mandatory);
                if (getCall(observer).isVideoCall()) {
                    MediaConstraintsHelper.addPair("OfferToReceiveVideo", "true", mediaConstraints.mandatory);
                } else {
                    MediaConstraintsHelper.addPair("OfferToReceiveVideo", "false", mediaConstraints.mandatory);
                }
                // The adapter is built with false as its first argument, and the offer is created
                // on PeerSession.executor rather than on this thread.
                SdpObserverAdapter adapter = new SdpObserverAdapter(false, getCall(observer));
                PeerSession.executor.execute(new CreateOfferTask(session, adapter, mediaConstraints));
            }
        }
    }
}
