/*
 * Describes the skill_percent SQLite table through its name, column names and CREATE TABLE
 * statement, and carries one row's values as a plain object with getters and setters. The
 * auto-increment _id column has no matching field, so an object holds only the skill type, percent
 * and lesson id.
 */
package com.torradex.models.databases.percent;

public class SkillPercent {

    public static final String TABLE_SKILL_PERCENT = "skill_percent";

    public static final String COLUMN_AUTO_ID = "_id";
    public static final String COLUMN_SKILL_TYPE = "skill_type";
    public static final String COLUMN_PERCENT = "percent";
    public static final String COLUMN_LESSON_ID = "lesson_id";

    public SkillPercent(String skillType, int percent, String lessonId) {
        this.skillType = skillType;
        this.percent = percent;
        this.lessonId = lessonId;
    }

    /**
     * Rows are tied to a lesson only by the text lesson_id value, with no foreign key or unique
     * constraint, so one skill type can appear many times for the same lesson.
     */
    public static final String CREATE_TABLE_SKILL_PERCENT =
            "CREATE TABLE " + TABLE_SKILL_PERCENT + "(" +
                    COLUMN_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_SKILL_TYPE + " TEXT," +
                    COLUMN_PERCENT + " INTEGER," +
                    COLUMN_LESSON_ID + " TEXT"
                    + ")";

    private String skillType;
    private int percent;
    private String lessonId;

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

}
