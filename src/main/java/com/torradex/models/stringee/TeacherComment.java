/*
 * One review left for a teacher: the reviewer's user id, name and avatar link, the star rating,
 * the review text and its creation time as "dd/MM/yyyy HH:mm:ss" text. TeacherDetails holds a
 * list of these and is passed in a Bundle, so this class is Serializable.
 */
package com.torradex.models.stringee;

import java.io.Serializable;

public class TeacherComment implements Serializable {
    private int id;
    private String name;
    private String avatarUrl;
    private int rating;
    private String content;
    private String dateTime;

    public TeacherComment(int id, String name, String avatarUrl, int rating, String content, String dateTime) {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.rating = rating;
        this.content = content;
        this.dateTime = dateTime;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getRating() {
        return rating;
    }

    public String getContent() {
        return content;
    }

    public String getDateTime() {
        return dateTime;
    }
}
