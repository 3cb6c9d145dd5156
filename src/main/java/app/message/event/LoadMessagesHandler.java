/*
 * Wraps each reply in a LoadMessagesTask and passes it to client.l().execute, so parsing and
 * storage happen in the task, not here.
 */
package app.message.event;

import com.stringee.StringeeClient;

import app.client.network.protocol.request.ServerRequest;

public class LoadMessagesHandler extends EventHandler {

    @Override
    public void handle(StringeeClient client, ServerRequest request) {
        client.l().execute(new LoadMessagesTask(this, request, client));
    }
}
