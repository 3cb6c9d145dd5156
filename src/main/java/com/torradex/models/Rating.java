/*
 * One user's rating of a course: rating id, user id, the user's name and avatar link, the
 * comment text, the rating points (on the server's 0-100 scale) and the creation time as the
 * server formatted it.
 */
package com.torradex.models;

public class Rating {
    private int id;
    private int userId;
    private String fullname;
    private String avatar;
    private String content;
    private int ratingPoint;
    private String createdAt;

    public Rating(int id, int userId, String fullname, String avatar, String content, int ratingPoint, String createdAt) {
        this.id = id;
        this.userId = userId;
        this.fullname = fullname;
        this.avatar = avatar;
        this.content = content;
        this.ratingPoint = ratingPoint;
        this.createdAt = createdAt;
    }

    public String getFullname() {
        return fullname;
    }

    public String getContent() {
        return content;
    }

    public int getRatingPoint() {
        return ratingPoint;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
