/*
 * Overview of one course: id, title, page and image links, description and content text, the
 * list of learning targets, discussion and student counts, the average rating (on the server's
 * 0-100 scale) and the individual ratings. All values come in through the constructor.
 */
package com.torradex.models;

import java.util.ArrayList;

public class OverViewSubject {
    private int courseId;
    private String title;
    private String url;
    private String imageUrl;
    private String description;
    private String content;
    private ArrayList<String> targets;
    private int discussCount;
    private int studentCount;
    private int ratingAverage;
    private ArrayList<Rating> ratings;

    public OverViewSubject(int courseId, String title, String url, String imageUrl, String description, String content, ArrayList<String> targets, int discussCount, int studentCount, int ratingAverage, ArrayList<Rating> ratings) {
        this.courseId = courseId;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.description = description;
        this.content = content;
        this.targets = targets;
        this.discussCount = discussCount;
        this.studentCount = studentCount;
        this.ratingAverage = ratingAverage;
        this.ratings = ratings;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public int getRatingAverage() {
        return ratingAverage;
    }

    public ArrayList<Rating> getRatings() {
        return ratings;
    }
}
