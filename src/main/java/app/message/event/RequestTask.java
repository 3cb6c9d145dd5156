/*
 * Delivers the server's reply to a request that was sent with a StatusListener (for example a
 * custom message): the listener registered under the reply's requestId is removed from
 * SharedState.statusListeners and told of success (r 0) or of the error r with the reply's
 * message.
 */
package app.message.event;

import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;

import app.client.core.SharedState;
import app.client.network.protocol.request.ServerRequest;

public class RequestTask implements Runnable {

    public final ServerRequest request;

    public RequestTask(MessageSyncHandler handler, ServerRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.parse();
        try {
            int r = request.getInt("r");
            StatusListener listener = SharedState.statusListeners.remove(request.getInt("requestId"));
            if (listener == null) {
                return;
            }
            if (r == 0) {
                listener.onSuccess();
            } else {
                listener.onError(new StringeeError(r, request.opt("message", "")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
