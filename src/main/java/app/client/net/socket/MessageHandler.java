/*
 * Handles what one SocketSession receives, while running is true. Once the session is open it
 * authenticates the client. Each packet is parsed and routed by its service number: chat
 * messages, loaded messages, topic messages, push-unregister replies and custom-message replies go
 * to the app.message.event handlers; conversation replies and changes, the authentication reply,
 * custom messages and call events are handled here. A body holding "r" is the reply to a request
 * of ours; any other packet is pushed by the server.
 */
package app.client.net.socket;

import app.client.database.ConversationDatabase;
import app.client.network.protocol.request.ServerRequest;
import app.client.transport.socket.request.RequestType;
import app.client.webrtc.QueuedMessage;
import app.message.event.ConversationChangeTask;
import app.message.event.IncomingMessageHandler;
import app.message.event.LoadMessagesHandler;
import app.message.event.MessageSyncHandler;
import app.message.event.TopicMessageHandler;
import app.message.event.UnregisterPushHandler;
import app.net.async.http.ClientUtils;

import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StringeeConnectionListener;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.listeners.CallbackListener;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns what one socket session delivers into client callbacks. When the session opens it requests
 * authentication, and when it closes it reports a lost connection. Each text packet becomes a
 * ServerRequest that is parsed, checked for an "r" field and then dispatched by type in one
 * switch. Some types go to a handler object held for the handler's lifetime, some are handed to
 * tasks that run elsewhere, and call packets are matched to the client's calls by call id. onOpen,
 * onClosed and onPacket each check running first, so once it is false nothing is handled.
 */
public class MessageHandler {
    /**
     * Volatile, so a false value written by another thread is seen on the next callback.
     */
    public volatile boolean running = true;

    private final StringeeClient client;
    /**
     * Each handler is created once and reused for every packet of its type.
     */
    private final IncomingMessageHandler incomingMessageHandler = new IncomingMessageHandler();
    private final LoadMessagesHandler loadMessagesHandler = new LoadMessagesHandler();
    private final TopicMessageHandler topicMessageHandler = new TopicMessageHandler();
    private final UnregisterPushHandler unregisterPushHandler = new UnregisterPushHandler();
    private final MessageSyncHandler messageSyncHandler = new MessageSyncHandler();

    public MessageHandler(StringeeClient client) {
        this.client = client;
    }

    public void onOpen(SocketSession session) {
        if (running) {
            ClientUtils.sendAuthenticate(client);
        }
    }

    public void onClosed() {
        if (running) {
            client.onConnectionLost();
        }
    }

