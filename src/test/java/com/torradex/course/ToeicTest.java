/*
 * Exercises the TOEIC screens under Robolectric, each opened the way the download hub starts them.
 * openThroughHub builds that hub for a DowloadType and returns the intent it goes on to start, and
 * the test builds that intent into the practice or the exam room. Answers are given by clicking
 * answer rows on pager pages and are checked against the learner's stored sitting, where row a is
 * saved as 1 and row c as 3. The exam tests cover submitting, reviewing and retaking, the timer
 * running out, the older room, and answers kept in ToeicDBHelper being sent before the room opens.
 */
package com.torradex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.course.toeic.ToeicRoom2Activity;
import com.torradex.activities.course.toeic.ToeicRoomActivity;
import com.torradex.fragments.skills.toeic.IncompleteSentenceFragment;
import com.torradex.fragments.skills.toeic.QuestionResponseFragment;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.PracticeListenToeicActivity;
import com.torradex.models.databases.toeic.ToeicDBHelper;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicEntity;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.widgets.dialog.ToeicResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import stubserver.Store;

/** The TOEIC listening practice and the timed exam room. */
@RunWith(RobolectricTestRunner.class)
public class ToeicTest extends CourseHubTestBase {

    /** The download hub as LessonFragment starts it for a TOEIC room, then the screen it opens. */
    private Intent openThroughHub(DowloadType type) throws Exception {
        Intent intent = new Intent(app, DowloadAudioActivity.class).putExtra("999", type).putExtra("111", lesson("601", "TOEIC test 1"));
        DowloadAudioActivity hub = Robolectric.buildActivity(DowloadAudioActivity.class, intent).setup().get();
        // Listening practice goes through the audio download before its screen starts. The exam
        // path only waits for the hub to start its next screen and takes that intent.
        if (type == DowloadType.LISTEN_TOEIC) return downloadAndWaitForNext(hub);
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return shadowOf(hub).getNextStartedActivity();
    }

    /** Taps an answer row (R.id.layout_answer_a ...) of the first question on a pager page. */
    private static void answer(ViewPager pager, int page, int row) {
        // The page's fragment comes from the adapter's own list, and the row is clicked inside the
        // first item of its rv_question list.
        Fragment f = ((ViewPagerAdapter) pager.getAdapter()).getListFrag().get(page);
        firstRow(f.getView().findViewById(R.id.rv_question)).findViewById(row).performClick();
        // 300 ms of clock time pass after the click so that work posted by the selection runs
        // before the test continues.
        advance(300);
    }

    /** Whether the pager shows the page its adapter holds at `page`. */
    private static boolean shown(ViewPager pager, int page) {
        // A page counts as shown only while its fragment's view is a child of the pager, so a view
        // left from a replaced fragment does not count.
        return pager.indexOfChild(((ViewPagerAdapter) pager.getAdapter()).getListFrag().get(page).getView()) >= 0;
    }

