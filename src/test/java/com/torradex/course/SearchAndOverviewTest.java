/*
 * Covers SearchLessonActivity, which filters the lesson list it is given, and
 * OverViewSubjectActivity, which loads a course's description, ratings and goals from the stub
 * server. The search tests type into the search field and tap the first result. They check either
 * the skill screen that opens or, for a speaking lesson whose content is still pending, that
 * leaving early shows no dialog. The overview test reads the loaded views, then presses the buy
 * and start buttons, found by their text through button.
 */
package com.torradex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.course.OverViewSubjectActivity;
import com.torradex.activities.course.SearchLessonActivity;
import com.torradex.activities.course.basic.BasicSkillActivity;
import com.torradex.activities.billing.BillingActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.lesson.Skill;
import com.torradex.models.enums.LessonType;
import com.torradex.models.enums.SkillType;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.SharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Searching a course's lessons, and the course overview. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndOverviewTest extends CourseHubTestBase {

    @Test
    public void searchFindsALessonByPartOfItsTitleAndOpensIt() throws Exception {
        Lesson ticket = lesson("501", "Buying a train ticket");
        ticket.setSkills(new ArrayList<>(Arrays.asList(new Skill(SkillType.vocabulary, "Từ vựng", "", 0, true),
                new Skill(SkillType.listen, "Nghe câu", "", 0, true))));
        // A non-matching lesson is listed first, so a single result shows that the filter dropped
        // it.
        ArrayList<Lesson> lessons = new ArrayList<>(Arrays.asList(lesson("502", "Asking the way"), ticket));
        // As HomeActivity starts it from the lessons page.
        Intent intent = new Intent(app, SearchLessonActivity.class).putExtra("111", lessons)
                .putExtra("112", new BasicSubject(41, "English for travellers", LessonType.SPECIALIZED));
        SearchLessonActivity search = Robolectric.buildActivity(SearchLessonActivity.class, intent).setup().get();

        ((EditText) search.findViewById(R.id.search_view)).setText("TRAIN");
        RecyclerView results = search.findViewById(R.id.rv_search);
        assertEquals(View.VISIBLE, results.getVisibility());
        // "TRAIN" in capitals still matches "Buying a train ticket", so the match ignores case,
        // and "Asking the way" is left out.
        assertEquals(1, results.getAdapter().getItemCount());
        View row = firstRow(results);
        assertEquals("Buying a train ticket", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());

        row.performClick();
        // The tapped row opens the skill screen with lesson 501 and the subject's lesson type.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(BasicSkillActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", ((Lesson) next.getSerializableExtra("111")).getPostId());
        assertEquals(LessonType.SPECIALIZED, next.getSerializableExtra("112"));
    }

    @Test
    public void speakingLessonLeftBeforeItsContentArrivesShowsNoDialog() throws Exception {
        Lesson talk = lesson("503", "Small talk on the train");
        // The lesson has a single speaking skill, whose content has to come from the server.
        talk.setSkills(new ArrayList<>(Arrays.asList(new Skill(SkillType.speak, "Nói", "", 0, true))));
        Intent intent = new Intent(app, SearchLessonActivity.class).putExtra("111", new ArrayList<>(Arrays.asList(talk)))
                .putExtra("112", new BasicSubject(41, "English for travellers", LessonType.SPECIALIZED));
        SearchLessonActivity search = Robolectric.buildActivity(SearchLessonActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_view)).setText("talk");

        // The server holds its reply until the learner has gone back.
        synchronized (server) {
            // The tap, the back press and both checks all run while the server object's lock is
            // held. The content therefore cannot arrive before the screen is finishing.
            firstRow(search.findViewById(R.id.rv_search)).performClick();
            search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // 600 ms lets the finish and any posted dialog work run.
            advance(600);
            assertTrue(search.isFinishing());
            // No dialog was ever shown, not even one that was later dismissed.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void overviewShowsTheCourseAndItsButtonsBuyOrStart() throws Exception {
        BasicSubject course = new BasicSubject(41, "English for travellers", LessonType.SPECIALIZED);
        // As CommonUtils.startLesson opens it for a course never overviewed.
        Intent intent = new Intent(app, OverViewSubjectActivity.class).putExtra("111", course).putExtra("112", HomeActivity.class);
        OverViewSubjectActivity overview = Robolectric.buildActivity(OverViewSubjectActivity.class, intent).setup().get();
        TextView description = overview.findViewById(R.id.txt_description);
        // The description comes from the server, so the wait holds until it is filled.
        waitFor(() -> description.getText().length() > 0);

        assertEquals("Short lessons for buying tickets, asking the way and checking in at a hotel.", description.getText().toString());
        // A delta of zero demands exactly four stars.
        assertEquals(4f, ((RatingBar) overview.findViewById(R.id.rb_average_rating)).getRating(), 0f);
        assertEquals(2, ((RecyclerView) overview.findViewById(R.id.list_rating)).getAdapter().getItemCount());
        ViewGroup goals = overview.findViewById(R.id.layout_goals);
        // There is one view per goal. The first goal's text ends with its sentence, which allows a
        // prefix before it.
        assertEquals(3, goals.getChildCount());
        assertTrue(((TextView) goals.getChildAt(0)).getText().toString().endsWith("Buy a ticket at the station"));

        // Buy opens the paid screen without closing the overview.
        button(overview, R.string.overview_btn_buy).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        button(overview, R.string.overview_btn_start).performClick();
        Intent lessons = shadowOf(overview).getNextStartedActivity();
        // Start opens HomeActivity for course 41, records that this course's overview was shown,
        // and finishes the overview.
        assertEquals(HomeActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals(41, ((BasicSubject) lessons.getSerializableExtra("111")).getCourseId());
        assertTrue(new SharePreference(app).isShowOverview(41));
        assertTrue(overview.isFinishing());
    }

    /**
     * Returns the first view whose text matches the string resource. It throws
     * IndexOutOfBoundsException if none is found, and ClassCastException if that view is not a
     * Button.
     */
    public static Button button(OverViewSubjectActivity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }
}
