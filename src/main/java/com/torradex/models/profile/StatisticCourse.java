/*
 * Holds per-course progress as an id, a title, a learned count and a total lesson count. The
 * constructor takes learnedCount before totalLesson, which is the reverse of the field order.
 */
package com.torradex.models.profile;

public class StatisticCourse {
    private int courseId;
    private String title;
    private int totalLesson;
    private int learnedCount;

    public StatisticCourse(int courseId, String title, int learnedCount, int totalLesson) {
        this.courseId = courseId;
        this.title = title;
        this.totalLesson = totalLesson;
        this.learnedCount = learnedCount;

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

    public int getTotalLesson() {
        // A stored total of 0 is reported as 1, so dividing learnedCount by this value never
        // divides by zero. For example, 0 learned of 0 total gives 0 / 1 = 0. Negative totals are
        // returned unchanged.
        if(totalLesson==0){
            return 1;
        }
        return totalLesson;
    }

    public void setTotalLesson(int totalLesson) {
        this.totalLesson = totalLesson;
    }

    public int getLearnedCount() {
        return learnedCount;
    }

    public void setLearnedCount(int learnedCount) {
        this.learnedCount = learnedCount;
    }
}
