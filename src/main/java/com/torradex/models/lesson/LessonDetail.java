/*
 * Playback details of one learn-play item: its id, post id and English and Vietnamese titles,
 * plus either a single media link or, for a movie, the current episode and the full episode list.
 * The constructor used decides which: the other part stays null.
 */
package com.torradex.models.lesson;

import com.torradex.models.learnplay.Episodes;

import java.util.ArrayList;

public class LessonDetail {
    private String id;
    private String postId;
    private String titleEn;
    private String titleVi;
    private String mediaUrl;
    private Episodes ep;
    private ArrayList<Episodes> episodes;

    /**
     * Movie form: mediaUrl stays null, the link comes from the current episode.
     */
    public LessonDetail(String id, String postId, String titleEn, String titleVi, Episodes ep, ArrayList<Episodes> episodes) {
        this.id = id;
        this.postId = postId;
        this.titleEn = titleEn;
        this.titleVi = titleVi;
        this.ep = ep;
        this.episodes = episodes;
    }

    /**
     * Single-media form: ep and episodes stay null.
     */
    public LessonDetail(String id, String postId, String titleEn, String titleVi, String mediaUrl) {
        this.id = id;
        this.postId = postId;
        this.titleEn = titleEn;
        this.titleVi = titleVi;
        this.mediaUrl = mediaUrl;
    }

    public String getId() {
        return id;
    }

    public String getPostId() {
        return postId;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleVi() {
        return titleVi;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public Episodes getEp() {
        return ep;
    }

    public ArrayList<Episodes> getEpisodes() {
        return episodes;
    }
}
