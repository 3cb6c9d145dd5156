/*
 * Handles one kind of packet the server pushes or replies with; the socket's MessageHandler picks
 * the handler by the packet's service number.
 */
package app.message.event;

import com.stringee.StringeeClient;

import app.client.network.protocol.request.ServerRequest;

public abstract class EventHandler {

    public abstract void handle(StringeeClient client, ServerRequest request);
}
