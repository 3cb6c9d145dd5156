/*
 * The saved reading position of one course: the course id, the post id of the last opened lesson
 * and the page that lesson was on. Page and lesson id are replaced when a newer position is saved
 * for the same course.
 */
package com.torradex.models.lesson;

public class SaveLesson {
    private int courseId;
    private String lessonId;
    private int page;

    public SaveLesson(int courseId, String lessonId, int page) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.page = page;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
