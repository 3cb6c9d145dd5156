/*
 * The full profile of one teacher: user id, name, kind (type) text, avatar link, average rating,
 * the raw status text, the hash id used for calls, the favorite flag, a description, the skill
 * list and the reviews. It is handed to the profile and review tabs in a Bundle, so it is
 * Serializable.
 */
package com.torradex.models.stringee;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherDetails implements Serializable {
    private String id;
    private String name;
    private String type;
    private String avatarUrl;
    private int rating;
    private String status;
    private String hashId;
    private boolean favorite;
    private String description;
    private ArrayList<TeacherSkill> skills;
    private ArrayList<TeacherComment> comments;

    public TeacherDetails(String id, String name, String type, String avatarUrl, int rating, String status, String hashId, boolean favorite,
                          String description, ArrayList<TeacherSkill> skills, ArrayList<TeacherComment> comments) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.avatarUrl = avatarUrl;
        this.rating = rating;
        this.status = status;
        this.hashId = hashId;
        this.favorite = favorite;
        this.description = description;
        this.skills = skills;
        this.comments = comments;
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

    public String getDescription() {
        return description;
    }

    public ArrayList<TeacherSkill> getSkills() {
        return skills;
    }

    public ArrayList<TeacherComment> getComments() {
        return comments;
    }
}
