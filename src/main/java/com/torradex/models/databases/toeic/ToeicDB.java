/*
 * Holds the table names, column names and CREATE TABLE statements for two tables: toeic, keyed by
 * an integer id with a time value, and toeic_question, whose id column holds the owning test id.
 */
package com.torradex.models.databases.toeic;

public class ToeicDB {

    public static final String TABLE_TOEIC = "toeic";
    public static final String TABLE_QUESTION = "toeic_question";


    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_QUESTION_ID = "question_id";
    public static final String COLUMN_QUESTION_ANSWER = "answer";

    /**
     * question_id alone is the primary key, so one question number cannot be stored under two
     * different test ids.
     */
    public static final String CREATE_TABLE_TOEIC_QUESTION =
            "CREATE TABLE " + TABLE_QUESTION + "(" +
                    COLUMN_QUESTION_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_ID + " INTEGER," +
                    COLUMN_QUESTION_ANSWER + " TEXT"
                    + ")";

    public static final String CREATE_TABLE_TOEIC =
            "CREATE TABLE " + TABLE_TOEIC + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_TIME + " INTEGER"
                    + ")";

    private int id;
    private long timeRemain;
}
