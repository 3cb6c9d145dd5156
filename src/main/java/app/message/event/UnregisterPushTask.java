/*
 * Handles the server's answer to a push-token unregister request. On success it removes the
 * entries for this app, project and user from the locally stored push_unregister list. Then, if
 * the reply's projectId and userId match the current client, it reports the outcome to the
 * StatusListener registered under requestId.
 */
package app.message.event;

import android.content.Context;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.client.core.LocalStorage;
import app.client.core.SharedState;
import app.client.network.protocol.request.ServerRequest;

public class UnregisterPushTask implements Runnable {

    public final ServerRequest request;
    public final StringeeClient client;

    public UnregisterPushTask(UnregisterPushHandler handler, ServerRequest request, StringeeClient client) {
        this.request = request;
        this.client = client;
    }

    @Override
    public void run() {
        request.parse();
        try {
            int r = request.getInt("r");
            int requestId = request.getInt("requestId");

            // r 0 is success, and 1 and 2 get specific error texts. Any other code fails with an
            // empty message.
            boolean success = (r == 0);
            String message = "";
            if (r == 0) {
                message = "Push token is unregistered successfully.";
                Context context = client.i();
                String registeredPushs = LocalStorage.getInstance(context).getString("push_unregister");
                if (registeredPushs != null) {
                    try {
                        JSONArray registeredPushArr = new JSONArray(registeredPushs);
                        JSONArray newArr = new JSONArray();
                        // Entries are matched on a user_name made of the package name, project id
                        // and user id joined by dots. The loop runs backwards, so kept entries are
                        // stored in reverse order: [A, B, C] with B matching becomes [C, A].
                        String userName = context.getPackageName() + "." + client.getProjectId() + "." + client.getUserId();
                        for (int j = registeredPushArr.length() - 1; j >= 0; j--) {
                            JSONObject pushNotification = registeredPushArr.getJSONObject(j);
                            String entryUserName = pushNotification.getString("user_name");
                            if (entryUserName == null || !entryUserName.equals(userName)) {
                                newArr.put(pushNotification);
                            }
                        }
                        // An emptied list removes the key instead of storing "[]". A JSONException
                        // while rewriting is swallowed and leaves the stored value as it was.
                        if (newArr.length() > 0) {
                            LocalStorage.getInstance(context).putString("push_unregister", newArr.toString());
                        } else {
                            LocalStorage.getInstance(context).remove("push_unregister");
                        }
                    } catch (JSONException e) {

                    }
                }
            } else if (r == 1) {
                message = "Fail to unregister push token. Package name is not configured.";
            } else if (r == 2) {
                message = "Fail to unregister push token. Device token does not exist.";
            }

            int projectId = request.getInt("projectId");
            String userId = request.getString("userId");
            // A reply for another project or user calls no listener, even though the stored list
            // may already have been pruned above.
            if (projectId == client.getProjectId() && userId.equals(client.getUserId())) {
                StatusListener listener = SharedState.statusListeners.get(requestId);
                if (listener != null) {
                    if (success) {
                        listener.onSuccess();
                    } else {
                        listener.onError(new StringeeError(r, message));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
