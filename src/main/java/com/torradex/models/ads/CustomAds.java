/*
 * Holds one custom (in-house) ad card as parsed from the ads endpoint: a logo and a large image
 * link, the title, an HTML content string, a cost text, a star rating, the button text and the
 * link the button opens. Values are set through the constructor and only read back afterwards.
 */
package com.torradex.models.ads;

public class CustomAds {
    private String logoUrl;
    private String imageUrl;
    private String title;
    private String content;
    private String cost;
    private float rating;
    private String textButton;
    private String linkUrl;

    public CustomAds(String logoUrl, String imageUrl, String title, String content, String cost, float rating, String textButton, String linkUrl) {
        this.logoUrl = logoUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.content = content;
        this.cost = cost;
        this.rating = rating;
        this.textButton = textButton;
        this.linkUrl = linkUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCost() {
        return cost;
    }

    public Float getRating() {
        return rating;
    }

    public String getTextButton() {
        return textButton;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
