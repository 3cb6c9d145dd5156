/*
 * Plays a lesson test end to end through finishTest and checks the result screen and the items the
 * stub server marks as understood. It also covers a result screen built with no test and the start
 * of the placement test. finishTest chains the screens by hand: it loads course 6's lessons and
 * opens the hub for the first lesson. It then builds the word practice from the hub's next intent,
 * and builds the sentence practice and the result screen from the intents each screen starts.
 * Helpers from SkillTest pick a choice, tap next and confirm the check.
 */
package com.torradex.course;

import static com.torradex.skills.SkillTest.choose;
import static com.torradex.skills.SkillTest.confirmCheck;
import static com.torradex.skills.SkillTest.fragments;
import static com.torradex.skills.SkillTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.course.basic.BasicTestResultActivity;
import com.torradex.activities.course.test.TestStep1Activity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.fragments.skills.vocabulary.PracticeSeeViAndChooseFragment;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.ApiProcessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The result of a lesson test; the placement test's start. */
@RunWith(RobolectricTestRunner.class)
public class LessonTestAndPlacementTest extends CourseHubTestBase {

    /**
     * Lesson 501's test as the high-school course 6 lists and opens it: its words, then its
     * sentences, answered right or wrong as given; returns the result screen once it shows its message.
     */
    @SuppressWarnings("unchecked")
    private BasicTestResultActivity finishTest(boolean[] words, boolean[] sentences) throws Exception {
        // Request id 1 matches reply(1) on the next line, and the first lesson returned must be a
        // test lesson.
        new ApiProcessUtils().getSchoolLesson(app, listener, 1, 6, 1, false);
        Lesson lesson = ((ArrayList<Lesson>) reply(1)).get(0);
        assertTrue(lesson.isTest());
        // As LessonFragment opens a test lesson.
        Intent hub = new Intent(app, DowloadAudioActivity.class).putExtra("999", DowloadType.BASIC_TEST)
                .putExtra("111", lesson).putExtra("112", LessonType.ENGLISH_HIGH_SCHOOL);
        PracticeVocabularyActivity wordPart = Robolectric.buildActivity(PracticeVocabularyActivity.class,
                downloadAndWaitForNext(Robolectric.buildActivity(DowloadAudioActivity.class, hub).setup().get())).setup().get();
        // Each word's page offers ticket, station, journey, in that order.
        for (int i = 0; i < words.length; i++) {
            // A right answer picks index i, and a wrong one picks the next option, wrapping at
            // three. For example, a wrong answer to word 2 taps option 0, ticket.
            choose(fragments(wordPart, PracticeSeeViAndChooseFragment.class).get(i), words[i] ? i : (i + 1) % 3);
            tap(wordPart.findViewById(R.id.btn_next));
            // Each check is confirmed so that the next page comes up before the loop continues.
            confirmCheck(wordPart);
        }
        PracticeSentenceActivity sentencePart = Robolectric.buildActivity(PracticeSentenceActivity.class,
                shadowOf(wordPart).getNextStartedActivity()).setup().get();
        // Lets the sentence part's posted start-up work run before its fragments are answered.
        advance(1000);
        // Each sentence's right answer is its first choice.
        for (int i = 0; i < sentences.length; i++) {
            choose(sentencePart.getSupportFragmentManager().getFragments().get(i), sentences[i] ? 0 : 1);
            tap(sentencePart.findViewById(R.id.btn_next));
            confirmCheck(sentencePart);
        }
        BasicTestResultActivity result = Robolectric.buildActivity(BasicTestResultActivity.class,
                shadowOf(sentencePart).getNextStartedActivity()).setup().get();
        TextView message = result.findViewById(R.id.txt_result);
        waitFor(() -> message.getText().length() > 0);
        // The result screen's message loads first; advancing then lets its animations settle
        // before the views are read.
        advance(1500);
        return result;
    }

    @Test
    public void lessonTestIsPassed() throws Exception {
        // All three words and the first of the two sentences are answered right.
        BasicTestResultActivity result = finishTest(new boolean[]{true, true, true}, new boolean[]{true, false});

        // The account records items as kind:id. Word 9103 is marked understood and preview item
        // 8102 is marked not understood.
        assertEquals(true, learner.understood.get("vocabulary:9103"));
        assertEquals(false, learner.understood.get("preview:8102"));
        // The count of understood words matches the three words answered right.
        assertEquals("3", ((TextView) result.findViewById(R.id.txt_number_voca_understand)).getText().toString());
        assertEquals(result.getString(R.string.test_subject1_toolbar), ((TextView) result.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("You passed the lesson test with 80%.", ((TextView) result.findViewById(R.id.txt_result)).getText().toString());
    }

    @Test
    public void lessonTestIsFailed() throws Exception {
        // One word right, and every other word and sentence wrong.
        BasicTestResultActivity result = finishTest(new boolean[]{true, false, false}, new boolean[]{false, false});

        assertEquals(result.getString(R.string.test_subject3_toolbar), ((TextView) result.findViewById(R.id.txt_title)).getText().toString());
        // The message names the 60% pass mark and the score reached.
        assertEquals("You need 60% to pass; you got 19%.", ((TextView) result.findViewById(R.id.txt_result)).getText().toString());
    }

    @Test
    public void resultScreenRestoredWithoutItsTestOnlyCloses() {
        // As the system re-creates the screen in a new process, where the app holds no test.
        BasicTestResultActivity result = Robolectric.buildActivity(BasicTestResultActivity.class).setup().get();

        // With no test held by the app, the finish button just closes the screen.
        result.findViewById(R.id.btn_finish).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void placementTestStartsWithTheDownloadHub() throws Exception {
        TestStep1Activity start = Robolectric.buildActivity(TestStep1Activity.class).setup().get();

        // Start leads to the download hub for the level test on lesson "501".
        start.findViewById(R.id.btn_start).performClick();

        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(DowloadAudioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DowloadType.TEST_LEVEL, next.getSerializableExtra("999"));
        assertEquals("501", next.getStringExtra("111"));
    }
}
