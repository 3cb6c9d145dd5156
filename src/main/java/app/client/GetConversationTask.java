/*
 * Fetches one conversation, preferring the local database and falling back to a server request. A
 * new request id is drawn from the shared counter, and the listener is stored under that id in the
 * map from StringeeClient.f before the lookup, so the same id goes with sendGetConversation when
 * the local lookup misses.
 */
package app.client;

import app.base.api.chat.ChatRequestSender;
import app.client.common.SharedState;
import app.client.db.ConversationDatabase;

import com.stringee.StringeeClient;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.listeners.CallbackListener;

public class GetConversationTask implements Runnable {
    public final StringeeClient client;
    public final CallbackListener listener;
    public final String conversationId;

    public GetConversationTask(StringeeClient client, CallbackListener listener, String conversationId) {
        this.client = client;
        this.listener = listener;
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        // The increment runs under requestLock because the other tasks and the call signaling code
        // draw ids from the same counter; each id is one more than the counter's previous value.
        int requestId;
        synchronized (SharedState.requestLock) {
            requestId = ++SharedState.requestId;
        }
        StringeeClient.f(client).put(requestId, listener);

        Conversation conversation = null;
        // StringeeClient.g is the second key of the lookup, so when it is null the database is
        // skipped and the request always goes to the server.
        if (StringeeClient.g(client) != null) {
            conversation = ConversationDatabase.getInstance(StringeeClient.e(client)).getConversation(conversationId, StringeeClient.g(client));
        }

        // A local hit calls onSuccess directly on this thread.
        if (conversation != null) {
            StringeeClient.f(client).remove(requestId);
            listener.onSuccess(conversation);
        } else { // Get conversation from server.
            ChatRequestSender.sendGetConversation(requestId, client, conversationId);
        }
    }
}
