/*
 * Sends the message reports the message event tasks need; the requests themselves are built by
 * ClientUtils.
 */
package app.sdk.api.util;

import app.net.async.http.ClientUtils;

import com.stringee.StringeeClient;
import com.stringee.messaging.Message;

public class ChatRequestHelper {

    /** Reports status reportType (1 delivered) for every message up to and including message. */
    public static void sendChatMessageReport(StringeeClient client, int requestId, Message message, int reportType) {
        ClientUtils.sendChatMessageReport(client, requestId, message, reportType);
    }
}
