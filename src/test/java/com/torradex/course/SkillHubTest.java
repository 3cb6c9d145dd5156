/*
 * Drives a lesson's skill hub under Robolectric. A lesson fetched through ApiProcessUtils is put
 * into the hub's intent, and each card's percentage is read from the learner progress seeded
 * beforehand. After a card is tapped, the screen it started is built from the shadow's next
 * started intent. The first test carries the vocabulary card through preview, download and
 * practice, then pauses and resumes the hub so it shows the new result. Cards are found by their
 * title text among the hub's SkillFragments, so percent and card return null until the pager has
 * created that card's view.
 */
package com.torradex.course;

import static com.torradex.skills.SkillTest.choose;
import static com.torradex.skills.SkillTest.confirmCheck;
import static com.torradex.skills.SkillTest.fragments;
import static com.torradex.skills.SkillTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.course.basic.BasicSkillActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.PracticeListenToeicActivity;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.fragments.skills.vocabulary.PracticeSeeViAndChooseFragment;
import com.torradex.fragments.skills.vocabulary.PreviewTotalWordFragment;
import com.torradex.fragments.skills.SkillFragment;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The skill hub of a lesson, its word practice saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class SkillHubTest extends CourseHubTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void cardsShowSavedPercentagesAndOpenTheirSkill() throws Exception {
        // The saved values the cards are computed from are one preview item marked understood and
        // two conversation lines scored 4 and 5; they are set before the lesson is fetched and the
        // hub opened.
        learner.understood.put("preview:8101", true);
        learner.conversationScores.put(6101L, 4L);
        learner.conversationScores.put(6102L, 5L);
        new ApiProcessUtils().getDepthLesson(app, listener, 1, 41, 1, false);
        // The hub is opened on the first lesson of the fetched list.
        Lesson lesson = ((ArrayList<Lesson>) reply(1)).get(0);
        // As LessonFragment starts it for a lesson with several skills.
        Intent intent = new Intent(app, BasicSkillActivity.class).putExtra("111", lesson).putExtra("112", LessonType.SPECIALIZED);
        ActivityController<BasicSkillActivity> controller = Robolectric.buildActivity(BasicSkillActivity.class, intent).setup();
        BasicSkillActivity hub = controller.get();
        ViewPager pager = hub.findViewById(R.id.view_pager);
        // The page count is read only once an adapter exists; this lesson is expected to give
        // three pages.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving the pager lets it create the conversation card's view, and card returns null for
        // that title until then.
        pager.setCurrentItem(1);
        waitFor(() -> card(hub, "Hội thoại mô phỏng") != null);

        assertEquals("0%", percent(hub, "Từ vựng"));
        assertEquals("50%", percent(hub, "Nghe câu"));
        // (4 + 5) stars * 20 / 2 lines
        assertEquals("90%", percent(hub, "Hội thoại mô phỏng"));

        // The click goes to the card's image view, and the intent it starts is read back from the
        // shadow rather than launched.
        card(hub, "Từ vựng").findViewById(R.id.imv_skill).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(PreviewVocabularyActivity.class.getName(), next.getComponent().getClassName());
        PreviewVocabularyActivity preview = Robolectric.buildActivity(PreviewVocabularyActivity.class, next).setup().get();
        PreviewTotalWordFragment words = fragments(preview, PreviewTotalWordFragment.class).get(0);
        // The wait ends when the preview shows 3 words, the same number as the practice pages
        // answered below.
        waitFor(() -> "3".equals(((TextView) words.requireView().findViewById(R.id.txt_number)).getText().toString()));
        tap(words.requireView().findViewById(R.id.btn_do_exercise));
        DowloadAudioActivity download = Robolectric.buildActivity(DowloadAudioActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        // PronounceVocabularyActivity hands the download hub's extras on to the practice unchanged.
        Intent practiceIntent = downloadAndWaitForNext(download).setClass(app, PracticeVocabularyActivity.class);
        PracticeVocabularyActivity practice = Robolectric.buildActivity(PracticeVocabularyActivity.class, practiceIntent).setup().get();
        // Each page offers ticket, station, journey: station is answered wrong.
        for (int i = 0; i < 3; i++) {
            // Choosing index i picks the right answer on pages 0 and 2, while page 1 gets choice
            // 0, so one of the three answers is wrong.
            choose(fragments(practice, PracticeSeeViAndChooseFragment.class).get(i), i == 1 ? 0 : i);
            tap(practice.findViewById(R.id.btn_next));
            confirmCheck(practice);
        }
        // Cancelling the result dialog finishes the practice, and the hub is resumed only after
        // that.
        tap(fragments(practice, VocabularyPracticeResultDialog.class).get(0).requireView().findViewById(R.id.btn_cancel));
        waitFor(practice::isFinishing);

        // Pausing then resuming the same hub makes it show its cards again with the practice
        // result, without rebuilding the activity.
        controller.pause().resume();
        // Two right out of three is 66.6%, shown as 66%, so the percent is cut down rather than
        // rounded. The wrong answer also leaves the second word saved as not understood.
        waitFor(() -> "66%".equals(percent(hub, "Từ vựng")));
        assertEquals(false, learner.understood.get("vocabulary:9102"));
    }

    @Test
    public void toeicCardOpensTheListeningPracticeThroughTheDownloadHub() throws Exception {
        BasicSkillActivity hub = Robolectric.buildActivity(BasicSkillActivity.class, new Intent(app, BasicSkillActivity.class)
                .putExtra("111", lesson("601", "TOEIC test 1")).putExtra("112", LessonType.SPECIALIZED)).setup().get();
        waitFor(() -> card(hub, "Luyện nghe TOEIC") != null);
        card(hub, "Luyện nghe TOEIC").findViewById(R.id.imv_skill).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(DowloadAudioActivity.class.getName(), next.getComponent().getClassName());
        DowloadAudioActivity download = Robolectric.buildActivity(DowloadAudioActivity.class, next).setup().get();
        Robolectric.buildActivity(PracticeListenToeicActivity.class, downloadAndWaitForNext(download)).setup();
    }

    /** The percent on the hub's card `title`; null while that card is not shown. */
    public static String percent(BasicSkillActivity hub, String title) {
        // card is looked up twice, first to test for null and then to read txt_percent.
        return card(hub, title) == null ? null : ((TextView) card(hub, title).findViewById(R.id.txt_percent)).getText().toString();
    }

    /**
     * Returns the view of the first SkillFragment whose txt_skill text equals title, skipping
     * fragments with no view yet, or null if none matches.
     */
    private static android.view.View card(BasicSkillActivity hub, String title) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof SkillFragment && f.getView() != null
                    && title.equals(((TextView) f.getView().findViewById(R.id.txt_skill)).getText().toString())) {
                return f.getView();
            }
        }
        return null;
    }
}
