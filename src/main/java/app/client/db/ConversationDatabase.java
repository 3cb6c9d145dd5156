/*
 * The client's local chat store under the name the client tasks import. Everything, including the
 * one shared instance that getInstance returns, lives in app.client.database.ConversationDatabase,
 * which this class extends.
 */
package app.client.db;

import android.content.Context;

public class ConversationDatabase extends app.client.database.ConversationDatabase {

    private ConversationDatabase(Context context) {
        super(context);
    }
}
