/*
 * Callbacks for a conversation listening screen: listen start and stop, countdown start and end, a
 * tooltip shown at a position, and lists of finished recording or recognition results.
 */
package com.torradex.views.listeners;

import com.torradex.models.Conversation;

import java.util.ArrayList;

public interface OnListenConversationCallback {

    void onListenStart();

    void onListenStop();

    void onStartCountDown();

    void onEndCountDown(boolean isListening);

    void onItemToolTipShowed(int position);

    void onRecordComplete(ArrayList<Conversation> mList, boolean isAdvance);

    void onRecognizeComplete(ArrayList<Conversation> mList, boolean isAdvance);
}
