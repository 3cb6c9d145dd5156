/*
 * Reads and writes saved TOEIC progress through the SQLite helper it extends: one toeic row per
 * test holding its time, and one toeic_question row per answered question. The save methods work
 * as upserts: they first read every existing row with getAllToeic or getAllQuestion, then update
 * the match or insert a new row. Each method opens the writable database itself and closes it
 * before returning, so a read helper has closed its connection before the caller opens a fresh one
 * for the write.
 */
package com.torradex.models.databases.toeic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torradex.models.databases.SQLiteHelper;
import com.torradex.models.toeic.ToeicQuestion;

import java.util.ArrayList;

public class ToeicDBHelper extends SQLiteHelper {

    public ToeicDBHelper(Context context) {
        super(context);
    }

    /**
     * Stores an answer for one question of a test. It scans that test's questions and, when the
     * question id matches, updates only the answer; otherwise it inserts a new row. For example,
     * calling twice with question 12 leaves one row holding the second answer.
     */
    public void insertNewQuestion(final String id, int idQuestion, String answer) {

        ArrayList<ToeicQuestion> questions = getAllQuestion(id);
        boolean hasQuestion = false;
        for (ToeicQuestion question : questions) {
            if (question.getQuestionId() == idQuestion) {
                //Update
                hasQuestion = true;
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(ToeicDB.COLUMN_QUESTION_ANSWER, answer);
                // The update filters by question_id alone, which picks a single row because
                // question_id is the table's primary key.
                sqLiteDatabase.update(ToeicDB.TABLE_QUESTION, values,
                        ToeicDB.COLUMN_QUESTION_ID + " = ?", new String[]{String.valueOf(idQuestion)});
                sqLiteDatabase.close();
                break;
            }
        }

        if (!hasQuestion) {

            //Insert
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ToeicDB.COLUMN_ID, id);
            values.put(ToeicDB.COLUMN_QUESTION_ID, idQuestion);
            values.put(ToeicDB.COLUMN_QUESTION_ANSWER, answer);

            sqLiteDatabase.insert(ToeicDB.TABLE_QUESTION, null, values);
            sqLiteDatabase.close();
        }
    }

    /**
     * Records the time for a test, updating the toeic row when its id is already stored and
     * inserting one otherwise. The id string is parsed with Integer.valueOf inside the loop, so a
     * non-numeric id throws NumberFormatException whenever at least one test is stored; with an
     * empty table the loop never runs and nothing is parsed.
     */
    public void saveProgress(long time, String id) {
        boolean hasToeic = false;
        ArrayList<Integer> toeics = getAllToeic();
        for (Integer i : toeics) {
            // i is unboxed before the comparison, so this compares int values rather than two
            // Integer references.
            if (i == Integer.valueOf(id).intValue()) {
                hasToeic = true;
                SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(ToeicDB.COLUMN_TIME, time);
                sqLiteDatabase.update(ToeicDB.TABLE_TOEIC, values, ToeicDB.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
                sqLiteDatabase.close();
                break;
            }
        }

        if (!hasToeic) {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ToeicDB.COLUMN_ID, id);
            values.put(ToeicDB.COLUMN_TIME, time);
            sqLiteDatabase.insert(ToeicDB.TABLE_TOEIC, null, values);
            sqLiteDatabase.close();
        }
    }

    /**
     * Removes every saved answer for one test by listing its questions first and then deleting
     * each by question_id on one connection, closed at the end. A test with no questions opens and
     * closes the database without deleting anything.
     */
    public void deleteQuestions(String idToeic) {
        ArrayList<ToeicQuestion> questions = getAllQuestion(idToeic);

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        for (ToeicQuestion question : questions) {
            sqLiteDatabase.delete(ToeicDB.TABLE_QUESTION,
                    ToeicDB.COLUMN_QUESTION_ID + "=?", new String[]{String.valueOf(question.getQuestionId())});
        }

        sqLiteDatabase.close();
    }

    /**
     * Deletes only the toeic row; the test's question rows stay unless deleteQuestions is also
     * called.
     */
    public void deleteToeic(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(ToeicDB.TABLE_TOEIC, ToeicDB.COLUMN_ID + "=?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Returns the ids of all stored tests in cursor order, or an empty list when the table has no
     * rows.
     */
    public ArrayList<Integer> getAllToeic() {
        ArrayList<Integer> toeics = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Select All Query
        Cursor cursor = sqLiteDatabase.query(ToeicDB.TABLE_TOEIC,
                new String[]{ToeicDB.COLUMN_ID}, null, null, null, null,
                null, null);

        if (cursor.moveToFirst()) {
            do {
                Integer id = cursor.getInt(cursor.getColumnIndex(ToeicDB.COLUMN_ID));
                toeics.add(id);
            } while (cursor.moveToNext());
        }

        cursor.close();
        sqLiteDatabase.close();
        return toeics;
    }

    /**
     * Builds one question object from each row whose id column equals idToeic, passing question_id
     * and the answer column read with getInt. Returns an empty list when the test has no saved
     * answers.
     */
    public ArrayList<ToeicQuestion> getAllQuestion(String idToeic) {
        ArrayList<ToeicQuestion> questions = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        Cursor cursor = sqLiteDatabase.query(ToeicDB.TABLE_QUESTION,
                new String[]{ToeicDB.COLUMN_ID, ToeicDB.COLUMN_QUESTION_ID, ToeicDB.COLUMN_QUESTION_ANSWER},
                ToeicDB.COLUMN_ID + "=?",
                new String[]{String.valueOf(idToeic)}, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                ToeicQuestion question = new ToeicQuestion(
                        cursor.getInt(cursor.getColumnIndex(ToeicDB.COLUMN_QUESTION_ID)),
                        cursor.getInt(cursor.getColumnIndex(ToeicDB.COLUMN_QUESTION_ANSWER)));
                questions.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();

        return questions;
    }

    /**
     * Looks up the stored time for one test. Because id is the primary key, at most one row
     * matches, so the loop body runs no more than once.
     */
    public int getToeic(String id) {

        ArrayList<Integer> toeics = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        Cursor cursor = sqLiteDatabase.query(ToeicDB.TABLE_TOEIC,
                new String[]{ToeicDB.COLUMN_TIME}, ToeicDB.COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null,
                null, null);

        // -1 when no saved progress exists
        int amountTime;
        if (cursor.moveToFirst()) {
            do {
                amountTime = cursor.getInt(cursor.getColumnIndex(ToeicDB.COLUMN_TIME));
            } while (cursor.moveToNext());
        } else {
            amountTime = -1;
        }
        cursor.close();
        sqLiteDatabase.close();
        return amountTime;
    }
}
