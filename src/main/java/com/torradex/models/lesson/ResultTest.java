/*
 * Holds the outcome shown after a test: the title of a course counted as passed, and the id and
 * title of a course suggested next. All three values come in through the constructor and can be
 * replaced later through setters. Nothing is checked or derived here.
 */
package com.torradex.models.lesson;

public class ResultTest {
    private String coursePassedTitle;
    private int courseSuggestdId;
    private String courseSuggestdTitle;

    public ResultTest(String coursePassedTitle, int courseSuggestdId, String courseSuggestdTitle) {
        this.coursePassedTitle = coursePassedTitle;
        this.courseSuggestdId = courseSuggestdId;
        this.courseSuggestdTitle = courseSuggestdTitle;
    }

    public String getCoursePassedTitle() {
        return coursePassedTitle;
    }

    public void setCoursePassedTitle(String coursePassedTitle) {
        this.coursePassedTitle = coursePassedTitle;
    }

    public int getCourseSuggestdId() {
        return courseSuggestdId;
    }

    public void setCourseSuggestdId(int courseSuggestdId) {
        this.courseSuggestdId = courseSuggestdId;
    }

    public String getCourseSuggestdTitle() {
        return courseSuggestdTitle;
    }

    public void setCourseSuggestdTitle(String courseSuggestdTitle) {
        this.courseSuggestdTitle = courseSuggestdTitle;
    }
}
