/*
 * A packet received from the socket server, under the name the message event handlers import.
 * Everything lives in app.client.net.socket.packet.ServerRequest, which this class extends; it
 * only makes the raw-text constructor public.
 */
package app.client.network.protocol.request;

public class ServerRequest extends app.client.net.socket.packet.ServerRequest {

    public ServerRequest(String raw) {
        super(raw);
    }
}
