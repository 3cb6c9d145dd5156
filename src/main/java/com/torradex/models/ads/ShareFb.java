/*
 * Holds the Facebook share prompt parsed from the ads endpoint: a title, the link to share, a
 * content string (used as the share hashtag) and an image link. All values are Strings set through
 * the constructor.
 */
package com.torradex.models.ads;

public class ShareFb {
    private String title;
    private String link;
    private String content;
    private String imageUrl;

    public ShareFb(String title, String link, String content, String imageUrl) {
        this.title = title;
        this.link = link;
        this.content = content;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
