/*
 * One course card in a home section: the specialized id (for specialized and TOEIC cards), the
 * course id (-1 when a specialized card has no course), the title, the image link and the
 * LessonType that decides which screen the card opens. The lesson type is set after
 * construction.
 */
package com.torradex.models.home;

import com.torradex.models.enums.LessonType;

public class HomeCourse {
    private int specializedId;
    private int courseId;
    private String title;
    private String imageUrl;
    private LessonType lessonType;

    public HomeCourse(int specializedId, int courseId, String title, String imageUrl) {
        this.specializedId = specializedId;
        this.courseId = courseId;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /**
     * For course cards, which have no specialized id; specializedId stays 0.
     */
    public HomeCourse(int courseId, String title, String imageUrl) {
        this.courseId = courseId;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public int getSpecializedId() {
        return specializedId;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LessonType getLessonType() {
        return lessonType;
    }

    public void setLessonType(LessonType lessonType) {
        this.lessonType = lessonType;
    }
}
