/*
 * Holds a learner's achievement summary: a level image, a level name, a vocabulary count, and how
 * many lessons are learned out of a total. Values come in through the constructor and go out
 * through getters and setters with no checks. Nothing keeps learnedCount at or below totalLesson.
 */
package com.torradex.models.profile;

public class Achievement {
    /**
     * These fields have no access modifier, so any class in com.torradex.models.profile can change
     * them directly without going through the setters.
     */
    String levelImage;
    String levelName;
    int vocaNumber;
    int learnedCount;
    int totalLesson;

    public Achievement(String levelImage, String levelName, int vocaNumber, int learnedCount, int totalLesson) {
        this.levelImage = levelImage;
        this.levelName = levelName;
        this.vocaNumber = vocaNumber;
        this.learnedCount = learnedCount;
        this.totalLesson = totalLesson;
    }

    public String getLevelImage() {
        return levelImage;
    }

    public void setLevelImage(String levelImage) {
        this.levelImage = levelImage;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getVocaNumber() {
        return vocaNumber;
    }

    public void setVocaNumber(int vocaNumber) {
        this.vocaNumber = vocaNumber;
    }

    public int getLearnedCount() {
        return learnedCount;
    }

    public void setLearnedCount(int learnedCount) {
        this.learnedCount = learnedCount;
    }

    public int getTotalLesson() {
        return totalLesson;
    }

    public void setTotalLesson(int totalLesson) {
        this.totalLesson = totalLesson;
    }
}
