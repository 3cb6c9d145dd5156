/*
 * One gift course offered with a course purchase: the course id (kept as the server's text), its
 * title, an image link and a price text, all set through the constructor.
 */
package com.torradex.models.payment;

public class Promotion {
    private String courseId;
    private String title;
    private String imageUrl;
    private String price;

    public Promotion(String courseId, String title, String imageUrl, String price) {
        this.courseId = courseId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }
}
