package com.torradex.views.listeners;

import com.torradex.models.toeic.ToeicQuestion;

public interface OnShowBtnCheckListener {
    default void onShowBtnCheck(boolean isEnabled){}
    // PracticeListenFragment calls this form; hosts that need only the flag (the TOEIC listening
    // practice) get it through the one-argument form.
    default void onShowBtnCheck(boolean isEnabled, ToeicQuestion question){ onShowBtnCheck(isEnabled); }
}
