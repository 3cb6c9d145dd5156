/*
 * The app's stored settings, kept in one SharedPreferences file: the access token, the learning
 * time of the day ("millis,seconds"), cached course lists and the last lesson opened per course.
 */
package com.torradex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.torradex.models.enums.RemindType;
import com.torradex.models.lesson.SaveLesson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Each method opens its own editor and commits with apply(), which updates the in-memory values at
 * once and writes to disk later, so a read right after a save sees the new value. Reads fall back
 * to a default when nothing is stored. Some keys are fixed, some are a prefix plus a course id or
 * version, and the tooltip flags use the caller's key as it stands, in the same file.
 */
public class SharePreference {

    private static final String PREF_NAME = "com.torradex.english";
    private static final String TOKEN = "TOKEN";
    private static final String TIME = "TIME";
    private static final String POS_LESSON = "POS_LESSON";
    private static final String UPDATE_VERSION = "UPDATE_VERSION_";
    private static final String FIRST_LAUNCHER = "FIRST_LAUNCHER";
    private static final String SHOW_BILLING = "SHOW_BILLING";
    private static final String SHOW_OVERVIEW = "SHOW_OVERVIEW_";
    private static final String DISABLE_INTRO_LEARN_PLAY = "DISABLE_INTRO_LEARN_PLAY";
    private static final String DISABLE_LEARN_VOCAL_DIALOG = "DISABLE_LEARN_VOCAL_DIALOG";
    private static final String SHOW_WIDGET = "SHOW_WIDGET";
    private static final String FONT_SIZE = "FONT_SIZE";
    private static final String TARGET_NUMBER = "TARGET_NUMBER";
    private static final String LEARNED_NUMBER = "LEARNED_NUMBER";
    private static final String PLAN_REMIND = "PLAN_REMIND";
    private static final String ALARM_TIME = "ALARM_TIME";
    private static final String DEFAULT_ALARM_TIME = "7:00,11:30,17:00,21:00,7:30,12:00,20:00,8:00,20:30";
    private static final String SEARCH_URL = "SEARCH_URL";
    private static final String STACK_URL = "STACK_URL";
    private static final String CACHE_URL = "CACHE_URL";

    private final SharedPreferences mPref;

