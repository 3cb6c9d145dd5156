/*
 * Commands sent to a fragment: toggle playback through a play/pause button, choose a subtitle
 * mode, start or stop recording, change playback speed, or switch character style.
 */
package com.torradex.views.listeners;

import com.torradex.views.widgets.mediaplayer.PlayPauseView;

public interface OnMessageToFragment {
    void onPlay(PlayPauseView buttonPlayPause);

    void onShowSub(SubType subType);

    void onRecord(boolean isRecord);

    void onChangeSpeed(Speed speed);

    void onChangeCharacter(boolean isSmiley);

    enum SubType{
        vietnamese,
        english,
        bilingual,
        hidden
    }

    enum Speed{
        normal,
        slow,
        slowest
    }
}
