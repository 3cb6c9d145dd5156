/*
 * Callback fired when a player finishes playback.
 */
package com.torradex.views.listeners;

public interface OnPlayerCompletionListener {
    public void onCompletion();
}
