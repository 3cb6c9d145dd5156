/*
 * One chat message in a call: the sender's avatar link (empty for own messages), the text, whether
 * this user sent it, and whether the avatar is shown beside it (true for the first of a run of
 * incoming messages).
 */
package com.torradex.models.stringee;

public class Message {
    private String avatar;
    private String content;
    private boolean mine;
    private boolean showAvatar;

    public Message(String avatar, String content, boolean mine, boolean showAvatar) {
        this.avatar = avatar;
        this.content = content;
        this.mine = mine;
        this.showAvatar = showAvatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }
}
