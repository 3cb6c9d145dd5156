/*
 * Represents a course entry with an id, a title, in-progress and finished counts kept as Strings,
 * and a selection flag. The counts are stored as the given text, so any arithmetic on them needs
 * parsing by the caller.
 */
package com.torradex.models.profile;

public class Course {
    int courseId;
    String title;
    String doingNumber;
    String doneNumber;
    /**
     * Starts false for every new instance because the constructor leaves it untouched; only
     * setSelect changes it.
     */
    boolean isSelect = false;

    public Course(int courseId, String title, String doingNumber, String doneNumber) {
        this.courseId = courseId;
        this.title = title;
        this.doingNumber = doingNumber;
        this.doneNumber = doneNumber;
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

    public String getDoingNumber() {
        return doingNumber;
    }

    public void setDoingNumber(String doingNumber) {
        this.doingNumber = doingNumber;
    }

    public String getDoneNumber() {
        return doneNumber;
    }

    public void setDoneNumber(String doneNumber) {
        this.doneNumber = doneNumber;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
