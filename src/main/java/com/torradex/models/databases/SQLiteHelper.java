/*
 * Opens one SQLite database file, shared by its subclasses, and creates the dictionary,
 * conversation, progress and TOEIC tables in it. onCreate runs when the file does not yet exist,
 * and onUpgrade runs when the stored version is below DATABASE_VERSION.
 */
package com.torradex.models.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torradex.models.databases.conversation.ConversationDB;
import com.torradex.models.databases.dictionary.Dictionary;

public class SQLiteHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "bibo_english";


    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share one try block, so a failing statement skips the rest. The exception
        // is only printed, and onCreate then returns normally.
        try {
            db.execSQL(Dictionary.CREATE_TABLE_RECENT);
            db.execSQL(Dictionary.CREATE_TABLE_FAVORITE);
            db.execSQL(ConversationDB.CREATE_TABLE_CONVERSATION);
            db.execSQL(ConversationDB.CREATE_TABLE_SENTENCE);
            db.execSQL("CREATE TABLE course_percent(_id INTEGER PRIMARY KEY AUTOINCREMENT,course_id TEXT,percent INTEGER)");
            db.execSQL("CREATE TABLE lesson_percent(_id INTEGER PRIMARY KEY AUTOINCREMENT,lesson_id TEXT,percent INTEGER,course_id TEXT)");
            db.execSQL("CREATE TABLE skill_percent(_id INTEGER PRIMARY KEY AUTOINCREMENT,skill_type TEXT,percent INTEGER,lesson_id TEXT)");

            db.execSQL("CREATE TABLE toeic(id INTEGER PRIMARY KEY,time INTEGER)");
            db.execSQL("CREATE TABLE toeic_question(question_id INTEGER PRIMARY KEY,id INTEGER,answer TEXT)");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // The TOEIC tables were added in version 5
         if (oldVersion < 5) {
             db.execSQL("CREATE TABLE toeic(id INTEGER PRIMARY KEY,time INTEGER)");
             db.execSQL("CREATE TABLE toeic_question(question_id INTEGER PRIMARY KEY,id INTEGER,answer TEXT)");
         }
     }

}
