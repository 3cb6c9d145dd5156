/*
 * Stand-in for the calling SDK's com.stringee.messaging.ChatRequest: a request to chat in one
 * conversation, with its state (1 waiting, 4 expired, ...) and when that state last changed.
 */
package com.stringee.messaging;

public class ChatRequest {
    private final String conversationId;
    private int state;
    private final long updatedAt;

    public ChatRequest(String conversationId, int state, long updatedAt) {
        this.conversationId = conversationId;
        this.state = state;
        this.updatedAt = updatedAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
