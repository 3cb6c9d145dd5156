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
import com.torradex.activities.course.basic.BasicSubjectActivity;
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
        assertEquals("Saying hello", title(lessons, 0));
        assertEquals("Saying goodbye", title(lessons, 2));
        assertEquals("Hello and goodbye", ((TextView) home.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());

        tapRow(lessons, 0);
        BasicSkillActivity hub = next(home, BasicSkillActivity.class);
        ViewPager skills = hub.findViewById(R.id.view_pager);
        waitFor(() -> skills.getAdapter() != null);
        assertEquals(3, skills.getAdapter().getCount());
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
}
