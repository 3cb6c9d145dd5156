/*
 * One walkthrough page: a drawable resource id for the picture, a title and a content text.
 * Serializable so it can be put in a fragment's argument bundle.
 */
package com.torradex.models;

import java.io.Serializable;

public class Walkthrough implements Serializable {
    private int imageInt;
    private String title;
    private String content;

    public Walkthrough(int imageInt, String title, String content) {
        this.imageInt = imageInt;
        this.title = title;
        this.content = content;
    }

    public int getImageInt() {
        return imageInt;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
