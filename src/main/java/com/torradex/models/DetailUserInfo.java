/*
 * One learn-play item the user saved: the item id and the saved-record id, its type id, title,
 * page and image links, level, view and subscriber counts, the saved status, a relative title and
 * the categories it belongs to. Everything is set in the constructor; the category list is kept
 * by reference.
 */
package com.torradex.models;

import java.util.ArrayList;

public class DetailUserInfo {
    private int id;
    private int savedId;
    private String typeId;
    private String title;
    private String url;
    private String imageUrl;
    private int level;
    private int viewCount;
    private int subscribedCount;
    private int status;
    private String relativeTitle;
    private ArrayList<Category> categories;

    public DetailUserInfo(int id, int savedId, String typeId, String title, String url, String imageUrl, int level, int viewCount, int subscribedCount, int status, String relativeTitle, ArrayList<Category> categories) {
        this.id = id;
        this.savedId = savedId;
        this.typeId = typeId;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.level = level;
        this.viewCount = viewCount;
        this.subscribedCount = subscribedCount;
        this.status = status;
        this.relativeTitle = relativeTitle;
        this.categories = categories;
    }

    public int getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
