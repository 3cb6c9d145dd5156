/*
 * Stand-in for the calling SDK's com.stringee.messaging.Conversation: one chat conversation as the
 * local database and the server replies describe it.
 */
package com.stringee.messaging;

public class Conversation {
    private final String id;
    private final String name;
    private final boolean group;
    private final long updatedAt;

    public Conversation(String id, String name, boolean group, long updatedAt) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.updatedAt = updatedAt;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isGroup() {
        return group;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
