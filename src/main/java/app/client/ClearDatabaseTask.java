/*
 * Empties the local store by deleting every row from the conversations, messages, participants,
 * users and chatRequest tables of the writable ConversationDatabase; the tables themselves remain,
 * and the statements run one after another with no transaction.
 */
package app.client;

import app.client.db.ConversationDatabase;

import android.database.sqlite.SQLiteDatabase;

import com.stringee.StringeeClient;

public class ClearDatabaseTask implements Runnable {
    public final StringeeClient client;

    public ClearDatabaseTask(StringeeClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        SQLiteDatabase db = ConversationDatabase.getInstance(StringeeClient.e(client)).getWritableDatabase();
        db.execSQL("DELETE FROM conversations");
        db.execSQL("DELETE FROM messages");
        db.execSQL("DELETE FROM participants");
        db.execSQL("DELETE FROM users");
        db.execSQL("DELETE FROM chatRequest");
    }
}
