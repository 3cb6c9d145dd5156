package com.torradex.course;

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
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.fragments.skills.SkillFragment;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the skill hub of a lesson. */
@RunWith(RobolectricTestRunner.class)
public class SkillHubTest extends CourseHubTestBase {

    @Test
    public void cardsShowSavedPercentagesAndOpenTheirSkill() throws Exception {
        learner.understood.put("vocabulary:9101", true);
        learner.understood.put("vocabulary:9102", false);
        learner.understood.put("preview:8101", true);
        // As LessonFragment starts it for a lesson with several skills.
        Intent intent = new Intent(app, BasicSkillActivity.class)
                .putExtra("111", lesson("501", "Buying a train ticket")).putExtra("112", LessonType.SPECIALIZED);
        BasicSkillActivity hub = Robolectric.buildActivity(BasicSkillActivity.class, intent).setup().get();
        ViewPager pager = hub.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        waitFor(() -> card(hub, "Hội thoại mô phỏng") != null);

        assertEquals("33%", ((TextView) card(hub, "Từ vựng").findViewById(R.id.txt_percent)).getText().toString());
        assertEquals("50%", ((TextView) card(hub, "Nghe câu").findViewById(R.id.txt_percent)).getText().toString());

        card(hub, "Từ vựng").findViewById(R.id.imv_skill).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(PreviewVocabularyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", ((Lesson) next.getSerializableExtra("111")).getPostId());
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
