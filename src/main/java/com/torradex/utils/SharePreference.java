/*
 * The app's stored settings, kept in one SharedPreferences file: the access token, the learning
 * time of the day ("millis,seconds"), cached course lists and the last lesson opened per course.
 */
package com.torradex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torradex.models.lesson.SaveLesson;

import java.util.ArrayList;

public class SharePreference {

    private static final String PREF_NAME = "com.torradex.english";
    private static final String TOKEN = "TOKEN";
    private static final String TIME = "TIME";
    private static final String POS_LESSON = "POS_LESSON";

    private final SharedPreferences mPref;

    public SharePreference(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void removeKey(String key) {
        mPref.edit().remove(key).apply();
    }

    public void saveToken(String token) {
        mPref.edit().putString(TOKEN, token).apply();
    }

    public String getToken() {
        return mPref.getString(TOKEN, "");
    }

    /**
     * Stores the day (as epoch millis) and the seconds learned on it, as "millis,seconds".
     */
    public void saveTime(long dateMillis, long seconds) {
        mPref.edit().putString(TIME, dateMillis + "," + seconds).apply();
    }

    /**
     * With nothing stored yet, today with no seconds learned.
     */
    public String getTime() {
        return mPref.getString(TIME, System.currentTimeMillis() + ",0");
    }

    /**
     * Whether the tooltip with this key has been shown once already.
     */
    public boolean isShowToolTip(String key) {
        return mPref.getBoolean(key, false);
    }

    public void saveShowToolTip(String key) {
        mPref.edit().putBoolean(key, true).apply();
    }

    public void saveBasicSubject(String key, String data) {
        mPref.edit().putString(key, data).apply();
    }

    public String getBasicSubject(String key) {
        return mPref.getString(key, "");
    }

    public void savePositionLesson(int courseId, int page, String lessonId) {
        String saved = mPref.getString(POS_LESSON, "");
        mPref.edit().putString(POS_LESSON, ParseJsonUtils.parseSavePosBasicLesson(saved, courseId, page, lessonId)).apply();
    }

    public ArrayList<SaveLesson> getPositionLesson() {
        return ParseJsonUtils.parseGetAllLessonSaved(mPref.getString(POS_LESSON, ""));
    }
}
