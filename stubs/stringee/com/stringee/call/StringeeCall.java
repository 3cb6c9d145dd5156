/*
 * Stand-in for the calling SDK's com.stringee.call.StringeeCall (com.stringee is not served by any
 * registry here): one voice or video call of a StringeeClient. makeCall sends CALL_START through
 * the client's dispatcher; once the server accepts it, the call opens the project's PeerSession,
 * whose offer goes out through SdpObserverAdapter, SdpCallback, OfferTask and
 * CallSignalingListener, and whose ICE and stream events come back through SessionCallback,
 * IceCandidateTask, IceStateTask and AddStreamTask. answer, hangup and sendCallInfo send their
 * requests with ClientUtils. Server events for the call arrive from the MessageHandler. The
 * one-letter members are the SDK's obfuscated names the project's app.** classes call.
 */
package com.stringee.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.client.common.AudioRouter;
import app.client.common.SharedState;
import app.client.transport.socket.request.RequestType;
import app.client.transport.socket.request.ServerRequest;
import app.client.webrtc.CallAudioController;
import app.client.webrtc.CallSignalingListener;
import app.client.webrtc.CreateOfferTask;
import app.client.webrtc.PeerSession;
import app.client.webrtc.QueuedMessage;
import app.client.webrtc.SdpCallback;
import app.client.webrtc.SdpObserverAdapter;
import app.client.webrtc.SessionCallback;
import app.net.async.http.ClientUtils;
import app.util.webrtc.media.MediaConstraintsHelper;

import com.stringee.StringeeClient;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.SurfaceViewRenderer;

public class StringeeCall {
    /** Call status once the callee has answered. */
    private static final int STATUS_ANSWERED = 200;
    /** How often the running call records a statistics entry for its trace log. */
    private static final long STATS_INTERVAL_MS = 5000;

    /** The audio router of the call whose audio is active; null when no call holds the audio. */
    public static AudioRouter a_4;

    private Context context;
    private StringeeClient client;
    private final String from;
    private final String to;
    private String fromAlias;
    private String callId;
    private boolean videoCall;
    private boolean caller;
    private volatile int callStatus;
    private volatile SignalingState state;
    private volatile boolean ended;
    private boolean remoteEnded;
    private boolean offerSent;
    private boolean answerCreated;
    private boolean videoEnabled;

