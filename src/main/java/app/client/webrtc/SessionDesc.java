/*
 * A session description as the call signaling sends it: its kind and its SDP text.
 */
package app.client.webrtc;

public class SessionDesc {
    public final SdpType type;
    public final String description;

    public SessionDesc(SdpType type, String description) {
        this.type = type;
        this.description = description;
    }

    public enum SdpType {
        OFFER,
        PRANSWER,
        ANSWER
    }
}
