/*
 * Read-only Gson model for one topic of the test, identified by specialized_id, with a title,
 * image, description and a lesson type.
 */
package com.torradex.models.toeic;

import com.torradex.models.enums.LessonType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ToeicModel implements Serializable {
    @SerializedName("specialized_id")
    private int id;
    private String title;
    /**
     * Gson matches the JSON value against LessonType's constants; a value with no matching
     * constant leaves this field null.
     */
    @SerializedName("type_id")
    private LessonType typeId;
    @SerializedName("image_url")
    private String imageUrl;
    private String description;

    public int getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public LessonType getTypeId() {
        return typeId;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public String getDescription() {
        return description;
    }
}
