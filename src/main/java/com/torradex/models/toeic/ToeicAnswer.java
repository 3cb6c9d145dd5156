/*
 * Gson model for the learner's saved choice on a question; index is 1-based, since ToeicQuestion
 * subtracts one before looking up the choice text.
 */
package com.torradex.models.toeic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ToeicAnswer implements Serializable {
    @SerializedName("choice_index")
    private int index;

    @SerializedName("updated_at")
    private String update;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
