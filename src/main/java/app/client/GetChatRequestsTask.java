/*
 * Loads a user's chat requests from ConversationDatabase, changes the state of stale ones, and
 * passes the list to the listener.
 */
package app.client;

import app.client.db.ConversationDatabase;

import com.stringee.StringeeClient;
import com.stringee.messaging.ChatRequest;
import com.stringee.messaging.listeners.CallbackListener;

import java.util.List;

public class GetChatRequestsTask implements Runnable {
    public final StringeeClient client;
    public final String userId;
    public final CallbackListener listener;

    public GetChatRequestsTask(StringeeClient client, String userId, final CallbackListener listener) {
        this.client = client;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<ChatRequest> chatRequests = ConversationDatabase.getInstance(StringeeClient.e(client)).getChatRequests(userId);
        for (int i = 0; i < chatRequests.size(); i++) {
            // A request in state 1 whose updatedAt is more than 15 seconds old moves to state 4,
            // in memory only; for example, one updated 20000 ms ago changes, while one updated
            // 10000 ms ago keeps state 1.
            if ((System.currentTimeMillis() - chatRequests.get(i).getUpdatedAt()) > 15 * 1000 && chatRequests.get(i).getState() == 1) {
                chatRequests.get(i).setState(4);
            }
        }
        // With a null listener the adjusted list is simply dropped.
        if (listener != null) {
            listener.onSuccess(chatRequests);
        }
    }
}
