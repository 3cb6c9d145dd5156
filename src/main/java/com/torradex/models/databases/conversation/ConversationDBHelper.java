/*
 * Reads and writes the conversation and sentence tables through the shared SQLiteHelper database.
 * Each public method opens the writable database, runs its query or change, and closes it before
 * returning, so calls stand alone and may call each other. The insert methods first read existing
 * rows to choose between an update and an insert. The sentence reader also removes rows whose file
 * is gone, so reading can change the table.
 */
package com.torradex.models.databases.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torradex.models.databases.SQLiteHelper;

import java.io.File;
import java.util.ArrayList;

public class ConversationDBHelper extends SQLiteHelper {
    public ConversationDBHelper(Context context) {
        super(context);
    }

    /**
     * Upserts one conversation row by id. It scans every stored conversation rather than a
     * filtered query, so the cost grows with the table size.
     */
    public void insertNewConversation(ConversationDB conversationDB) {
        boolean isExist = false;
        ArrayList<ConversationDB> lstConversationDB = getAllConversation();
        for (ConversationDB cdb : lstConversationDB) {
            if (cdb.getId() == conversationDB.getId()) {
                isExist = true;
                break;
            }
        }
        // A match rewrites role and step for that id. For example, stored (7, step 2, role 1) with
        // input (7, step 3, role 1) leaves one row with step 3.
        if (isExist) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ConversationDB.COLUMN_ROLE, conversationDB.getRole());
            values.put(ConversationDB.COLUMN_STEP, conversationDB.getStep());
            db.update(ConversationDB.TABLE_CONVERSATION, values, ConversationDB.COLUMN_ID + " = ?", new String[]{String.valueOf(conversationDB.getId())});
            db.close();
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ConversationDB.COLUMN_ID, conversationDB.getId());
            values.put(ConversationDB.COLUMN_ROLE, conversationDB.getRole());
            values.put(ConversationDB.COLUMN_STEP, conversationDB.getStep());
            // Reached only when no stored row has this id; SQLiteDatabase.insert returns -1 and
            // adds nothing if the primary key already exists.
            db.insert(ConversationDB.TABLE_CONVERSATION, null, values);
            db.close();
        }

    }

    /**
     * Deletes the conversation row only; sentence rows with the same conversation id stay in the
     * sentence table.
     */
    public void deleteConversation(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(ConversationDB.TABLE_CONVERSATION, ConversationDB.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Returns null when no row has this id. Because conversation_id is the primary key, the loop
     * sees at most one row; if there were more, the last one read would win.
     */
    public ConversationDB getConversation(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(ConversationDB.TABLE_CONVERSATION, new String[]{ConversationDB.COLUMN_ID, ConversationDB.COLUMN_STEP, ConversationDB.COLUMN_ROLE}, ConversationDB.COLUMN_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        ConversationDB res = null;
        if (cursor.moveToFirst()) {
            do {
                res = new ConversationDB(cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_ID)), cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_STEP)), cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_ROLE)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return res;
    }


    /**
     * Looks only among sentences of the same conversation id that getAllConversationSentence
     * returns. Rows with a null path or a missing file therefore never count as a match.
     */
    public void insertSentenceConversation(ConversationDB conversationDB) {
        boolean isExist = false;
        ArrayList<ConversationDB> lstConversationDB = getAllConversationSentence(conversationDB.getId());
        for (ConversationDB sdb : lstConversationDB) {
            if (sdb.equal(conversationDB)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ConversationDB.COLUMN_SENTENCE_PATH, conversationDB.getPath());
            // The update matches on conversation id and sentence id, without role, and changes
            // only the stored path.
            db.update(ConversationDB.TABLE_SENTENCE, values, ConversationDB.COLUMN_ID + " = ? AND " + ConversationDB.COLUMN_SENTENCE_ID + " = ?", new String[]{String.valueOf(conversationDB.getId()), String.valueOf(conversationDB.getSentenceId())});
            db.close();
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ConversationDB.COLUMN_ID, conversationDB.getId());
            values.put(ConversationDB.COLUMN_SENTENCE_ID, conversationDB.getSentenceId());
            values.put(ConversationDB.COLUMN_ROLE, conversationDB.getRole());
            values.put(ConversationDB.COLUMN_SENTENCE_PATH, conversationDB.getPath());
            db.insert(ConversationDB.TABLE_SENTENCE, null, values);
            db.close();
        }

    }


    /**
     * Builds objects with the step constructor, so every result has sentenceId 0 and path null. An
     * empty table gives an empty list.
     */
    public ArrayList<ConversationDB> getAllConversation() {
        ArrayList<ConversationDB> lstConversationDB = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(ConversationDB.TABLE_CONVERSATION, new String[]{ConversationDB.COLUMN_ID, ConversationDB.COLUMN_STEP, ConversationDB.COLUMN_ROLE}, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                ConversationDB conversationDB = new ConversationDB(cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_ID)), cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_STEP)), cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_ROLE)));
                lstConversationDB.add(conversationDB);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lstConversationDB;
    }

    /**
     * Returns the sentences of one conversation. Rows with a null path are skipped but not
     * deleted.
     */
    public ArrayList<ConversationDB> getAllConversationSentence(int id) {
        ArrayList<ConversationDB> lstConversationDB = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(ConversationDB.TABLE_SENTENCE, new String[]{ConversationDB.COLUMN_ID, ConversationDB.COLUMN_ROLE, ConversationDB.COLUMN_SENTENCE_ID, ConversationDB.COLUMN_SENTENCE_PATH}, ConversationDB.COLUMN_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int currentId = cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_SENTENCE_ID));
                String path = cursor.getString(cursor.getColumnIndex(ConversationDB.COLUMN_SENTENCE_PATH));
                if (path != null) {
                    File file = new File(path);
                    // Drop records whose recording file no longer exists
                    if (!file.exists()) {
                        // Deletion matches both the conversation id and the sentence id, so only
                        // this conversation's row is removed.
                        db.delete(ConversationDB.TABLE_SENTENCE, ConversationDB.COLUMN_ID + " = ? AND " + ConversationDB.COLUMN_SENTENCE_ID + " = ?", new String[]{String.valueOf(id), String.valueOf(currentId)});
                    } else {
                        ConversationDB conversationDB = new ConversationDB(cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_ID)), cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_ROLE)), cursor.getInt(cursor.getColumnIndex(ConversationDB.COLUMN_SENTENCE_ID)), cursor.getString(cursor.getColumnIndex(ConversationDB.COLUMN_SENTENCE_PATH)));
                        lstConversationDB.add(conversationDB);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lstConversationDB;
    }

    /**
     * Takes a sentence id, not the auto _id or a conversation id.
     */
    public void deleteSentence(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(ConversationDB.TABLE_SENTENCE, ConversationDB.COLUMN_SENTENCE_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }
}
