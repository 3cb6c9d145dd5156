/*
 * Receives the conversation IncomingMessageTask fetched for a message whose conversation was
 * already stored locally, and reports it to the change listener as an UPDATE.
 */
package app.message.event;

import com.stringee.messaging.Conversation;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.ChangeEventListenter;

public class ConversationFetchCallbackA extends CallbackListener<Conversation> {

    private final ChangeEventListenter listener;

    public ConversationFetchCallbackA(IncomingMessageTask task, ChangeEventListenter listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Conversation conversation) {
        if (listener != null) {
            listener.onChangeEvent(new StringeeChange(StringeeChange.Type.UPDATE, conversation));
        }
    }
}
