/*
 * A request to the socket server, under the name the request builders import. Everything lives
 * in app.client.net.socket.packet.ServerRequest, which this class extends.
 */
package app.client.transport.socket.request;

public class ServerRequest extends app.client.net.socket.packet.ServerRequest {

    public ServerRequest(int type) {
        super(type);
    }
}
