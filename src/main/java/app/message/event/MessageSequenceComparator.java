/*
 * Orders messages by their sequence number in the conversation, oldest first.
 */
package app.message.event;

import com.stringee.messaging.Message;

import java.util.Comparator;

public class MessageSequenceComparator implements Comparator<Message> {

    public MessageSequenceComparator(LoadMessagesTask task) {
    }

    @Override
    public int compare(Message first, Message second) {
        return Long.compare(first.getSequence(), second.getSequence());
    }
}
