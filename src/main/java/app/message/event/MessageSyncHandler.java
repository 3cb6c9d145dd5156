/*
 * Wraps each request in a RequestTask and passes it to client.l().execute; unlike the sibling
 * handlers, the client is not given to the task.
 */
package app.message.event;

import com.stringee.StringeeClient;

import app.client.network.protocol.request.ServerRequest;

public class MessageSyncHandler extends EventHandler {

    @Override
    public void handle(StringeeClient client, ServerRequest request) {
        client.l().execute(new RequestTask(this, request));
    }
}
