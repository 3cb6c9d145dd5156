/*
 * Gson model for one practice post in a topic list, carrying its id, titles, image, locked flag
 * and a whole-number percentage; unlike the other TOEIC models every field also has a setter, so
 * callers can update an entry in place after parsing.
 */
package com.torradex.models.toeic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ToeicExamSpecialized implements Serializable {
    @SerializedName("post_id")
    private String postId;

    @SerializedName("relative_title")
    private String relativeTitle;

    @SerializedName("title")
    private String title;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Gson sets this from the boolean is_locked key; a missing key leaves it false.
     */
    @SerializedName("is_locked")
    private boolean isLock;

    /**
     * Stored as an int, so a fractional JSON number for total_percent fails to parse rather than
     * being rounded.
     */
    @SerializedName("total_percent")
    private int totalPercent;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getRelativeTitle() {
        return relativeTitle;
    }

    public void setRelativeTitle(String relativeTitle) {
        this.relativeTitle = relativeTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public int getTotalPercent() {
        return totalPercent;
    }

    public void setTotalPercent(int totalPercent) {
        this.totalPercent = totalPercent;
    }
}
