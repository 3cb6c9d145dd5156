/*
 * Checks the time and lesson-position records that SharePreference keeps. Each value is read back
 * through a new instance, so it must come from the stored preferences and not from the object that
 * wrote it.
 */
package com.torradex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torradex.models.lesson.SaveLesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The learning-time and lesson-position records the screens keep between runs. */
@RunWith(RobolectricTestRunner.class)
public class SharePreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timeStartsTodayWithNoSecondsAndKeepsWhatIsSaved() {
        SharePreference pref = new SharePreference(context);
        // The record is a "start,seconds" pair, and the start is compared only through
        // convertUnixTime, so it need not equal the current millisecond.
        String[] fresh = pref.getTime().split(",");
        assertEquals(CommonUtils.convertUnixTime(System.currentTimeMillis()),
                CommonUtils.convertUnixTime(Long.parseLong(fresh[0])));
        assertEquals("0", fresh[1]);

        pref.saveTime(5000L, 150L);
        assertEquals("5000,150", new SharePreference(context).getTime());
    }

    @Test
    public void lessonPositionIsReplacedPerCourseAndAddedForANewOne() {
        SharePreference pref = new SharePreference(context);
        pref.savePositionLesson(5, 1, "a1");
        pref.savePositionLesson(5, 3, "a7");
        pref.savePositionLesson(7, 2, "b2");

        ArrayList<SaveLesson> saved = new SharePreference(context).getPositionLesson();
        // Saving course 5 twice replaced its entry with page 3 and lesson a7, and course 7 was
        // added after it.
        assertEquals(2, saved.size());
        assertEquals(5, saved.get(0).getCourseId());
        assertEquals(3, saved.get(0).getPage());
        assertEquals("a7", saved.get(0).getLessonId());
        assertEquals(7, saved.get(1).getCourseId());

        // Removing the POS_LESSON key empties the list.
        pref.removeKey("POS_LESSON");
        assertEquals(0, pref.getPositionLesson().size());
    }
}
