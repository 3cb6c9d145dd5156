/*
 * One teacher in the call list: user id, name, kind (type) text, avatar link, average rating,
 * online state, cost per minute, the hash id used for calls and presence events, the favorite
 * flag and the skill list. Two view-state flags live here too: expanded (detail panel open) and
 * initSkill (skill tags already bound), both starting false.
 */
package com.torradex.models.stringee;

import java.util.ArrayList;

public class Teacher {
    private String id;
    private String name;
    private String type;
    private String avatarUrl;
    private int rating;
    private boolean online;
    private String cost;
    private String hashId;
    private boolean favorite;
    private ArrayList<TeacherSkill> skills;
    private boolean expanded = false;
    private boolean initSkill = false;

    public Teacher(String id, String name, String type, String avatarUrl, int rating, boolean online, String cost, String hashId,
                   boolean favorite, ArrayList<TeacherSkill> skills) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.avatarUrl = avatarUrl;
        this.rating = rating;
        this.online = online;
        this.cost = cost;
        this.hashId = hashId;
        this.favorite = favorite;
        this.skills = skills;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getRating() {
        return rating;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getCost() {
        return cost;
    }

    public String getHashId() {
        return hashId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<TeacherSkill> getSkills() {
        return skills;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isInitSkill() {
        return initSkill;
    }

    public void setInitSkill(boolean initSkill) {
        this.initSkill = initSkill;
    }
}