    /**
     * The same file is opened on every construction, so any number of short-lived instances share
     * one set of values.
     */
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
        // The default is computed at the call, so until saveTime runs each read returns the
        // current moment with 0 seconds.
        return mPref.getString(TIME, System.currentTimeMillis() + ",0");
    }

    /**
     * Whether the tooltip with this key has been shown once already.
     */
    public boolean isShowToolTip(String key) {
        // CommonUtils checks this flag and then sets it, so each prompt key shows once.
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
        // This is a read-modify-write. The stored text and the new position go to ParseJsonUtils,
        // and the text it returns replaces the old one.
        String saved = mPref.getString(POS_LESSON, "");
        mPref.edit().putString(POS_LESSON, ParseJsonUtils.parseSavePosBasicLesson(saved, courseId, page, lessonId)).apply();
    }

    public ArrayList<SaveLesson> getPositionLesson() {
        return ParseJsonUtils.parseGetAllLessonSaved(mPref.getString(POS_LESSON, ""));
    }

    public void saveUpdateVersion(String version, boolean done) {
        // The key is the prefix plus the version text as given, so each version gets its own flag.
        mPref.edit().putBoolean(UPDATE_VERSION + version, done).apply();
    }

    /**
     * Whether the one-time step of this version has run.
     */
    public boolean isUpdateVersion(String version) {
        return mPref.getBoolean(UPDATE_VERSION + version, false);
    }

    public void saveFirstLauncher(boolean first) {
        mPref.edit().putBoolean(FIRST_LAUNCHER, first).apply();
    }

    public boolean isFirstLauncher() {
        // True until saveFirstLauncher(false) has been called.
        return mPref.getBoolean(FIRST_LAUNCHER, true);
    }

    /**
     * The Google Play product and purchase token of the last purchase, as "key,token".
     */
    public void saveBilling(String key, String token) {
        mPref.edit().putString(SHOW_BILLING, key + "," + token).apply();
    }

    public String getBilling() {
        // The default "0,0" still splits on the comma into two parts, so readers of this value get
        // a key and a token even before any purchase.
        return mPref.getString(SHOW_BILLING, "0,0");
    }

    public void saveShowOverview(int courseId) {
        mPref.edit().putBoolean(SHOW_OVERVIEW + courseId, true).apply();
    }

    /**
     * Whether the overview of this course has been shown once.
     */
    public boolean isShowOverview(int courseId) {
        // For course 12 the key is "SHOW_OVERVIEW_12". CommonUtils.startLesson sends a course to
        // its overview screen while this is false.
        return mPref.getBoolean(SHOW_OVERVIEW + courseId, false);
    }

    public void saveDisableIntroLearnPlay(boolean disable) {
        mPref.edit().putBoolean(DISABLE_INTRO_LEARN_PLAY, disable).apply();
    }

    public boolean isDisableIntroLearnPlay() {
        return mPref.getBoolean(DISABLE_INTRO_LEARN_PLAY, false);
    }

    public void saveDisableLearnVocalDialog(boolean disable) {
        mPref.edit().putBoolean(DISABLE_LEARN_VOCAL_DIALOG, disable).apply();
    }

    /**
     * Whether the floating dictionary bubble is switched on.
     */
    public void saveShowWidget(boolean show) {
        mPref.edit().putBoolean(SHOW_WIDGET, show).apply();
    }

    public boolean isShowWidget() {
        return mPref.getBoolean(SHOW_WIDGET, false);
    }

    public void saveFontSize(int size) {
        mPref.edit().putInt(FONT_SIZE, size).apply();
    }

    /**
     * The daily goal and what was learned of it, for the reminder's text.
     */
    public void saveTargetNumber(int target) {
        mPref.edit().putInt(TARGET_NUMBER, target).apply();
    }

    public int getTargetNumber() {
        // The daily goal is 3 until one is saved.
        return mPref.getInt(TARGET_NUMBER, 3);
    }

    public void saveLearnedNumber(int learned) {
        mPref.edit().putInt(LEARNED_NUMBER, learned).apply();
    }

    public int getLearnedNumber() {
        return mPref.getInt(LEARNED_NUMBER, 0);
    }

    /**
     * How often reminders come: a RemindType name.
     */
    public void savePlanRemind(String plan) {
        mPref.edit().putString(PLAN_REMIND, plan).apply();
    }

    public String getPlanRemind() {
        return mPref.getString(PLAN_REMIND, RemindType.low.toString());
    }

    /**
     * The nine reminder times ("H:mm"): slots 0-3 for a high plan, 4-6 medium, 7-8 low.
     */
    public void saveAlarmTime(int position, String time) {
        // On a fresh install this returns the nine defaults, so the first save writes all nine
        // slots. The position must be within the array, or an ArrayIndexOutOfBoundsException is
        // thrown. For example, saveAlarmTime(1, "12:00") stores "7:00,12:00,17:00,…".
        String[] times = getAlarmTime();
        times[position] = time;
        // Slots are joined by commas, so a time holding a comma would shift every later slot.
        mPref.edit().putString(ALARM_TIME, TextUtils.join(",", times)).apply();
    }

    public String[] getAlarmTime() {
        return mPref.getString(ALARM_TIME, DEFAULT_ALARM_TIME).split(",");
    }

    /**
     * The in-app browser's history: searches, the back stack and the pages seen.
     */
    public void saveSearchUrl(ArrayList<String> urls) {
        saveList(SEARCH_URL, urls);
    }

    public ArrayList<String> getSearchUrl() {
        return getList(SEARCH_URL);
    }

    public void saveStackUrl(ArrayList<String> urls) {
        saveList(STACK_URL, urls);
    }

    public ArrayList<String> getAllStackUrl() {
        return getList(STACK_URL);
    }

    public void saveCacheUrl(ArrayList<String> urls) {
        saveList(CACHE_URL, urls);
    }

    public ArrayList<String> getAllCacheUrl() {
        return getList(CACHE_URL);
    }

    private void saveList(String key, ArrayList<String> list) {
        mPref.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    private ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // With no value stored, "[]" yields an empty list. If the stored text can't be read,
            // the error is only logged, and the entries read so far, if any, are returned.
            JSONArray array = new JSONArray(mPref.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e("SharePreference", e.toString());
        }
        return list;
    }
}
