/*
 * Read-only Gson model for one course entry listed for the test, with its title, link, image,
 * description and lesson count; it has no setters, so its values come only from deserialization.
 */
package com.torradex.models.toeic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ToeicExamRoom implements Serializable {
    @SerializedName("course_id")
    private int courseId;
    /**
     * type_id is kept as a raw string here, while ToeicModel reads the same key into a LessonType
     * enum.
     */
    @SerializedName("type_id")
    private String typeId;
    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("lesson_count")
    private int lessonCount;

    private String title;
    private String url;
    private String description;

    public int getCourseId() {
        return courseId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getLessonCount() {
        return lessonCount;
    }
}
