/*
 * Describes the lesson_percent SQLite table through its name, column names and CREATE TABLE
 * statement, and carries one row's values as a plain object with getters and setters. The
 * auto-increment _id column has no matching field, so objects built here hold only the lesson id,
 * the percent and the course id.
 */
package com.torradex.models.databases.percent;

public class LessonPercent {

    public static final String TABLE_LESSON_PERCENT = "lesson_percent";

    public static final String COLUMN_AUTO_ID = "_id";
    public static final String COLUMN_ID = "lesson_id";
    public static final String COLUMN_PERCENT = "percent";
    public static final String COLUMN_COURSE_ID = "course_id";

    public LessonPercent(String id, int percent, String courseId) {
        this.id = id;
        this.percent = percent;
        this.courseId = courseId;
    }

    /**
     * The schema puts no unique constraint on lesson_id, so repeated inserts for the same lesson
     * create separate rows, each with its own _id.
     */
    public static final String CREATE_TABLE_LESSON_PERCENT =
            "CREATE TABLE " + TABLE_LESSON_PERCENT + "(" +
                    COLUMN_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_ID + " TEXT," +
                    COLUMN_PERCENT + " INTEGER," +
                    COLUMN_COURSE_ID + " TEXT"
                    + ")";

    private String id;
    private int percent;
    private String courseId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }


}
