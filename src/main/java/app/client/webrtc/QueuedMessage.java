/*
 * A call signal held back until its call can take it: the JSON text of the signal as the server
 * sent it.
 */
package app.client.webrtc;

public class QueuedMessage {
    public final String payload;

    public QueuedMessage(String payload) {
        this.payload = payload;
    }
}
