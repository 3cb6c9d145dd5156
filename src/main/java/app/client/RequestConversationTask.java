/*
 * Always asks the server for one conversation and skips any local copy. It draws the next id from
 * the shared request counter under requestLock, stores the listener under that id in the map from
 * StringeeClient.f, and sends the request with the same id.
 */
package app.client;

import app.base.api.chat.ChatRequestSender;
import app.client.common.SharedState;

import com.stringee.StringeeClient;
import com.stringee.messaging.listeners.CallbackListener;

public class RequestConversationTask implements Runnable {
    public final StringeeClient client;
    public final CallbackListener listener;
    public final String conversationId;

    public RequestConversationTask(StringeeClient client, CallbackListener listener, String conversationId) {
        this.client = client;
        this.listener = listener;
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        int requestId;
        synchronized (SharedState.requestLock) {
            requestId = ++SharedState.requestId;
        }

        StringeeClient.f(client).put(requestId, listener);
        ChatRequestSender.sendGetConversation(requestId, client, conversationId);
    }
}
