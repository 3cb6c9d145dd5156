/*
 * Reacts to the server saying a conversation changed: it fetches that conversation (convId in the
 * request) from the server, and ConversationUpdateListener reports it as an UPDATE to the
 * client's change listener.
 */
package app.message.event;

import com.stringee.StringeeClient;

import org.json.JSONException;

import app.client.network.protocol.request.ServerRequest;

public class ConversationChangeTask implements Runnable {

    public final ServerRequest request;
    public final StringeeClient client;

    public ConversationChangeTask(ServerRequest request, StringeeClient client) {
        this.request = request;
        this.client = client;
    }

    @Override
    public void run() {
        request.parse();
        try {
            client.getConversationFromServer(request.getString("convId"), new ConversationUpdateListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
