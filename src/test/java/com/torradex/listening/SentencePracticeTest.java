/*
 * Drives the sentence skill of lesson 41 through Robolectric screens backed by the stub server
 * from the base class. The first test goes from the preview list to the download hub's intent,
 * then builds the pronounce screen by hand with the same previews and practice questions the app
 * would fetch, speaks part of a sentence and pages on to practice. open(), page() and answer()
 * build the practice screen and answer one question per page. The other two tests check that
 * graded answers are saved per sentence id, and that a question left to time out counts as wrong.
 */
package com.torradex.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.activities.skills.sentence.PreviewSentenceActivity;
import com.torradex.activities.skills.sentence.PronounceSentenceActivity;
import com.torradex.models.ListenPreview;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.widgets.dialog.CheckPracticeDialog;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The lesson's sentences pronounced, then a sentence practice answered partly right and saved. */
@RunWith(RobolectricTestRunner.class)
public class SentencePracticeTest extends ListeningTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void sentencesArePreviewedPronouncedAndScoredBeforeThePractice() throws Exception {
        // The pronounce screen's speak button goes through the Google recognition service this
        // installs, so it must come before the screen is built.
        installGoogleSpeech();
        // The lesson's sentences listed (a basic course picks them all), handed to the download hub.
        app.setCurrentLessonType(LessonType.BASIC);
        PreviewSentenceActivity preview = Robolectric.buildActivity(PreviewSentenceActivity.class,
                new Intent(app, PreviewSentenceActivity.class).putExtra("111", lesson("41", "At the market"))).setup().get();
        waitFor(() -> find(preview, R.id.btn_do_exercise) != null && find(preview, R.id.btn_do_exercise).isShown());
        tap(find(preview, R.id.btn_do_exercise));
        Intent hub = shadowOf(preview).getNextStartedActivity();
        assertEquals(DowloadType.SENTENCE, hub.getSerializableExtra("999"));
        ArrayList<ListenPreview> previews = (ArrayList<ListenPreview>) hub.getSerializableExtra("112");
        assertEquals(3, previews.size());
        // Fetched under request code 2, as the hub would, so the practice screen gets the same
        // questions later.
        ArrayList<ListenQuestion> questions = questions();
        // As DowloadAudioActivity hands over once the sentences' sounds are downloaded.
        Intent intent = new Intent(app, PronounceSentenceActivity.class);
        intent.putExtra("111", lesson("41", "At the market"));
        intent.putExtra("112", previews);
        intent.putExtra("113", questions);
        PronounceSentenceActivity a = Robolectric.buildActivity(PronounceSentenceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first fragment the manager holds is taken to be the first sentence's page.
        android.view.View first = a.getSupportFragmentManager().getFragments().get(0).getView();
        tap(first.findViewById(R.id.ly_speak));
        say("i like green");
        // Three of the four words of "I like green apples".
        assertEquals(3.75f, ((RatingBar) first.findViewById(R.id.rb_recognize)).getRating(), 0.25f);
        // One Next tap per sentence, three here; the assertions below show the last one starts
        // practice.
        for (int page = 0; page < previews.size(); page++) {
            // Each Next tap has the same id, so the 700 ms pause keeps it past the 600 ms window
            // in which a second tap is dropped.
            Thread.sleep(700);
            tap(a.findViewById(R.id.btn_next));
        }
        Intent practice = shadowOf(a).getNextStartedActivity();
        assertEquals(PracticeSentenceActivity.class.getName(), practice.getComponent().getClassName());
        // The whole question list is passed on unchanged, one question per sentence.
        assertEquals(questions.size(), ((ArrayList<?>) practice.getSerializableExtra("113")).size());
        assertTrue(a.isFinishing());
    }

