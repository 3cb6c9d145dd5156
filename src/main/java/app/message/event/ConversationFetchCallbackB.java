/*
 * Receives the conversation IncomingMessageTask fetched for a message whose conversation was not
 * stored locally yet, and reports it to the change listener as an INSERT.
 */
package app.message.event;

import com.stringee.messaging.Conversation;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.ChangeEventListenter;

public class ConversationFetchCallbackB extends CallbackListener<Conversation> {

    private final ChangeEventListenter listener;

    public ConversationFetchCallbackB(IncomingMessageTask task, ChangeEventListenter listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Conversation conversation) {
        if (listener != null) {
            listener.onChangeEvent(new StringeeChange(StringeeChange.Type.INSERT, conversation));
        }
    }
}
