/*
 * Stand-in for the calling SDK's com.stringee.messaging.StringeeChange: one change event, telling
 * what happened (inserted or updated) to which object (a Conversation or a Message).
 */
package com.stringee.messaging;

public class StringeeChange {
    private final Type changeType;
    private final Object object;

    public StringeeChange(Type changeType, Object object) {
        this.changeType = changeType;
        this.object = object;
    }

    public enum Type {
        INSERT,
        UPDATE
    }
}
