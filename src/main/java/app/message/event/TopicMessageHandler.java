/*
 * Delivers a topic message to the client's connection listener directly in handle(), with no task
 * queued.
 */
package app.message.event;

import com.stringee.StringeeClient;
import com.stringee.listener.StringeeConnectionListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.client.network.protocol.request.ServerRequest;

public class TopicMessageHandler extends EventHandler {

    @Override
    public void handle(StringeeClient client, ServerRequest request) {
        request.parse();

        StringeeConnectionListener listener = client.h();
        // With no listener set, the request is parsed but nothing else is read. The publisher
        // comes from message.userId and defaults to an empty string, while the listener receives
        // the whole body, not just the inner message.
        if (listener != null) {
            JSONObject msg = request.body;

            try {
                JSONObject message = msg.getJSONObject("message");
                String publisher = message.optString("userId", "");
                listener.onTopicMessage(publisher, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
