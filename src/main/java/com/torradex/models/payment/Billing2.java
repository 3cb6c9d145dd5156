/*
 * Purchase details of one course: its title, the benefit lines (targets), the gift title and the
 * gift courses offered as promotions, the sale title and its end time as text, the old and the
 * current price, a hotline, a messenger id and a location. Lists are stored by reference.
 */
package com.torradex.models.payment;

import java.util.ArrayList;

public class Billing2 {
    private String courseTitle;
    private ArrayList<String> benefits;
    private String giftTitle;
    private ArrayList<Promotion> promotions;
    private String saleOffTitle;
    private String saleOffTime;
    private String oldPrice;
    private String price;
    private String hotline;
    private String messagerId;
    private String location;

    public Billing2(String courseTitle, ArrayList<String> benefits, String giftTitle, ArrayList<Promotion> promotions, String saleOffTitle, String saleOffTime,
                    String oldPrice, String price, String hotline, String messagerId, String location) {
        this.courseTitle = courseTitle;
        this.benefits = benefits;
        this.giftTitle = giftTitle;
        this.promotions = promotions;
        this.saleOffTitle = saleOffTitle;
        this.saleOffTime = saleOffTime;
        this.oldPrice = oldPrice;
        this.price = price;
        this.hotline = hotline;
        this.messagerId = messagerId;
        this.location = location;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public ArrayList<String> getBenefits() {
        return benefits;
    }

    public ArrayList<Promotion> getPromotions() {
        return promotions;
    }

    public String getSaleOffTitle() {
        return saleOffTitle;
    }

    public String getSaleOffTime() {
        return saleOffTime;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getHotline() {
        return hotline;
    }
}
