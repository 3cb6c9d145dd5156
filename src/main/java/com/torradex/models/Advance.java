/*
 * One specialized course card: its specialized id, title, description text, image link and the
 * id of the course it opens. The course id is -1 when the card has no course of its own, which is
 * what the four-argument constructor leaves.
 */
package com.torradex.models;

public class Advance {
    private int id;
    private String title;
    private String content;
    private String imageUrl;
    private int courseId;

    /**
     * Used for the fixed intro cards, which open no course, so courseId is -1.
     */
    public Advance(int id, String title, String content, String imageUrl) {
        this(id, title, content, imageUrl, -1);
    }

    public Advance(int id, String title, String content, String imageUrl, int courseId) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.courseId = courseId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCourseId() {
        return courseId;
    }
}
