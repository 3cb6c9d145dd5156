/*
 * Stand-in for the calling SDK's com.stringee.messaging.User: a chat user's id, display name and
 * avatar, as stored in the local conversation database.
 */
package com.stringee.messaging;

public class User {
    private final String userId;
    private String name;
    private String avatarUrl;

    public User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
