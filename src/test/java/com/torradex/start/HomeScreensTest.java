package com.torradex.start;

import static com.torradex.start.AccountScreensTest.next;
import static com.torradex.start.AccountScreensTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.activities.billing.BillingActivity;
import com.torradex.activities.course.basic.BasicSkillActivity;
import com.torradex.activities.course.OverViewSubjectActivity;
import com.torradex.activities.course.advance.AdvanceSubjectActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.activities.course.basic.BasicVideoActivity;
import com.torradex.activities.skills.conversation.PracticeConversationActivity;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.lesson.Lesson;
import com.torradex.fragments.home.StatisticFragment;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.widgets.dialog.AdvertisementDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Store;

/** The home screen reached from the launcher, its course tiles and the lesson list behind them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest extends BackendTest {

    private HomeActivity home;
    private Store.Account learner;

    /** A signed-in learner starts the app and lands on home, as SplashActivity sends them. */
    @Before
    public void startFromTheLauncher() throws Exception {
        Store.Account a = learner = server.store().create(3);
        a.fullname = "Lan Tran";
        CommonUtils.saveAccessToken(RuntimeEnvironment.getApplication(), server.store().issueToken(a));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        home = next(splash, HomeActivity.class);
    }

    private RecyclerView homeRows() throws Exception {
        RecyclerView rows = home.findViewById(R.id.rv_home);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        tapRow(rows, -1);
        return rows;
    }

    /** Taps the home page's first course tile and waits for all its lesson pages. */
    private RecyclerView openFirstCourse() throws Exception {
        RecyclerView rows = homeRows();
        assertEquals("Basic English", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        RecyclerView tiles = rows.getChildAt(0).findViewById(R.id.rv_course);
        tapRow(tiles, -1);
        tiles.getChildAt(0).findViewById(R.id.ly_item).performClick();
        return lessons();
    }

    private RecyclerView lessons() throws Exception {
        RecyclerView lessons = home.findViewById(R.id.rv_lesson);
        waitFor(() -> lessons.getVisibility() == View.VISIBLE && lessons.getAdapter().getItemCount() > 0);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        return lessons;
    }

    private String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txt_content)).getText().toString();
    }

    @Test
    public void courseFromHomeListsItsLessonsAndOpensASkillHub() throws Exception {
        RecyclerView lessons = openFirstCourse();
        assertEquals(3, lessons.getAdapter().getItemCount());
        tapRow(lessons, -1);
        assertEquals("Tom's morning", title(lessons, 0));
        assertEquals("At home", title(lessons, 2));
        assertEquals("Hello and goodbye", ((TextView) home.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());

        tapRow(lessons, 0);
        BasicSkillActivity hub = next(home, BasicSkillActivity.class);
        ViewPager skills = hub.findViewById(R.id.view_pager);
        waitFor(() -> skills.getAdapter() != null);
        assertEquals(2, skills.getAdapter().getCount());
    }

    @Test
    public void lockedLessonLeadsToTheUpgradePrompt() throws Exception {
        RecyclerView lessons = openFirstCourse();
        tapRow(lessons, 2);
        AdvertisementDialog prompt = (AdvertisementDialog) home.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(prompt.isAdded());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        prompt.getView().findViewById(R.id.btn_upgrade).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void courseListHandsACourseToTheLessonList() throws Exception {
        RecyclerView rows = homeRows();
        rows.getChildAt(0).findViewById(R.id.txt_see_more).performClick();
        BasicSubjectActivity courses = next(home, BasicSubjectActivity.class);
        RecyclerView list = courses.findViewById(R.id.rv_subject);
        waitFor(() -> list.getAdapter() != null);
        tapRow(list, -1);
        list.getChildAt(1).findViewById(R.id.txt_title).performClick();

        home = next(courses, HomeActivity.class);
        RecyclerView lessons = lessons();
        assertEquals(2, lessons.getAdapter().getItemCount());
        assertEquals("Numbers and time", ((TextView) home.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());
    }

    /** Taps the statistics tab, with a lesson learned today, and waits for the page to show it. */
    private StatisticFragment openStatistics() throws Exception {
        server.store().recordLesson(learner, 1, "101");
        home.findViewById(R.id.action_item3).performClick();
        TextView learned = home.findViewById(R.id.txt_learned_number);
        waitFor(() -> home.findViewById(R.id.ly_loading).getVisibility() == View.GONE && "1".equals(learned.getText().toString()));
        return (StatisticFragment) home.getSupportFragmentManager().getFragments().get(2);
    }

    private String goalText() {
        return ((TextView) home.findViewById(R.id.txt_target)).getText().toString();
    }

    @Test
    public void statisticTabsAreYesterdayTodayAndThisWeek() throws Exception {
        openStatistics();
        assertEquals(home.getString(R.string.user_info_target_txt1, "3"), goalText());
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(1, tabs.getSelectedTabPosition()); // first open: Today's tab over Today's figures
        tabs.getTabAt(2).select();
        assertEquals(home.getString(R.string.user_info_target_txt1, "21"), goalText());
        tabs.getTabAt(0).select();
        assertEquals("0", ((TextView) home.findViewById(R.id.txt_learned_number)).getText().toString());
    }

    @Test
    public void statisticPageShowsProgressAndSavesTheDailyGoal() throws Exception {
        server.store().addWord(learner, "hello");
        StatisticFragment page = openStatistics();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("1", ((TextView) home.findViewById(R.id.txt_voca_number)).getText().toString());

        home.findViewById(R.id.imv_edit_target).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = page.getChildFragmentManager().findFragmentByTag("tag").getView();
        ((com.torradex.views.widgets.NumberPicker) dialog.findViewById(R.id.np_target)).setValue(5);
        dialog.findViewById(R.id.rb_medium).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(5, new SharePreference(home).getTargetNumber());
        assertEquals(3, shadowOf((android.app.AlarmManager) home.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // the server keeps the goal and plan, and the statistics reload with the goal
        waitFor(() -> home.getString(R.string.user_info_target_txt1, "5").equals(goalText()));
        assertEquals("medium", learner.remindLevel);
    }

    /** Lays a list out tall enough for all its rows and returns the view of one. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps tile `tile` of the home page's section `section` (CustomClick drops a second tap on one id within 600 ms). */
    private void tapTile(int section, int tile) throws Exception {
        Thread.sleep(650);
        home.findViewById(R.id.action_item1).performClick();
        RecyclerView tiles = row(homeRows(), section).findViewById(R.id.rv_course);
        row(tiles, tile).findViewById(R.id.ly_item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the lesson `title` in the list shown on `host`, taps it and returns the screen it opens. */
    private Intent openLesson(HomeActivity host, int position, String title) throws Exception {
        RecyclerView lessons = host.findViewById(R.id.rv_lesson);
        waitFor(() -> host.findViewById(R.id.ly_loading).getVisibility() == View.GONE && lessons.getAdapter().getItemCount() > position
                && title.equals(((TextView) row(lessons, position).findViewById(R.id.txt_content)).getText().toString()));
        Thread.sleep(650);
        row(lessons, position).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Taps a course of a course screen's list (rv_subject) and returns the lesson list it leads to. */
    private HomeActivity openCourse(android.app.Activity courses, int position, int clickable) throws Exception {
        RecyclerView list = courses.findViewById(R.id.rv_subject);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        row(list, position).findViewById(clickable).performClick();
        if (shadowOf(courses).peekNextStartedActivity().getComponent().getClassName().equals(OverViewSubjectActivity.class.getName())) {
            OverViewSubjectActivity overview = next(courses, OverViewSubjectActivity.class);
            TextView description = overview.findViewById(R.id.txt_description);
            waitFor(() -> description.getText().length() > 0);
            com.torradex.course.SearchAndOverviewTest.button(overview, R.string.overview_btn_start).performClick();
            return next(overview, HomeActivity.class);
        }
        return next(courses, HomeActivity.class);
    }

    private static void assertOpens(Class<?> screen, Intent opened) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void everyKindOfCourseOnHomeLeadsToItsLessons() throws Exception {
        assertEquals(6, homeRows().getAdapter().getItemCount());
        // Basic: the skill hub's vocabulary and grammar; speaking with words and without.
        tapTile(0, 0);
        Intent hub = openLesson(home, 1, "Present simple");
        assertOpens(BasicSkillActivity.class, hub);
        assertEquals("2201", ((Lesson) hub.getSerializableExtra("111")).getPostId());
        tapTile(0, 1);
        assertEquals(DowloadType.SPEAKING, openLesson(home, 0, "Sounds of home").getSerializableExtra("999"));
        assertOpens(BasicVideoActivity.class, openLesson(home, 1, "Sounds of the city"));
        // Specialized: lesson 501's skill hub, whose words and sentences the server holds.
        tapTile(1, 0);
        BasicSkillActivity skills = Robolectric.buildActivity(BasicSkillActivity.class, openLesson(home, 0, "Buying a train ticket")).setup().get();
        ViewPager cards = skills.findViewById(R.id.view_pager);
        waitFor(() -> cards.getAdapter() != null);
        assertEquals(3, cards.getAdapter().getCount());
        // Secondary school: the listening lesson in steps; high school: a lesson test.
        tapTile(2, 0);
        assertOpens(PreviewListenActivity.class, openLesson(home, 0, "At the market"));
        tapTile(3, 0);
        assertEquals(DowloadType.BASIC_TEST, openLesson(home, 0, "Buying a train ticket: test").getSerializableExtra("999"));
        // Advanced skills: the specialization's courses, the overview, conversations without and with video.
        tapTile(4, 0);
        HomeActivity conversations = openCourse(next(home, AdvanceSubjectActivity.class), 0, R.id.root);
        assertOpens(PracticeConversationActivity.class, openLesson(conversations, 0, "Apples"));
        assertEquals("62", ((Lesson) openLesson(conversations, 1, "Apples on video").getSerializableExtra("111")).getPostId());
        // TOEIC: listening (theory courses) and the exam room (practice courses).
        tapTile(5, 0);
        HomeActivity listening = openCourse(next(home, BasicSubjectActivity.class), 0, R.id.txt_title);
        assertEquals(DowloadType.LISTEN_TOEIC, openLesson(listening, 0, "TOEIC test 1: listening").getSerializableExtra("999"));
        tapTile(5, 1);
        HomeActivity rooms = openCourse(next(home, AdvanceSubjectActivity.class), 0, R.id.root);
        assertEquals(DowloadType.TOEIC, openLesson(rooms, 0, "TOEIC test 1").getSerializableExtra("999"));
    }
}
