/*
 * Wraps each reply in an UnregisterPushTask and passes it to client.l().execute, leaving all
 * parsing and stored-list changes to the task.
 */
package app.message.event;

import com.stringee.StringeeClient;

import app.client.network.protocol.request.ServerRequest;

public class UnregisterPushHandler extends EventHandler {

    @Override
    public void handle(StringeeClient client, ServerRequest request) {
        client.l().execute(new UnregisterPushTask(this, request, client));
    }
}
