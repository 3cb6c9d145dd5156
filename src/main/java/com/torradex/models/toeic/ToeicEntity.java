/*
 * Gson response wrapper for a test session: time limits, the raw status code and the question
 * groups in data.
 */
package com.torradex.models.toeic;

import com.torradex.models.BaseResponse;
import com.torradex.utils.Constants;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ToeicEntity extends BaseResponse implements Serializable {
    public enum ExamStatus {
        NEW,
        DOING,
        DONE
    }

    @SerializedName("time_left")
    private float timeLeft;
    private int status;
    @SerializedName("time_to_do")
    private float fullTime;

    private ArrayList<Toeic> data;

    public float getTimeLeft() {
        return timeLeft;
    }

    public float getFullTime() {
        return fullTime;
    }

    public ArrayList<Toeic> getData() {
        return data;
    }

    /**
     * Maps the raw code to an enum: 0 gives NEW, 1 DOING, 2 DONE, and any other value, such as 5
     * or -1, falls back to NEW.
     */
    public ExamStatus getStatus() {
        switch (status) {
            case Constants.DOING:
                return ExamStatus.DOING;
            case Constants.NEW:
                return ExamStatus.NEW;
            case Constants.DONE:
                return ExamStatus.DONE;
            default:
                return ExamStatus.NEW;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
