/*
 * Loads the stored conversations of one user from the ConversationDatabase instance obtained with
 * StringeeClient.e, and hands the list to the listener's onSuccess on the thread that runs the
 * task.
 */
package app.client;

import app.client.db.ConversationDatabase;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.listeners.CallbackListener;

import java.util.List;

public class GetConversationsTask implements Runnable {
    public final StringeeClient client;
    public final String userId;
    public final CallbackListener listener;

    public GetConversationsTask(StringeeClient client, String userId, final CallbackListener listener) {
        this.client = client;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null user id is reported as error code -1 when a listener is set, and no query runs.
        if (userId == null) {
            if (listener != null) {
                listener.onError(new StringeeError(-1, "User id is null."));
            }
            return;
        }
        List<Conversation> conversationList = ConversationDatabase.getInstance(StringeeClient.e(client)).getConversationsByUser(userId);
        // The list goes to onSuccess exactly as the database returns it, with no filtering or
        // sorting here.
        if (listener != null) {
            listener.onSuccess(conversationList);
        }
    }
}