    /** The practice questions of lesson 41's three sentences, as the download hub fetches them. */
    @SuppressWarnings("unchecked")
    private ArrayList<ListenQuestion> questions() throws InterruptedException {
        // The ids are sent as one comma-joined string with a trailing comma.
        new ApiProcessUtils().getListenPractice(app, listener, 2, "41", "701,702,703,");
        return (ArrayList<ListenQuestion>) reply(2);
    }

    @SuppressWarnings("unchecked")
    private PracticeSentenceActivity open() throws Exception {
        Lesson lesson = lesson("41", "At the market");
        // Previews and questions come from the same stub server calls the app makes, under request
        // codes 1 and 2.
        new ApiProcessUtils().getListenPreview(app, listener, 1, "41", null);
        ArrayList<ListenPreview> previews = (ArrayList<ListenPreview>) reply(1);
        ArrayList<ListenQuestion> questions = questions();
        // As PronounceSentenceActivity hands over to practice.
        Intent intent = new Intent(app, PracticeSentenceActivity.class);
        intent.putExtra("111", lesson);
        intent.putExtra("112", previews);
        intent.putExtra("113", questions);
        // setup() runs the activity through create, start and resume before the clock is advanced.
        ActivityController<PracticeSentenceActivity> c = Robolectric.buildActivity(PracticeSentenceActivity.class, intent).setup();
        // The first question's sound and countdown start 300 ms after the screen opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return c.get();
    }

    private Fragment page(PracticeSentenceActivity a, int i) {
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        // Pages are read by their position in the fragment manager's list.
        return pages.get(i);
    }

    /**
     * Picks an answer row, asks for grading with Next, then confirms in CheckPracticeDialog, which
     * grades the question and moves on.
     */
    private void answer(PracticeSentenceActivity a, int page, int row) throws Exception {
        tap(page(a, page).getView().findViewById(row));
        tap(a.findViewById(R.id.btn_next));
        tap(inDialog(a, CheckPracticeDialog.class, R.id.btn_confirm));
    }

    @Test
    public void partlyRightPracticeIsSavedAndShowsItsResult() throws Exception {
        PracticeSentenceActivity a = open();
        answer(a, 0, R.id.layout_answer_a);   // "I like green apples": right
        answer(a, 1, R.id.layout_answer_b);   // "house" for "This ___ is new": wrong
        answer(a, 2, R.id.layout_answer_a);   // "Drink some water": right
        // The screen is read only once all three answers are stored on the stub server.
        waitFor(() -> learner.sentenceUnderstood.size() == 3);

        // Two of three right: 66.7 is shown as 66, with the fraction dropped rather than rounded.
        assertEquals("66 %", ((TextView) a.findViewById(R.id.txt_progress)).getText().toString());
        assertTrue(hasFragment(a, VocabularyPracticeResultDialog.class));
        assertEquals(Boolean.TRUE, learner.sentenceUnderstood.get(701L));
        assertEquals(Boolean.FALSE, learner.sentenceUnderstood.get(702L));
        assertEquals(Boolean.TRUE, learner.sentenceUnderstood.get(703L));
        // A later fetch of the not-yet-understood sentences reflects the saved answers.
        new ApiProcessUtils().getListenPreview(app, listener, 3, "41", "0");
        ArrayList<?> left = (ArrayList<?>) reply(3);
        assertEquals(1, left.size());
        assertEquals(702, ((ListenPreview) left.get(0)).getPreviewId());
    }

    @Test
    public void questionWhoseTimerRunsOutIsGradedWrong() throws Exception {
        PracticeSentenceActivity a = open();
        // Nothing is answered; once the countdown ends, the check dialog is open, because it is
        // confirmed next.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);   // the 30-second countdown runs out
        tap(inDialog(a, CheckPracticeDialog.class, R.id.btn_confirm));
        assertEquals("0 %", ((TextView) a.findViewById(R.id.txt_progress)).getText().toString());
        // After the wrong grade the screen shows the second question, the "This ___ is new" blank.
        assertEquals("Fill in the blank", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
    }
}
