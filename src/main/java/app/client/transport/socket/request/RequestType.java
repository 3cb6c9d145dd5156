/*
 * The socket packets' service numbers under the name the request builders import; they are all
 * defined in app.client.net.socket.packet.RequestType, which this class extends.
 */
package app.client.transport.socket.request;

public class RequestType extends app.client.net.socket.packet.RequestType {
}
