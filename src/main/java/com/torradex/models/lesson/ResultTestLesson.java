/*
 * Outcome of a lesson test as the server reports it: whether it was passed, the message to show
 * and the score percent.
 */
package com.torradex.models.lesson;

public class ResultTestLesson {
    private boolean isPass;
    private String message;
    private int percent;

    public ResultTestLesson(boolean isPass, String message, int percent) {
        this.isPass = isPass;
        this.message = message;
        this.percent = percent;
    }

    public boolean isPass() {
        return isPass;
    }

    public String getMessage() {
        return message;
    }

    public int getPercent() {
        return percent;
    }
}
