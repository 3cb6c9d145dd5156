/*
 * Stand-in for the calling SDK's com.stringee.messaging.Message: one chat message with its
 * envelope (ids, conversation, sender, sequence, time, state) and the type-specific payload
 * (photo, video, audio, file, location, contact, sticker, custom data). The one-letter setters are
 * the SDK's own obfuscated names the project's message handlers call; b is both the sequence
 * (long) and the direction (int: 0 sent by the current user, 1 received).
 */
package com.stringee.messaging;

import org.json.JSONObject;

public class Message {
    private String conversationId;
    private String id;
    private String localId;
    private String senderId;
    private String userId;
    private long sequence;
    private int msgType;
    private String text;
    private int type;
    private State state;
    private long createdAt;
    private boolean deleted;
    private double latitude;
    private double longitude;
    private String fileUrl;
    private String thumbnailUrl;
    private String filePath;
    private String thumbnail;
    private int duration;
    private float imageRatio;
    private String contact;
    private String fileName;
    private long fileLength;
    private String stickerCategory;
    private String stickerName;
    private JSONObject customData;

    public enum State {
        SENT,
        DELIVERED,
        READ
    }

    /** Sets the conversation id. */
    public void c(String conversationId) {
        this.conversationId = conversationId;
    }

    /** Sets the server's message id. */
    public void d(String id) {
        this.id = id;
    }

    /** Sets the id of the message's local database row. */
    public void e(String localId) {
        this.localId = localId;
    }

    /** Sets the sender's user id. */
    public void f(String senderId) {
        this.senderId = senderId;
    }

    /** Sets the text content. */
    public void g(String text) {
        this.text = text;
    }

    /** Sets the sequence number within the conversation. */
    public void b(long sequence) {
        this.sequence = sequence;
    }

    /** Sets the direction: 0 sent by the current user, 1 received from someone else. */
    public void b(int msgType) {
        this.msgType = msgType;
    }

    /** Sets the id of the current user the message is stored for. */
    public void a(String userId) {
        this.userId = userId;
    }

    /** Marks the message as removed on the server. */
    public void a(boolean deleted) {
        this.deleted = deleted;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getId() {
        return id;
    }

    public String getLocalId() {
        return localId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getUserId() {
        return userId;
    }

    public long getSequence() {
        return sequence;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getText() {
        return text;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** The local file a photo was picked from, when it was sent from this device. */
    public String getFilePath() {
        return filePath;
    }

    /** The local thumbnail of a video sent from this device. */
    public String getThumbnail() {
        return thumbnail;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getStickerCategory() {
        return stickerCategory;
    }

    public void setStickerCategory(String stickerCategory) {
        this.stickerCategory = stickerCategory;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }
}
