/*
 * One learn-play listening question tied to a stretch of the video: start and end time in
 * milliseconds (parsed from "H:M:S.ms" text), the sentence text, the choices and the index of the
 * correct one. It also keeps the player's state for the question: the answer given (null while
 * unanswered), the index of the chosen choice (-1 while none), and whether it is selected in the
 * list and has been listened to.
 */
package com.torradex.models.question;

public class LearnPlayQuestion {
    private long startTime;
    private long endTime;
    private String text;
    private String[] choices;
    private int correctIndex;
    private String answer;
    private int answerSelected = -1;
    private boolean isSelected;
    private boolean isListen;

    public LearnPlayQuestion(String startTime, String endTime, String text, String[] choices, int correctIndex) {
        this.startTime = getDuration(startTime);
        this.endTime = getDuration(endTime);
        this.text = text;
        this.choices = choices;
        this.correctIndex = correctIndex;
    }

    /**
     * Same "H:M:S.ms" rule as Subtitles: "00:01:02.345" gives 62345.
     */
    private long getDuration(String time) {
        String[] datePlTime = time.split(":");
        int hour = Integer.valueOf(datePlTime[0]);
        int minute = Integer.valueOf(datePlTime[1]);

        String[] secAndMs = datePlTime[2].split("\\.");
        return hour * 60 * 60 * 1000 + minute * 60 * 1000 + Integer.valueOf(secAndMs[0]) * 1000 + Integer.valueOf(secAndMs[1]);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getText() {
        return text;
    }

    public String[] getChoices() {
        return choices;
    }

    /**
     * The text of the correct choice.
     */
    public String getCorrect() {
        return choices[correctIndex];
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Passing null clears the answer, so the question counts as unanswered again.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * True once an answer has been given.
     */
    public boolean isAnswer() {
        return answer != null;
    }

    /**
     * True when the answer given is the text of the correct choice; false while unanswered.
     */
    public boolean isCorrect() {
        return answer != null && answer.equals(getCorrect());
    }

    public int getAnswerSelected() {
        return answerSelected;
    }

    public void setAnswerSelected(int answerSelected) {
        this.answerSelected = answerSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isListen() {
        return isListen;
    }

    public void setListen(boolean listen) {
        isListen = listen;
    }
}
