/*
 * One episode of a learn-play series: its episode id, the post id its subtitles and practice are
 * loaded by, the episode number shown in the picker, its title and the media link the player
 * plays. All values are the Strings the server sent, set through the constructor.
 */
package com.torradex.models.learnplay;

public class Episodes {
    private String id;
    private String postId;
    private String epNumber;
    private String title;
    private String mediaUrl;

    public Episodes(String id, String postId, String epNumber, String title, String mediaUrl) {
        this.id = id;
        this.postId = postId;
        this.epNumber = epNumber;
        this.title = title;
        this.mediaUrl = mediaUrl;
    }

    public String getPostId() {
        return postId;
    }

    public String getEpNumber() {
        return epNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
