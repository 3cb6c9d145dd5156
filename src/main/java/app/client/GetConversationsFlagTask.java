/*
 * Loads one user's conversations from ConversationDatabase, filtered by the boolean flag given at
 * construction, and delivers the list to the listener's onSuccess on the thread that runs the
 * task.
 */
package app.client;

import app.client.db.ConversationDatabase;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.listeners.CallbackListener;

import java.util.List;

public class GetConversationsFlagTask implements Runnable {
    public final StringeeClient client;
    public final String userId;
    public final CallbackListener listener;
    public final boolean flag;

    public GetConversationsFlagTask(StringeeClient client, String userId, final CallbackListener listener, boolean flag) {
        this.client = client;
        this.userId = userId;
        this.listener = listener;
        this.flag = flag;
    }

    @Override
    public void run() {
        // A null user id yields error -1 through onError, when a listener is set, and skips the query.
        if (userId == null) {
            if (listener != null) {
                listener.onError(new StringeeError(-1, "User id is null."));
            }
            return;
        }
        // The flag is passed unchanged as the second argument of getConversationsByFlag.
        List<Conversation> conversationList = ConversationDatabase.getInstance(StringeeClient.e(client)).getConversationsByFlag(userId, flag);
        if (listener != null) {
            listener.onSuccess(conversationList);
        }
    }
}
