/*
 * Names two tables and carries one row of either. The conversation table holds one step and role
 * per conversation id, and the sentence table holds many recorded sentence paths per conversation
 * id. The constructor used decides which fields are filled.
 */
package com.torradex.models.databases.conversation;

public class ConversationDB {
    public static final String TABLE_CONVERSATION = "conversation";
    public static final String COLUMN_ID = "conversation_id";
    public static final String COLUMN_STEP = "step";
    public static final String COLUMN_ROLE = "role";

    /**
     * conversation_id is the primary key here, so a conversation has at most one row.
     */
    public static final String CREATE_TABLE_CONVERSATION = "CREATE TABLE "
            + TABLE_CONVERSATION + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_STEP + " INTEGER ,"
            + COLUMN_ROLE + " INTEGER"
            + ")";

    public static final String TABLE_SENTENCE = "sentence";
    public static final String COLUMN_AUTO_ID = "_id";
    public static final String COLUMN_SENTENCE_ID = "sentence_id";
    public static final String COLUMN_SENTENCE_PATH = "sentence_path";

    /**
     * Rows get their own auto-increment _id, and conversation_id repeats once for each sentence of
     * that conversation.
     */
    public static final String CREATE_TABLE_SENTENCE = "CREATE TABLE "
            + TABLE_SENTENCE + "("
            + COLUMN_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_ID + " INTEGER,"
            + COLUMN_ROLE + " INTEGER,"
            + COLUMN_SENTENCE_ID + " INTEGER,"
            + COLUMN_SENTENCE_PATH + " TEXT"
            + ")";

    private int id;
    private int sentenceId;
    private int role;
    private int step;
    private String path;

    /**
     * This is the sentence-row form, and step stays 0. Its argument order is id, role, sentenceId,
     * path, which differs from the other constructor.
     */
    public ConversationDB(int id, int role, int sentenceId, String path) {
        this.id = id;
        this.sentenceId = sentenceId;
        this.path = path;
        this.role = role;
    }

    /**
     * This is the conversation-row form; sentenceId stays 0 and path stays null.
     */
    public ConversationDB(int id, int step, int role) {
        this.id = id;
        this.step = step;
        this.role = role;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(int sentenceId) {
        this.sentenceId = sentenceId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Matches on id, sentenceId and role only, so two objects that differ just in step or path
     * count as equal. A null argument throws NullPointerException.
     */
    public boolean equal(ConversationDB conversationDB) {
        return this.id == conversationDB.getId() && this.sentenceId == conversationDB.getSentenceId() && this.role == conversationDB.getRole();
    }
}
