/*
 * One learn-play item (a video, song or film lesson) in the list: its id, title, page link,
 * cover image link, level, view and subscriber counts, and the categories it belongs to. Values
 * are set through the constructor; the category list is kept by reference.
 */
package com.torradex.models.learnplay;

import com.torradex.models.Category;

import java.util.ArrayList;

public class LearnPlay {
    private int id;
    private String title;
    private String url;
    private String imageUrl;
    private int level;
    private int viewCount;
    private int subcribeCount;
    private ArrayList<Category> categories;

    public LearnPlay(int id, String title, String url, String imageUrl, int level, int viewCount, int subcribeCount, ArrayList<Category> categories) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.level = level;
        this.viewCount = viewCount;
        this.subcribeCount = subcribeCount;
        this.categories = categories;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getSubcribeCount() {
        return subcribeCount;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
