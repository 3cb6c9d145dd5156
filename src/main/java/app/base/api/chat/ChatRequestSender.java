/*
 * Sends the chat requests the client tasks need; the requests themselves are built by ClientUtils.
 */
package app.base.api.chat;

import app.net.async.http.ClientUtils;

import com.stringee.StringeeClient;

public class ChatRequestSender {

    /** Asks the server for the conversation(s) convIds under requestId. */
    public static void sendGetConversation(int requestId, StringeeClient client, String convIds) {
        ClientUtils.sendGetConversation(requestId, client, convIds);
    }
}
