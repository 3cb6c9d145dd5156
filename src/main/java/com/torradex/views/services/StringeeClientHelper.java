/*
 * Makes sure the application holds one shared StringeeClient, creating it on first use, and
 * registers a connection listener on that client. The listener forwards token-refresh requests,
 * custom messages and topic messages to a StringeeClientListener. The listener is set on the
 * shared client, so building another helper replaces the previous helper's forwarding. connect(),
 * disconnect, isConnected and sendMessage all act on that same client.
 */
package com.torradex.views.services;

import android.content.Context;

import com.torradex.activities.app.UILApplication;
import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.listener.StringeeConnectionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StringeeClientHelper {
    private Context mContext;
    private UILApplication mApp;
    private StringeeClientListener listener;

    /**
     * A client is created only when none exists, so every helper and StringeeCallHelper reuse the
     * one instance stored on the application.
     */
    public StringeeClientHelper(Context mContext, StringeeClientListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        this.mApp = (UILApplication) mContext.getApplicationContext();
        if (mApp.getClient() == null) {
            mApp.setClient(new StringeeClient(mContext));
        }
        mApp.getClient().setConnectionListener(new StringeeConnectionListener() {
            @Override
            public void onConnectionConnected(StringeeClient stringeeClient, boolean isReconnecting) {

            }

            @Override
            public void onConnectionDisconnected(StringeeClient stringeeClient, boolean isReconnecting) {

            }

            @Override
            public void onIncomingCall(StringeeCall stringeeCall) {

            }

            @Override
            public void onConnectionError(StringeeClient stringeeClient, StringeeError stringeeError) {
                
            }

            @Override
            public void onRequestNewToken(StringeeClient stringeeClient) {
                if (StringeeClientHelper.this.listener != null) {
                    StringeeClientHelper.this.listener.onRequestNewToken(stringeeClient);
                }
            }

            @Override
            public void onCustomMessage(String from, JSONObject jsonObject) {
                if (StringeeClientHelper.this.listener != null) {
                    StringeeClientHelper.this.listener.onCustomMessage(from, jsonObject);
                }

            }

            // Topic messages are delivered as user status changes, with the topic string passed as
            // the user id; a JSONException thrown by the listener is caught and printed.
            @Override
            public void onTopicMessage(String from, JSONObject jsonObject) {
                if (StringeeClientHelper.this.listener != null) {
                    try {
                        StringeeClientHelper.this.listener.onUserChangeStatus(from, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Connects only when the profile has a non-null call token. Any exception on this path is
     * caught and discarded, so the caller gets no failure signal.
     */
    public void connect() {
        try {
            if (mApp.getProfile().getCallToken() != null) {
                mApp.getClient().connect(mApp.getProfile().getCallToken());
            }
        } catch (Exception e) {
        }
    }

    public void disconnect() {
        mApp.getClient().disconnect();
    }

    public boolean isConnected() {
        return mApp.getClient().isConnected();
    }

    /**
     * Sends through the shared client; the success callback is empty, so the caller learns nothing
     * about delivery.
     */
    public void sendMessage(String otherUser, JSONObject message) {
        mApp.getClient().sendCustomMessage(otherUser, message, new StatusListener() {
            @Override
            public void onSuccess() {

            }
        });
    }

    public interface StringeeClientListener {
        void onRequestNewToken(StringeeClient stringeeClient);

        void onCustomMessage(String from, JSONObject jsonObject);

        void onUserChangeStatus(String userId, JSONObject jsonObject) throws JSONException;
    }

}
