/*
 * The service numbers of the packets exchanged with the socket server, requests and pushes
 * alike. app.client.transport.socket.request.RequestType is the same list under the name the
 * request builders import (it extends this class and adds nothing).
 */
package app.client.net.socket.packet;

public class RequestType {
    public static final int AUTHEN = 1;
    public static final int PING = 2;

    public static final int CALL_START = 10;
    public static final int INCOMING_CALL = 11;
    public static final int CALL_SDP_CANDIDATE = 12;
    public static final int CALL_STATE = 13;
    public static final int CALL_STOP = 14;
    public static final int CALL_INFO = 15;
    public static final int HOLD = 16;
    public static final int VIDEO_CONFERENCE_JOIN_ROOM = 20;

    public static final int PUSH_DEVICE_TOKEN_REGISTER = 30;
    public static final int PUSH_DEVICE_TOKEN_UNREGISTER = 31;

    public static final int CUSTOM_MESSAGE = 40;
    public static final int TOPIC_MESSAGE = 41;

    public static final int CHAT_MESSAGE = 50;
    public static final int CHAT_MESSAGE_REPORT = 51;
    public static final int CHAT_CONVERSATION_LOAD = 52;
    public static final int CHAT_MESSAGE_LOAD = 53;
    public static final int GET_CONVERSATION = 54;
    public static final int DELETE_MESSAGES = 55;
    public static final int CHAT_AGENT_RESPONSE = 56;
    public static final int END_CHAT = 57;
    public static final int CHAT_BLOCK_USER = 58;
    public static final int CHAT_REVOKE_MESSAGE = 59;
    public static final int CHAT_SET_ROLE = 60;
    public static final int CHAT_CONVERSATION_CHANGE = 61;
}
