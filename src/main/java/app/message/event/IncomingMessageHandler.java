/*
 * Wraps each request in an IncomingMessageTask and passes it to client.l().execute, so the handler
 * parses nothing itself.
 */
package app.message.event;

import com.stringee.StringeeClient;

import app.client.network.protocol.request.ServerRequest;

public class IncomingMessageHandler extends EventHandler {

    @Override
    public void handle(StringeeClient client, ServerRequest request) {
        client.l().execute(new IncomingMessageTask(this, request, client));
    }
}
