/*
 * The client's local chat store, an SQLite database with the tables conversations, messages,
 * participants, users and chatRequest. Conversations, messages and participants are kept per
 * current user (the user_id / owner columns), so several accounts on one device do not mix. One
 * instance per process; app.client.db.ConversationDatabase is the same store under the name the
 * client tasks import.
 */
package app.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.stringee.messaging.ChatRequest;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the client's chat data in SQLite and maps it to and from the messaging library's objects.
 * The first getInstance call builds the one shared instance, whose constructor opens the writable
 * database; SQLiteOpenHelper runs onCreate only when the file is first made, and that creates all
 * five tables. Readers run raw queries and turn each cursor row into an object. Writers turn
 * objects into ContentValues, mostly inserting with replace on the table's primary key. Each query
 * closes its cursor in a finally block, so an exception while mapping a row does not leave the
 * cursor open.
 */
public class ConversationDatabase extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper opens or creates this file in the app's databases directory.
     */
    private static final String NAME = "stringee_conversations.db";
    private static final int VERSION = 1;

    /**
     * Read and written only inside the synchronized getInstance, so two threads cannot each build
     * an instance.
     */
    private static ConversationDatabase instance;

    /** The open database, read directly by tasks that run their own queries. */
    public final SQLiteDatabase db;

    /**
     * Protected so that a subclass can call it. Only the application context is passed on, so the
     * singleton never holds on to an Activity that was given to it.
     */
    protected ConversationDatabase(Context context) {
        super(context.getApplicationContext(), NAME, null, VERSION);
        // Opening the database here creates the file and runs onCreate on first use. Every method
        // below uses this one handle.
        db = getWritableDatabase();
    }

    /**
     * The first caller's context decides which database is opened; the contexts of later calls are
     * ignored.
     */
    public static synchronized ConversationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The key (id, user_id) lets one conversation id be stored once for each user, and
        // saveConversation's replace depends on that key.
        database.execSQL("CREATE TABLE conversations (id TEXT NOT NULL, user_id TEXT NOT NULL, name TEXT,"
                + " is_group INTEGER NOT NULL DEFAULT 0, updated_at INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (id, user_id))");
        // row_id is the only unique column. Neither local_id nor id is unique, so a lookup by
        // either one may match more than one row.
        database.execSQL("CREATE TABLE messages (row_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id TEXT, id TEXT,"
                + " conversation_id TEXT NOT NULL, user_id TEXT NOT NULL, sender_id TEXT, seq INTEGER, content TEXT,"
                + " type INTEGER, msg_type INTEGER, state INTEGER, created_at INTEGER, deleted INTEGER,"
                + " latitude REAL, longitude REAL, file_url TEXT, thumbnail_url TEXT, duration INTEGER, image_ratio REAL,"
                + " contact TEXT, file_name TEXT, file_length INTEGER, sticker_category TEXT, sticker_name TEXT,"
                + " custom_data TEXT)");
        // One row per user per conversation; insertParticipant replaces a row that has the same
        // pair.
        database.execSQL("CREATE TABLE participants (conversation_id TEXT NOT NULL, user_id TEXT NOT NULL,"
                + " last_msg_received_seq INTEGER NOT NULL DEFAULT 0, last_msg_seen_seq INTEGER NOT NULL DEFAULT 0,"
                + " role TEXT, PRIMARY KEY (conversation_id, user_id))");
        // Keyed only by user_id, so a user's profile is shared by every account on the device.
        database.execSQL("CREATE TABLE users (user_id TEXT PRIMARY KEY, name TEXT, avatar_url TEXT)");
        // This table has no key, so nothing here stops two rows for the same conversation and
        // user.
        database.execSQL("CREATE TABLE chatRequest (conversation_id TEXT NOT NULL, user_id TEXT NOT NULL,"
                + " state INTEGER NOT NULL, updated_at INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    // ---- conversations ----

    public Conversation getConversation(String conversationId, String userId) {
        // The selected columns must stay in the order id, name, is_group, updated_at, because
        // readConversation reads them by position.
        Cursor cursor = db.rawQuery("SELECT id, name, is_group, updated_at FROM conversations WHERE id = ? AND user_id = ?",
                new String[]{conversationId, userId});
        try {
            // Returns null when no row matches; otherwise it returns the first row.
            return cursor.moveToFirst() ? readConversation(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The user's conversations, most recently updated first. */
    public List<Conversation> getConversationsByUser(String userId) {
        return queryConversations("SELECT id, name, is_group, updated_at FROM conversations WHERE user_id = ?"
                + " ORDER BY updated_at DESC", new String[]{userId});
    }

    /** The user's group conversations (flag true) or one-to-one conversations (flag false). */
    public List<Conversation> getConversationsByFlag(String userId, boolean flag) {
        // The flag is passed as the text "1" or "0". The column has INTEGER affinity, so SQLite
        // turns the text into a number before comparing; for example, true becomes "1" and matches
        // rows stored with is_group 1.
        return queryConversations("SELECT id, name, is_group, updated_at FROM conversations WHERE user_id = ? AND is_group = ?"
                + " ORDER BY updated_at DESC", new String[]{userId, flag ? "1" : "0"});
    }

    /** Inserts the conversation for the user, or replaces the stored one. */
    public void saveConversation(Conversation conversation, String userId) {
        ContentValues values = new ContentValues();
        values.put("id", conversation.getId());
        values.put("user_id", userId);
        values.put("name", conversation.getName());
        // Stored as 1 or 0; readConversation treats any value other than 0 as true.
        values.put("is_group", conversation.isGroup() ? 1 : 0);
        values.put("updated_at", conversation.getUpdatedAt());
        // When a row with the same (id, user_id) exists, it is replaced, so its name, group flag
        // and updated_at become the new values.
        db.insertWithOnConflict("conversations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<Conversation> queryConversations(String sql, String[] args) {
        List<Conversation> conversations = new ArrayList<>();
        // Builds the list in the order the SQL sorts it; it is empty, not null, when nothing
        // matches.
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                conversations.add(readConversation(cursor));
            }
        } finally {
            cursor.close();
        }
        return conversations;
    }

    private Conversation readConversation(Cursor cursor) {
        // Reads columns 0 to 3 in the same order that each conversation query selects them.
        return new Conversation(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0, cursor.getLong(3));
    }

    // ---- chat requests ----

    public List<ChatRequest> getChatRequests(String userId) {
        List<ChatRequest> requests = new ArrayList<>();
        // Returns every row of the user, including duplicates, newest updated_at first.
        Cursor cursor = db.rawQuery("SELECT conversation_id, state, updated_at FROM chatRequest WHERE user_id = ?"
                + " ORDER BY updated_at DESC", new String[]{userId});
        try {
            while (cursor.moveToNext()) {
                requests.add(new ChatRequest(cursor.getString(0), cursor.getInt(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return requests;
    }

    // ---- users ----

    public User getUser(String userId) {
        Cursor cursor = db.rawQuery("SELECT name, avatar_url FROM users WHERE user_id = ?", new String[]{userId});
        try {
            // Returns null when the user is not stored. When the user is found, the name and
            // avatar may still be null if they were saved as null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User(userId);
            user.setName(cursor.getString(0));
            user.setAvatarUrl(cursor.getString(1));
            return user;
        } finally {
            cursor.close();
        }
    }

    public void insertUser(User user) {
        // Replaces any stored row for this user id as a whole, so fields that are null on the User
        // become null in the table.
        db.insertWithOnConflict("users", null, userValues(user), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateUser(User user) {
        // Changes only a row that already exists. When the user is absent nothing is written, and
        // the number of rows changed is not checked.
        db.update("users", userValues(user), "user_id = ?", new String[]{user.getUserId()});
    }

    private ContentValues userValues(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("name", user.getName());
        values.put("avatar_url", user.getAvatarUrl());
        return values;
    }

    // ---- participants ----

    public boolean hasParticipant(String conversationId, String userId) {
        // Selects the constant 1 because only whether a row exists matters; moveToFirst is true
        // when at least one row matches.
        Cursor cursor = db.rawQuery("SELECT 1 FROM participants WHERE conversation_id = ? AND user_id = ?",
                new String[]{conversationId, userId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void insertParticipant(String conversationId, String userId, long lastMsgReceivedSeq, long lastMsgSeenSeq, String role) {
        ContentValues values = new ContentValues();
        values.put("conversation_id", conversationId);
        values.put("user_id", userId);
        values.put("last_msg_received_seq", lastMsgReceivedSeq);
        values.put("last_msg_seen_seq", lastMsgSeenSeq);
        values.put("role", role);
        // Replacing a row resets both sequence numbers and the role to the values passed in.
        db.insertWithOnConflict("participants", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateLastMsgReceivedSeq(String conversationId, String userId, long seq) {
        ContentValues values = new ContentValues();
        values.put("last_msg_received_seq", seq);
        // Changes only last_msg_received_seq of an existing participant row. If the row is
        // missing, nothing is inserted.
        db.update("participants", values, "conversation_id = ? AND user_id = ?", new String[]{conversationId, userId});
    }

    // ---- messages ----

    /**
     * The message stored for userId in the conversation, found by its local id when byLocalId is
     * true and by the server's message id otherwise; null when there is none.
     */
    public Message getMessage(String conversationId, String id, String userId, boolean byLocalId) {
        // The column name is one of two fixed strings and never comes from the caller; only the
        // values are bound as arguments.
        String column = byLocalId ? "local_id" : "id";
        Cursor cursor = db.rawQuery("SELECT * FROM messages WHERE conversation_id = ? AND user_id = ? AND " + column + " = ?",
                new String[]{conversationId, userId, id});
        try {
            return cursor.moveToFirst() ? readMessage(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Stores a new message; one without a local id gets its row number as local id. */
    public void insertMessage(Message message) {
        // insert returns -1 on failure, and in that case the local id step below is skipped.
        long rowId = db.insert("messages", null, messageValues(message));
        if (rowId != -1 && (message.getLocalId() == null || message.getLocalId().length() == 0)) {
            message.e(String.valueOf(rowId));
            ContentValues values = new ContentValues();
            values.put("local_id", message.getLocalId());
            // A second write is needed because the row number is known only after the insert
            // returns. The row is found by row_id, its one unique column; for example, a message
            // inserted as row 7 gets its local_id column set to whatever getLocalId returns after
            // the call above.
            db.update("messages", values, "row_id = ?", new String[]{String.valueOf(rowId)});
        }
    }

    /** Rewrites the stored copy of the message, matched by conversation, user and message id. */
    public void updateMessage(Message message) {
        // Rewrites every column from the message's current values. Rows whose id column is
        // different or NULL do not match, because in SQL "= ?" is never true for NULL.
        db.update("messages", messageValues(message), "conversation_id = ? AND user_id = ? AND id = ?",
                new String[]{message.getConversationId(), message.getUserId(), message.getId()});
    }

    private ContentValues messageValues(Message message) {
        ContentValues values = new ContentValues();
        values.put("local_id", message.getLocalId());
        values.put("id", message.getId());
        values.put("conversation_id", message.getConversationId());
        values.put("user_id", message.getUserId());
        values.put("sender_id", message.getSenderId());
        values.put("seq", message.getSequence());
        values.put("content", message.getText());
        values.put("type", message.getType());
        values.put("msg_type", message.getMsgType());
        // The state is stored as its ordinal, or -1 when it is null, and readMessage turns the
        // number back into a constant. The order of Message.State's constants therefore decides
        // how stored rows read back.
        values.put("state", message.getState() == null ? -1 : message.getState().ordinal());
        values.put("created_at", message.getCreatedAt());
        values.put("deleted", message.isDeleted() ? 1 : 0);
        values.put("latitude", message.getLatitude());
        values.put("longitude", message.getLongitude());
        values.put("file_url", message.getFileUrl());
        values.put("thumbnail_url", message.getThumbnailUrl());
        values.put("duration", message.getDuration());
        values.put("image_ratio", message.getImageRatio());
        values.put("contact", message.getContact());
        values.put("file_name", message.getFileName());
        values.put("file_length", message.getFileLength());
        values.put("sticker_category", message.getStickerCategory());
        values.put("sticker_name", message.getStickerName());
        // The custom data is stored as JSON text, and readMessage parses it again.
        values.put("custom_data", message.getCustomData() == null ? null : message.getCustomData().toString());
        return values;
    }

    private Message readMessage(Cursor cursor) {
        Message message = new Message();
        // The query is SELECT *, so columns are found by name. getColumnIndexOrThrow throws
        // IllegalArgumentException if the table lacks a column.
        message.e(cursor.getString(cursor.getColumnIndexOrThrow("local_id")));
        message.d(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        message.c(cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")));
        message.a(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
        message.f(cursor.getString(cursor.getColumnIndexOrThrow("sender_id")));
        message.b(cursor.getLong(cursor.getColumnIndexOrThrow("seq")));
        message.g(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        message.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        message.b(cursor.getInt(cursor.getColumnIndexOrThrow("msg_type")));
        int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        // A stored -1 becomes null; any other value is used as an index into
        // Message.State.values().
        message.setState(state < 0 ? null : Message.State.values()[state]);
        message.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("created_at")));
        message.a(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) != 0);
        message.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        message.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        message.setFileUrl(cursor.getString(cursor.getColumnIndexOrThrow("file_url")));
        message.setThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
        message.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
        message.setImageRatio(cursor.getFloat(cursor.getColumnIndexOrThrow("image_ratio")));
        message.setContact(cursor.getString(cursor.getColumnIndexOrThrow("contact")));
        message.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
        message.setFileLength(cursor.getLong(cursor.getColumnIndexOrThrow("file_length")));
        message.setStickerCategory(cursor.getString(cursor.getColumnIndexOrThrow("sticker_category")));
        message.setStickerName(cursor.getString(cursor.getColumnIndexOrThrow("sticker_name")));
        String customData = cursor.getString(cursor.getColumnIndexOrThrow("custom_data"));
        // A NULL column leaves the custom data unset.
        if (customData != null) {
            try {
                message.setCustomData(new JSONObject(customData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }
}
