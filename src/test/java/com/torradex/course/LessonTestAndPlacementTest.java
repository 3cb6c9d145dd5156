package com.torradex.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.course.basic.BasicTestResultActivity;
import com.torradex.activities.course.test.TestStep1Activity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.models.ListenPreview;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.lesson.TestLesson;
import com.torradex.models.question.ListenQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 6: the result of a lesson test; job 7: the placement test's start. */
@RunWith(RobolectricTestRunner.class)
public class LessonTestAndPlacementTest extends CourseHubTestBase {

    /** The result screen as the test chain leaves it: the understood flags of each word and sentence. */
    private BasicTestResultActivity finishTest(boolean[] words, boolean[] sentences) throws Exception {
        TestLesson test = new TestLesson();
        test.setLesson(lesson("501", "Buying a train ticket"));
        ArrayList<Vocabulary> vocabulary = new ArrayList<>();
        int[] ids = {9101, 9102, 9103};
        for (int i = 0; i < ids.length; i++) {
            Vocabulary v = new Vocabulary(ids[i], "w" + i, "noun", "", "", "", "", "");
            v.setUnderStand(words[i]);
            vocabulary.add(v);
        }
        test.setListResultVocabulary(vocabulary);
        test.setListResultSentence(new ArrayList<>(Arrays.asList(
                new ListenPreview(8101, "00:00:00.000", "00:00:02.000", "One ticket to the station, please.", "", "", "", "", sentences[0]),
                new ListenPreview(8102, "00:00:02.000", "00:00:04.000", "How long is the journey?", "", "", "", "", sentences[1]))));
        ListenQuestion question = new ListenQuestion(1, 8101, "", "", "", "", "", new ArrayList<>(), "", new ArrayList<>(), "", "", "", false);
        question.setListenId(7101);
        test.setListSentenceQuestion(new ArrayList<>(Arrays.asList(question)));
        app.setTestLesson(test);
        BasicTestResultActivity result = Robolectric.buildActivity(BasicTestResultActivity.class).setup().get();
        TextView message = result.findViewById(R.id.txt_result);
        waitFor(() -> message.getText().length() > 0);
        advance(1500);
        return result;
    }

    @Test
    public void lessonTestIsPassed() throws Exception {
        BasicTestResultActivity result = finishTest(new boolean[]{true, true, true}, new boolean[]{true, false});

        assertEquals(true, learner.understood.get("vocabulary:9103"));
        assertEquals(false, learner.understood.get("preview:8102"));
        assertEquals("3", ((TextView) result.findViewById(R.id.txt_number_voca_understand)).getText().toString());
        assertEquals(result.getString(R.string.test_subject1_toolbar), ((TextView) result.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("You passed the lesson test with 80%.", ((TextView) result.findViewById(R.id.txt_result)).getText().toString());
    }

    @Test
    public void lessonTestIsFailed() throws Exception {
        BasicTestResultActivity result = finishTest(new boolean[]{true, false, false}, new boolean[]{false, false});

        assertEquals(result.getString(R.string.test_subject3_toolbar), ((TextView) result.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("You need 60% to pass; you got 19%.", ((TextView) result.findViewById(R.id.txt_result)).getText().toString());
    }

    @Test
    public void placementTestStartsWithTheDownloadHub() throws Exception {
        TestStep1Activity start = Robolectric.buildActivity(TestStep1Activity.class).setup().get();

        start.findViewById(R.id.btn_start).performClick();

        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(DowloadAudioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DowloadType.TEST_LEVEL, next.getSerializableExtra("999"));
        assertEquals("501", next.getStringExtra("111"));
    }
}
