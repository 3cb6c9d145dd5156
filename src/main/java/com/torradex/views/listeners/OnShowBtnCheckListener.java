package com.torradex.views.listeners;

import com.torradex.models.toeic.ToeicQuestion;

public interface OnShowBtnCheckListener {
    default void onShowBtnCheck(boolean isEnabled){}
    default void onShowBtnCheck(boolean isEnabled, ToeicQuestion question){}
}