    private StringeeCallListener listener;
    private PeerSession peer;
    private CallAudioController audioController;
    private CameraVideoCapturer capturer;
    private MediaStream remoteStream;
    private SurfaceViewRenderer localView;
    private SurfaceViewRenderer remoteView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JSONArray stats = new JSONArray();
    /** Records one statistics entry, keyed by the current time, and repeats until the call ends. */
    private final Runnable statsTask = new Runnable() {
        @Override
        public void run() {
            if (ended) {
                return;
            }
            try {
                JSONObject sample = new JSONObject();
                sample.put("status", callStatus);
                sample.put("iceConnected", peer != null && peer.iceConnected);
                sample.put("video", videoEnabled);
                sample.put("remoteStream", remoteStream != null);
                JSONObject entry = new JSONObject();
                entry.put(String.valueOf(System.currentTimeMillis()), sample);
                stats.put(entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.postDelayed(this, STATS_INTERVAL_MS);
        }
    };

    /** An outgoing call from one user to another, placed with makeCall. */
    public StringeeCall(Context context, StringeeClient client, String from, String to) {
        this.context = context;
        this.client = client;
        this.from = from;
        this.to = to;
        this.fromAlias = from;
    }

    /** An incoming call announced by the server; the MessageHandler builds it. */
    public StringeeCall(StringeeClient client, String callId, String from, String to, String fromAlias, boolean videoCall) {
        this(StringeeClient.e(client), client, from, to);
        this.callId = callId;
        this.fromAlias = fromAlias;
        this.videoCall = videoCall;
    }

    public enum SignalingState {
        CALLING,
        RINGING,
        ANSWERED,
        BUSY,
        ENDED
    }

    public enum MediaState {
        CONNECTED,
        DISCONNECTED
    }

    public interface StringeeCallListener {
        void onSignalingStateChange(StringeeCall call, SignalingState state, String reason, int sipCode, String sipReason);

        void onError(StringeeCall call, int code, String description);

        void onHandledOnAnotherDevice(StringeeCall call, SignalingState state, String description);

        void onMediaStateChange(StringeeCall call, MediaState state);

        void onLocalStream(StringeeCall call);

        void onRemoteStream(StringeeCall call);

        void onCallInfo(StringeeCall call, JSONObject info);
    }

    public void setCallListener(StringeeCallListener listener) {
        this.listener = listener;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public String getCallId() {
        return callId;
    }

    public String getFromAlias() {
        return fromAlias;
    }

    public SignalingState getState() {
        return state;
    }

    public int getCallStatus() {
        return callStatus;
    }

    /**
     * Asks the server to start the call under a new call id. The call reports CALLING and opens
     * its media once the server accepts (onStarted); without a connection it reports an error.
     */
    public void makeCall() {
        caller = true;
        if (client.n() == null || !client.isConnected()) {
            if (listener != null) {
                listener.onError(this, -1, "StringeeClient is not connected.");
            }
            return;
        }
        callId = UUID.randomUUID().toString();
        StringeeClient.b(client).put(callId, this);

        ServerRequest request = new ServerRequest(RequestType.CALL_START);
        synchronized (SharedState.lock) {
            request.put("requestId", ++SharedState.multiRequestCounter);
        }
        request.put("callId", callId);
        request.put("from", from);
        request.put("to", to);
        request.put("fromAlias", fromAlias);
        request.put("video", videoCall);
        client.n().send(request);
    }

    /** The server's reply to CALL_START: 0 starts the call, anything else fails it. */
    public void onStarted(int result, String message) {
        if (result != 0) {
            ended = true;
            StringeeClient.b(client).remove(callId);
            if (listener != null) {
                listener.onError(this, result, message);
            }
            return;
        }
        state = SignalingState.CALLING;
        if (listener != null) {
            listener.onSignalingStateChange(this, state, "Calling", 0, "");
        }
        startMedia();
        // the caller offers: audio always, video when this is a video call
        MediaConstraints constraints = new MediaConstraints();
        MediaConstraintsHelper.addPair("OfferToReceiveAudio", "true", constraints.mandatory);
        MediaConstraintsHelper.addPair("OfferToReceiveVideo", String.valueOf(videoCall), constraints.mandatory);
        PeerSession.executor.execute(new CreateOfferTask(peer, new SdpObserverAdapter(true, this), constraints));
    }

    /**
     * Prepares an incoming call for answering and tells the caller it rings. A call built with
     * only from and to takes over the matching incoming call the server announced.
     */
    public void initAnswer(Context context, StringeeClient client) {
        this.context = context;
        this.client = client;
        if (callId == null) {
            for (StringeeCall incoming : StringeeClient.b(client).values()) {
                if (!incoming.caller && !incoming.ended && from.equals(incoming.from) && to.equals(incoming.to)) {
                    callId = incoming.callId;
                    fromAlias = incoming.fromAlias;
                    videoCall = incoming.videoCall;
                    StringeeClient.b(client).put(callId, this);
                    break;
                }
            }
        }
        if (callId != null) {
            state = SignalingState.RINGING;
            ClientUtils.sendCallState(client, callId, 180);
        }
    }

    /**
     * Answers an incoming call: tells the server, opens the media and replays the caller's
     * signals that were queued while the call had no peer session.
     */
    public void answer() {
        if (callId == null || ended) {
            return;
        }
        a(STATUS_ANSWERED);
        state = SignalingState.ANSWERED;
        ClientUtils.sendCallState(client, callId, STATUS_ANSWERED);
        startMedia();
        LinkedBlockingQueue<QueuedMessage> queue = client.e().get(callId + g());
        if (queue != null) {
            while (!queue.isEmpty()) {
                QueuedMessage item = queue.poll();
                handleSignal(item.payload);
            }
        }
    }

    /**
     * Ends the call: stops it on the server unless the other side already ended it, closes the
     * media and audio, and posts the recorded statistics. Later calls do nothing.
     */
    public void hangup() {
        if (ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(statsTask);
        if (callId != null) {
            if (!remoteEnded) {
                ClientUtils.sendCallStop(client, callId);
            }
            StringeeClient.b(client).remove(callId);
        }
        if (peer != null) {
            peer.close();
            peer = null;
        }
        if (audioController != null) {
            audioController.stop();
            audioController = null;
        }
        if (stats.length() > 0) {
            ClientUtils.sendCallTraceLog(context, client.u(), callId, client.k(), stats);
        }
    }

    /** A call state the server reports: 180 ringing, 200 answered, 486 busy, 300 and up ended. */
    public void onRemoteState(int code, String reason) {
        SignalingState newState;
        if (code == 180) {
            newState = SignalingState.RINGING;
        } else if (code == STATUS_ANSWERED) {
            newState = SignalingState.ANSWERED;
            a(STATUS_ANSWERED);
        } else if (code == 486) {
            newState = SignalingState.BUSY;
            remoteEnded = true;
        } else if (code >= 300) {
            newState = SignalingState.ENDED;
            remoteEnded = true;
        } else {
            return;
        }
        state = newState;
        if (listener != null) {
            listener.onSignalingStateChange(this, newState, reason, code, reason);
        }
    }

    /** Call info the other side sent with sendCallInfo. */
    public void onRemoteInfo(JSONObject info) {
        if (listener != null) {
            listener.onCallInfo(this, info);
        }
    }

    /**
     * A signal (session description or ICE candidate) from the other side. It goes to the peer
     * session when there is one, and is queued in client.e() until answer otherwise.
     */
    public void handleSignal(String payload) {
        final PeerSession session = peer;
        if (session == null) {
            LinkedBlockingQueue<QueuedMessage> queue = client.e().get(callId + g());
            if (queue == null) {
                queue = new LinkedBlockingQueue<>();
                client.e().put(callId + g(), queue);
            }
            queue.add(new QueuedMessage(payload));
            return;
        }
        PeerSession.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    session.handleSignal(new JSONObject(payload));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void mute(boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(mute);
    }

    public void setSpeakerphoneOn(boolean on) {
        AudioRouter router = a_4;
        if (router != null) {
            router.userSelectedDevice = on ? AudioRouter.Device.SPEAKER_PHONE : AudioRouter.Device.EARPIECE;
            router.selectDevice(router.userSelectedDevice);
        }
    }

    /**
     * Turns local video on or off. Turning it on in a running call applies the local description
     * again with a new offer required, so the other side learns about the video.
     */
    public void enableVideo(boolean enabled) {
        videoEnabled = enabled;
        if (enabled && capturer == null) {
            capturer = new CameraVideoCapturer();
        }
        if (localView != null) {
            localView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
        final PeerSession session = peer;
        if (enabled && session != null && session.localDescription != null) {
            PeerSession.executor.execute(new Runnable() {
                @Override
                public void run() {
                    session.setLocalDescription(new SdpCallback(caller, true, StringeeCall.this), session.localDescription);
                }
            });
        }
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler switchHandler) {
        if (capturer == null) {
            switchHandler.onCameraSwitchError("Video is not enabled.");
            return;
        }
        capturer.switchCamera(switchHandler);
    }

    public void sendCallInfo(JSONObject info) {
        if (callId != null) {
            ClientUtils.sendCallInfo(client, info, callId);
        }
    }

    public SurfaceViewRenderer getLocalView() {
        if (localView == null) {
            localView = new SurfaceViewRenderer(context);
        }
        return localView;
    }

    public SurfaceViewRenderer getRemoteView() {
        if (remoteView == null) {
            remoteView = new SurfaceViewRenderer(context);
        }
        return remoteView;
    }

    /** Shows the local video; an overlay is drawn above its siblings. */
    public void renderLocalView(boolean isOverlay) {
        getLocalView().setZ(isOverlay ? 1f : 0f);
        getLocalView().setVisibility(videoEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows the remote video once its stream has arrived; an overlay is drawn above its siblings. */
    public void renderRemoteView(boolean isOverlay) {
        getRemoteView().setZ(isOverlay ? 1f : 0f);
        getRemoteView().setVisibility(remoteStream != null ? View.VISIBLE : View.INVISIBLE);
    }

    /** Opens the peer session and the call audio, then reports the local stream. */
    private void startMedia() {
        videoEnabled = videoCall;
        if (videoCall) {
            capturer = new CameraVideoCapturer();
        }
        peer = new PeerSession(this, new CallSignalingListener(this), new SessionCallback(this));
        audioController = new CallAudioController(context, videoCall);
        audioController.start();
        if (listener != null) {
            listener.onLocalStream(this);
        }
    }

    // ---- the SDK's obfuscated members, as the project's app.** classes call them ----

    /** The call id. */
    public static String a(StringeeCall call) {
        return call.callId;
    }

    /** The client the call belongs to. */
    public static StringeeClient b(StringeeCall call) {
        return call.client;
    }

    /** Stores the remote media stream. */
    public static void a(StringeeCall call, MediaStream stream) {
        call.remoteStream = stream;
    }

    public static StringeeCallListener v(StringeeCall call) {
        return call.listener;
    }

    /** The statistics task started once media flows. */
    public static Runnable w(StringeeCall call) {
        return call.statsTask;
    }

    /** The main-thread handler the statistics task runs on. */
    public static Handler x(StringeeCall call) {
        return call.handler;
    }

    /** The call status, as getCallStatus. */
    public static int m(StringeeCall call) {
        return call.callStatus;
    }

    /** Sets the call status: 200 answered, 1000 media connected. */
    public void a(int status) {
        this.callStatus = status;
    }

    public StringeeClient d() {
        return client;
    }

    public PeerSession b() {
        return peer;
    }

    /** The id of the user this side of the call belongs to; joined to the call id it keys queued signals. */
    public String g() {
        return client.getUserId();
    }

    /** Marks the caller's offer as applied and sent. */
    public void f(boolean offerSent) {
        this.offerSent = offerSent;
    }

    public boolean o() {
        return offerSent;
    }

    /** Marks the callee's answer as applied. */
    public void i(boolean answerCreated) {
        this.answerCreated = answerCreated;
    }

    public boolean m() {
        return answerCreated;
    }
}
