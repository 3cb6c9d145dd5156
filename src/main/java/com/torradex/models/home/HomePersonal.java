/*
 * Carries the data for one home entry: a course id, title, image URL, percent, the HomeType
 * section it belongs to and a title for that type. Every value is set in the constructor and can
 * be changed later through its setter; nothing here validates or derives any value.
 */
package com.torradex.models.home;

import com.torradex.models.enums.HomeType;

public class HomePersonal {
    private int courseId;
    private String title;
    private String imageUrl;
    /**
     * Any int is accepted here, because nothing in this class limits percent to a range such as 0
     * to 100.
     */
    private int percent;
    /**
     * The constructor and setter accept null here without any check.
     */
    private HomeType homeType;
    private String typeTitle;

    public HomePersonal(int courseId, String title, String imageUrl, int percent, HomeType homeType, String typeTitle) {
        this.courseId = courseId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.percent = percent;
        this.homeType = homeType;
        this.typeTitle = typeTitle;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public HomeType getHomeType() {
        return homeType;
    }

    public void setHomeType(HomeType homeType) {
        this.homeType = homeType;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }
}
