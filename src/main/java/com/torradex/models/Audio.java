/*
 * Pairs a media path with the list of Conversation entries used as its subtitles; both are plain
 * mutable fields with no checks.
 */
package com.torradex.models;

import java.util.ArrayList;

public class Audio {
    private String path;
    private ArrayList<Conversation> subtitles;
    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getSubtitles.
     */
    public Audio(String path, ArrayList<Conversation> subtitles) {
        this.path = path;
        this.subtitles = subtitles;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<Conversation> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(ArrayList<Conversation> subtitles) {
        this.subtitles = subtitles;
    }
}