    @Test
    public void listeningAnswersAreCheckedAndSent() throws Exception {
        Intent next = openThroughHub(DowloadType.LISTEN_TOEIC);
        assertEquals(PracticeListenToeicActivity.class.getName(), next.getComponent().getClassName());
        // The first question's cached audio is registered as 3000 ms long with no preparation
        // delay, so the shadow player can prepare and play that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(CACHE, "hub_toeic_q1.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        PracticeListenToeicActivity practice = Robolectric.buildActivity(PracticeListenToeicActivity.class, next).setup().get();
        advance(400);
        ViewPager pager = practice.findViewById(R.id.viewPager);
        Button button = practice.findViewById(R.id.btn_next);

        answer(pager, 0, R.id.layout_answer_a);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The first click checks the answer and turns the button into continue, and the second
        // click moves to the next page.
        button.performClick();
        assertEquals(practice.getString(R.string.cm_btn_continue), button.getText().toString());
        button.performClick();
        assertEquals(1, pager.getCurrentItem());
        // The toolbar title follows the page, so it reads question 2 once page 1 is current.
        assertEquals(practice.getString(R.string.toeic_question, 2),
                ((TextView) practice.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());
        answer(pager, 1, R.id.layout_answer_c);
        button.performClick();
        // The same two clicks on the last page end the practice and send the answers.
        button.performClick();

        waitFor(() -> {
            synchronized (server.store()) { // the stand-in fills the sitting under this lock
                return learner.toeic.containsKey("601");
            }
        });
        // Row a of question 6011 is stored as 1 and row c of 6012 as 3. The status stays 1, not
        // the 2 that a submitted exam reaches below.
        assertEquals(Map.of(6011, 1, 6012, 3), learner.toeic.get("601").choices);
        assertEquals(1, learner.toeic.get("601").status);
    }

    @Test
    public void examIsSubmittedReviewedThenReset() throws Exception {
        Intent next = openThroughHub(DowloadType.TOEIC);
        assertEquals(ToeicRoom2Activity.class.getName(), next.getComponent().getClassName());
        // A fresh exam carries -1 under "114", while the kept-answers test below gets question id
        // 6012 there.
        assertEquals(-1, next.getIntExtra("114", 0));
        ToeicRoom2Activity room = Robolectric.buildActivity(ToeicRoom2Activity.class, next).setup().get();
        advance(1000);
        ViewPager pager = room.findViewById(R.id.viewPager);
        Button button = room.findViewById(R.id.btn_next);
        TextView title = room.findViewById(R.id.toolbar).findViewById(R.id.txt_title);
        // The pattern accepts any final second, so the exact time shown after one second does not
        // matter.
        assertTrue(title.getText().toString().matches("01:5[0-9]"));

        answer(pager, 0, R.id.layout_answer_a);
        button.performClick();
        assertEquals(1, pager.getCurrentItem());
        answer(pager, 1, R.id.layout_answer_c);
        // On the last page the button reads submit rather than next, so this click ends the exam.
        assertEquals(room.getString(R.string.cm_btn_submit), button.getText().toString());
        button.performClick();

        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("tag") instanceof ToeicResultDialog);
        Store.ToeicSitting sitting = learner.toeic.get("601");
        assertEquals(2, sitting.status);
        assertEquals(Map.of(6011, 1, 6012, 3), sitting.choices);
        assertEquals("Review", title.getText().toString());
        View result = room.getSupportFragmentManager().findFragmentByTag("tag").getView();
        // The listening count is 1/1 and the reading count 0/1, so row a in the first part scores
        // and row c in the second part does not.
        assertEquals("1/1", ((TextView) result.findViewById(R.id.txt_listen_correct_number)).getText().toString());
        assertEquals("0/1", ((TextView) result.findViewById(R.id.txt_read_correct_number)).getText().toString());
        pager.setCurrentItem(1); // review swipes through both parts, on the pages the review built
        assertTrue(shown(pager, 0) && shown(pager, 1));

        // Retest removes the stored sitting and shows the pager again, and the timer is then
        // expected back in its first minute.
        result.findViewById(R.id.btn_retest).performClick();
        waitFor(() -> !learner.toeic.containsKey("601") && pager.getVisibility() == View.VISIBLE);
        advance(1000);
        assertTrue(title.getText().toString().matches("01:5[0-9]"));
        // The first question of the retake has no last answer, so the earlier choice does not
        // carry over.
        Toeic first = (Toeic) ((ViewPagerAdapter) pager.getAdapter()).getListFrag().get(0).getArguments().getSerializable("111");
        assertNull(first.getListQuestion().get(0).getLast());
        assertTrue(shown(pager, 0)); // the retake's fresh page, not the review's
        // With nothing answered yet, the next button is hidden.
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void olderExamRoomOpensWithAFragmentPerPart() throws Exception {
        Intent next = openThroughHub(DowloadType.TOEIC);
        // The same intent is sent to the older room class, so both rooms take the same extras.
        next.setClass(app, ToeicRoomActivity.class);
        ToeicRoomActivity room = Robolectric.buildActivity(ToeicRoomActivity.class, next).setup().get();
        advance(1000);

        ViewPager pager = room.findViewById(R.id.viewPager);
        java.util.List<Fragment> parts = ((ViewPagerAdapter) pager.getAdapter()).getListFrag();
        assertTrue(parts.get(0) instanceof QuestionResponseFragment);
        // The pager holds one fragment per part: a QuestionResponseFragment for the first and an
        // IncompleteSentenceFragment for the second, whose view is already built.
        assertTrue(parts.get(1) instanceof IncompleteSentenceFragment);
        assertTrue(parts.get(1).getView() != null);
        // Part 5 shows its question's sentence, which the group itself has no title for.
        assertEquals("The train ____ at nine.", shadowOf((WebView) parts.get(1).getView().findViewById(R.id.txt_sentence)).getLastLoadData().data);
    }

    @Test
    public void examIsSubmittedWhenTheTimeRunsOut() throws Exception {
        Store.ToeicSitting sitting = new Store.ToeicSitting();
        sitting.status = 1;
        // timeLeft is counted in minutes, so 0.05 × 60 gives the three seconds.
        sitting.timeLeft = 0.05; // three seconds
        learner.toeic.put("601", sitting);
        Intent next = openThroughHub(DowloadType.TOEIC);
        ActivityController<ToeicRoom2Activity> controller = Robolectric.buildActivity(ToeicRoom2Activity.class, next).setup();
        ToeicRoom2Activity room = controller.get();

        // Four seconds of clock time pass the three-second limit with no answer given, so the room
        // submits on its own.
        advance(4000);

        waitFor(() -> learner.toeic.get("601").status == 2);
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("tag") instanceof ToeicResultDialog);
        // The stored sitting's time left is brought down to exactly zero.
        assertEquals(0.0, learner.toeic.get("601").timeLeft, 0.0);
        // Turning the phone re-creates the result dialog, with its scores.
        controller.recreate();
        // After recreation the dialog is looked up in the new activity's fragment manager, and 0/1
        // shows that no listening answer scored.
        advance(1000);
        View result = controller.get().getSupportFragmentManager().findFragmentByTag("tag").getView();
        assertEquals("0/1", ((TextView) result.findViewById(R.id.txt_listen_correct_number)).getText().toString());
    }

