/*
 * Adds one key/value constraint (for example OfferToReceiveVideo=true) to a constraint list.
 */
package app.util.webrtc.media;

import org.webrtc.MediaConstraints;

import java.util.List;

public class MediaConstraintsHelper {

    public static void addPair(String key, String value, List<MediaConstraints.KeyValuePair> constraints) {
        constraints.add(new MediaConstraints.KeyValuePair(key, value));
    }
}