    public void onPacket(String raw) {
        if (!running) {
            return;
        }
        ServerRequest request = new ServerRequest(raw);
        // The packet must be parsed before the body and type are read below.
        request.parse();
        // Work out once whether this packet is a reply, because several cases below handle only
        // replies or only pushes.
        boolean reply = request.body.has("r");
        try {
            switch (request.type) {
                case RequestType.AUTHEN:
                    // 0 means success. On success the user id is passed on with a project id that
                    // defaults to 0; any other value is passed on as the error code, with a
                    // message that defaults to "".
                    int r = request.getInt("r");
                    if (r == 0) {
                        client.onAuthenticated(request.getString("userId"), request.opt("projectId", 0));
                    } else {
                        client.onAuthenticationFailed(r, request.opt("message", ""));
                    }
                    break;
                case RequestType.CHAT_MESSAGE:
                    // A reply to a message we sent is ignored here; only messages pushed by the
                    // server are handed on.
                    if (!reply) {
                        incomingMessageHandler.handle(client, request);
                    }
                    break;
                case RequestType.CHAT_MESSAGE_LOAD:
                    loadMessagesHandler.handle(client, request);
                    break;
                case RequestType.TOPIC_MESSAGE:
                    topicMessageHandler.handle(client, request);
                    break;
                case RequestType.PUSH_DEVICE_TOKEN_UNREGISTER:
                    unregisterPushHandler.handle(client, request);
                    break;
                case RequestType.CUSTOM_MESSAGE:
                    if (reply) {
                        messageSyncHandler.handle(client, request);
                    } else {
                        StringeeConnectionListener listener = client.h();
                        // When there is no listener, the pushed custom message is dropped.
                        if (listener != null) {
                            listener.onCustomMessage(request.getString("fromUserId"), request.body.getJSONObject("message"));
                        }
                    }
                    break;
                case RequestType.GET_CONVERSATION:
                    onConversationReply(request);
                    break;
                case RequestType.CHAT_CONVERSATION_CHANGE:
                    // The change is processed by a ConversationChangeTask and not on the thread
                    // that received the packet.
                    client.l().execute(new ConversationChangeTask(request, client));
                    break;
                case RequestType.INCOMING_CALL:
                    onIncomingCall(request);
                    break;
                case RequestType.CALL_START:
                    // Only the reply matters here. A reply for a call id the client does not hold
                    // is ignored.
                    if (reply) {
                        StringeeCall started = StringeeClient.b(client).get(request.getString("callId"));
                        if (started != null) {
                            started.onStarted(request.getInt("r"), request.opt("message", ""));
                        }
                    }
                    break;
                case RequestType.CALL_STATE:
                case RequestType.CALL_STOP:
                case RequestType.CALL_INFO:
                case RequestType.CALL_SDP_CANDIDATE:
                    // Only pushes are handled; replies to our own call requests are ignored.
                    if (!reply) {
                        onCallEvent(request);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onIncomingCall(ServerRequest request) throws JSONException {
        String callId = request.getString("callId");
        // a repeated push for a call already announced is ignored
        if (!StringeeClient.a_4.add(callId)) {
            return;
        }
        String from = request.getString("from");
        // fromAlias defaults to the caller's id and video defaults to false when the push leaves
        // them out.
        StringeeCall call = new StringeeCall(client, callId, from, request.getString("to"),
                request.opt("fromAlias", from), request.opt("video", Boolean.FALSE));
        // The call is registered before the listener hears of it, so events that arrive for this
        // call id can find it.
        StringeeClient.b(client).put(callId, call);
        StringeeConnectionListener listener = client.h();
        if (listener != null) {
            listener.onIncomingCall(call);
        }
    }

    /**
     * State changes, stops, call info and signals of one call. Signals for a call this client
     * does not know yet are queued under the call id joined with the user id, where the call
     * looks for them.
     */
    private void onCallEvent(ServerRequest request) throws JSONException {
        String callId = request.getString("callId");
        StringeeCall call = StringeeClient.b(client).get(callId);
        if (request.type == RequestType.CALL_SDP_CANDIDATE) {
            if (call != null) {
                call.handleSignal(request.body.toString());
            } else {
                // For example, call id "c1" and user id "u1" give the key "c1u1".
                String key = callId + client.getUserId();
                LinkedBlockingQueue<QueuedMessage> queue = client.e().get(key);
                if (queue == null) {
                    queue = new LinkedBlockingQueue<>();
                    client.e().put(key, queue);
                }
                queue.add(new QueuedMessage(request.body.toString()));
            }
            return;
        }
        // Unlike signals, state, stop and info events for an unknown call are dropped and not
        // queued.
        if (call == null) {
            return;
        }
        if (request.type == RequestType.CALL_STATE) {
            call.onRemoteState(request.getInt("code"), request.opt("reason", ""));
        } else if (request.type == RequestType.CALL_STOP) {
            // A stop is passed to the call as state code 603, with a reason that defaults to
            // "Ended".
            call.onRemoteState(603, request.opt("reason", "Ended"));
        } else {
            // Any remaining type in this branch is CALL_INFO, and its "info" object goes to the
            // call.
            call.onRemoteInfo(request.body.getJSONObject("info"));
        }
    }

    /**
     * The reply to GET_CONVERSATION: the conversation is stored for the current user and given to
     * the callback registered under the request id, on the client's executor.
     */
    private void onConversationReply(final ServerRequest request) throws JSONException {
        // The ids are read on the receiving thread. If they are missing, the JSONException reaches
        // onPacket and no callback runs.
        final int requestId = request.getInt("requestId");
        final int r = request.getInt("r");
        // The callback is removed when it is taken, so at most one reply per request id reaches
        // it.
        final CallbackListener listener = StringeeClient.f(client).remove(requestId);
        client.l().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (r != 0) {
                        if (listener != null) {
                            listener.onError(new StringeeError(r, request.opt("message", "")));
                        }
                        return;
                    }
                    JSONArray convs = request.body.getJSONArray("convs");
                    // An empty list is reported as error -1, not as success.
                    if (convs.length() == 0) {
                        if (listener != null) {
                            listener.onError(new StringeeError(-1, "Conversation not found."));
                        }
                        return;
                    }
                    // Only the first conversation is used, even if the reply holds several.
                    JSONObject json = convs.getJSONObject(0);
                    Conversation conversation = new Conversation(json.getString("id"), json.optString("name", ""),
                            json.optBoolean("isGroup", false), json.optLong("lastUpdate", System.currentTimeMillis()));
                    // The conversation is saved before the callback runs, so the callback can
                    // already read it from the database.
                    ConversationDatabase.getInstance(client.i()).saveConversation(conversation, client.getUserId());
                    if (listener != null) {
                        listener.onSuccess(conversation);
                    }
                } catch (JSONException e) {
                    // If this JSON fails, the callback is not called with either success or error.
                    e.printStackTrace();
                }
            }
        });
    }
}
