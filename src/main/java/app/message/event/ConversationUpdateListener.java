/*
 * Forwards a conversation fetched by ConversationChangeTask to the client's change listener as an
 * UPDATE change. That listener is read from parent.client when the callback fires, and nothing is
 * sent if none is set. Only the success path is overridden.
 */
package app.message.event;

import com.stringee.messaging.Conversation;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.ChangeEventListenter;

public class ConversationUpdateListener extends CallbackListener<Conversation> {

    public final ConversationChangeTask parent;

    public ConversationUpdateListener(ConversationChangeTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Conversation conversation) {
        ChangeEventListenter listener = parent.client.f();
        if (listener != null) {
            listener.onChangeEvent(new StringeeChange(StringeeChange.Type.UPDATE, conversation));
        }
    }
}