    @Test
    public void answersKeptOnThePhoneAreSentOnTheNextStart() throws Exception {
        // What a room left behind when it was closed mid-exam without reaching the server.
        ToeicDBHelper db = new ToeicDBHelper(app);
        // 90000 ms are kept as the time left, and the server later receives 90000 / 60000 = 1.5
        // minutes. Question 6012 is kept with answer "2".
        db.saveProgress(90000, "601");
        db.insertNewQuestion("601", 6012, "2");

        // Opening the hub is enough to send the kept answer and time; no room is built in this
        // test.
        Intent next = openThroughHub(DowloadType.TOEIC);

        assertEquals(Map.of(6012, 2), learner.toeic.get("601").choices);
        assertEquals(1.5, learner.toeic.get("601").timeLeft, 0.0);
        // Once sent, the local record is cleared, so getToeic returns -1 and no questions remain.
        assertEquals(-1, db.getToeic("601"));
        assertTrue(db.getAllQuestion("601").isEmpty());
        // The room is told to start at question 6012, the one that was answered.
        assertEquals(6012, next.getIntExtra("114", -1));
        ToeicEntity exam = (ToeicEntity) next.getSerializableExtra("112");
        assertEquals(ToeicEntity.ExamStatus.DOING, exam.getStatus());
        Toeic second = ((ArrayList<Toeic>) next.getSerializableExtra("113")).get(1);
        // The second part's first question already holds the kept answer, index 2, so the room
        // opens with it selected.
        assertEquals(2, second.getListQuestion().get(0).getLast().getIndex());
    }
}
