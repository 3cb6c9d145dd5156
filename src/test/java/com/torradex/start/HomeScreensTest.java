/*
 * Robolectric tests that sign a learner in against the stub backend held in `server`, launch
 * SplashActivity and follow it to HomeActivity. From there each test taps through course tiles,
 * see-more lists, lesson lists, skill hubs and the statistics tab, and asserts which activity each
 * tap starts and what text appears. The helpers chain into a flow: tapTile, openCourse,
 * openLesson, then open or tapCard. Each step polls with waitFor until the backend's answer has
 * reached the views. The `home` and `learner` fields are shared across that flow, and any repeated
 * tap on the same view id is preceded by a 650 ms sleep.
 */
package com.torradex.start;

import static com.torradex.start.AccountScreensTest.next;
import static com.torradex.start.AccountScreensTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.ShadowGifDrawable;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.activities.billing.BillingActivity;
import com.torradex.activities.course.basic.BasicSkillActivity;
import com.torradex.activities.course.OverViewSubjectActivity;
import com.torradex.activities.course.advance.AdvanceActivity;
import com.torradex.activities.course.advance.AdvanceSubjectActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.activities.course.school.SchoolSubjectActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.conversation.PracticeConversationActivity;
import com.torradex.activities.skills.conversation.PracticeVideoConversationActivity;
import com.torradex.activities.skills.conversation.VideoConversationActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** The home screen reached from the launcher, its course tiles and the lesson list behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifDrawable.class, instrumentedPackages = "pl.droidsonroids.gif")
public class HomeScreensTest extends BackendTest {

    /**
     * The activity the helpers act on. Setup assigns it, and courseListHandsACourseToTheLessonList
     * replaces it with the HomeActivity that the course list opens, so goalText and tapTile read
     * that one afterwards.
     */
    private HomeActivity home;
    /**
     * The account created in setup. The tests record lessons and words against it and read its
     * remindLevel back after saving the goal.
     */
    private Store.Account learner;

    /** A signed-in learner starts the app and lands on home, as SplashActivity sends them. */
    @Before
    public void startFromTheLauncher() throws Exception {
        // The statistics test later expects a goal of 3 for one day and 21, seven times that, for
        // the week.
        Store.Account a = learner = server.store().create(3);
        a.fullname = "Lan Tran";
        // The token is stored before the splash runs, so the splash finds a signed-in learner.
        CommonUtils.saveAccessToken(RuntimeEnvironment.getApplication(), server.store().issueToken(a));
        // Every sound and clip the screens open plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The splash starts its next screen asynchronously, so waitFor polls with peek, which does
        // not consume the recorded intent, before next takes it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        home = next(splash, HomeActivity.class);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has no bound holder, so this
     * throws a NullPointerException if row is not laid out.
     */
    private String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txt_content)).getText().toString();
    }

    /**
     * Opens home's first course, checks its three lesson titles and the toolbar title, then checks
     * that lesson 0 opens a skill hub with two pages.
     */
    @Test
    public void courseFromHomeListsItsLessonsAndOpensASkillHub() throws Exception {
        RecyclerView lessons = openFirstCourse(home);
        assertEquals(3, lessons.getAdapter().getItemCount());
        tapRow(lessons, -1);
        assertEquals("Tom's morning", title(lessons, 0));
        assertEquals("At home", title(lessons, 2));
        assertEquals("Hello and goodbye", ((TextView) home.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());

        tapRow(lessons, 0);
        BasicSkillActivity hub = next(home, BasicSkillActivity.class);
        ViewPager skills = hub.findViewById(R.id.view_pager);
        // The hub's pager gets its adapter only after its data arrives, so the count is read after
        // this wait.
        waitFor(() -> skills.getAdapter() != null);
        assertEquals(2, skills.getAdapter().getCount());
    }

    /**
     * The third lesson is locked: tapping it adds the AdvertisementDialog under tag "tag" and
     * starts no activity, and its upgrade button starts BillingActivity.
     */
    @Test
    public void lockedLessonLeadsToTheUpgradePrompt() throws Exception {
        RecyclerView lessons = openFirstCourse(home);
        tapRow(lessons, 2);
        AdvertisementDialog prompt = (AdvertisementDialog) home.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(prompt.isAdded());
        // getNextStartedActivity returns null when nothing was started, and consumes the intent
        // when something was, so the later check at the upgrade tap sees only the billing intent.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        prompt.getView().findViewById(R.id.btn_upgrade).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The first section's see-more opens BasicSubjectActivity, and tapping the title of its second
     * row returns to a new HomeActivity listing that course's two lessons.
     */
    @Test
    public void courseListHandsACourseToTheLessonList() throws Exception {
        RecyclerView rows = homeRows(home);
        rows.getChildAt(0).findViewById(R.id.txt_see_more).performClick();
        BasicSubjectActivity courses = next(home, BasicSubjectActivity.class);
        RecyclerView list = courses.findViewById(R.id.rv_subject);
        waitFor(() -> list.getAdapter() != null);
        tapRow(list, -1);
        list.getChildAt(1).findViewById(R.id.txt_title).performClick();

        // The field is reassigned so that later helpers act on the new home, not the one from
        // setup.
        home = next(courses, HomeActivity.class);
        RecyclerView lessons = lessons(home);
        assertEquals(2, lessons.getAdapter().getItemCount());
        assertEquals("Numbers and time", ((TextView) home.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());
    }

    /** Taps the statistics tab, with a lesson learned today, and waits for the page to show it. */
    private StatisticFragment openStatistics() throws Exception {
        // The lesson is recorded before the tab is tapped so that the statistics load includes it,
        // which the wait below checks as a learned count of "1".
        server.store().recordLesson(learner, 1, "2301");
        home.findViewById(R.id.action_item3).performClick();
        TextView learned = home.findViewById(R.id.txt_learned_number);
        // Both conditions are required: a page that has hidden its loading view but still shows an
        // old count keeps the wait going.
        waitFor(() -> home.findViewById(R.id.ly_loading).getVisibility() == View.GONE && "1".equals(learned.getText().toString()));
        // The statistics fragment is taken as the third fragment the activity's manager lists; the
        // goal test's pager index 2 matches this.
        return (StatisticFragment) home.getSupportFragmentManager().getFragments().get(2);
    }

    /**
     * Reads the goal line from whichever HomeActivity `home` currently holds.
     */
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
        // The week tab's goal is 21, seven days of the daily 3.
        assertEquals(home.getString(R.string.user_info_target_txt1, "21"), goalText());
        tabs.getTabAt(0).select();
        // Yesterday's learned count is "0" because the only recorded lesson was learned today.
        assertEquals("0", ((TextView) home.findViewById(R.id.txt_learned_number)).getText().toString());
    }

    @Test
    public void statisticPageShowsProgressAndSavesTheDailyGoal() throws Exception {
        // The word is added before the page loads, so the vocabulary count reads "1".
        server.store().addWord(learner, "hello");
        StatisticFragment page = openStatistics();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("1", ((TextView) home.findViewById(R.id.txt_voca_number)).getText().toString());

        home.findViewById(R.id.imv_edit_target).performClick();
        // Running the main looper commits the dialog fragment's transaction; without it
        // findFragmentByTag would return null.
        ShadowLooper.idleMainLooper();
        // The goal dialog is in the page's child fragment manager, not the activity's.
        View dialog = page.getChildFragmentManager().findFragmentByTag("tag").getView();
        ((com.torradex.views.widgets.NumberPicker) dialog.findViewById(R.id.np_target)).setValue(5);
        dialog.findViewById(R.id.rb_medium).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        // The stored target is checked right after the save click, with no wait, so the save
        // writes it locally before any server call.
        assertEquals(5, new SharePreference(home).getTargetNumber());
        // After saving with the medium level, the test expects exactly three scheduled alarms.
        assertEquals(3, shadowOf((android.app.AlarmManager) home.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // the server keeps the goal and plan, and the statistics reload with the goal
        waitFor(() -> home.getString(R.string.user_info_target_txt1, "5").equals(goalText()));
        // The server-side account keeps the chosen level as the string "medium".
        assertEquals("medium", learner.remindLevel);
    }

    /** Lays a list out tall enough for all its rows and returns the view of one. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds holders only for rows that fit its height. An exact 1080 × 8000 px
        // size lets every row of these short lists bind, so findViewHolderForAdapterPosition
        // returns a view. A row lying past 8000 px would still give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps tile `tile` of the home page's section `section` (CustomClick drops a second tap on one id within 600 ms). */
    private void tapTile(int section, int tile) throws Exception {
        // 650 ms leaves a 50 ms margin over the 600 ms window.
        Thread.sleep(650);
        // Selecting the first bottom-bar item brings the home page back before its sections are
        // looked up, since a previous step may have left another list showing.
        home.findViewById(R.id.action_item1).performClick();
        // Each section row holds its own rv_course list, so the outer list and then the inner one
        // are laid out in turn to reach the tile.
        RecyclerView tiles = row(homeRows(home), section).findViewById(R.id.rv_course);
        row(tiles, tile).findViewById(R.id.ly_item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the lesson `title` in the list shown on `host`, taps it and returns the screen it opens. */
    private Intent openLesson(HomeActivity host, int position, String title) throws Exception {
        // The title check keeps the wait going while the list still shows a previous course's
        // lessons, which reuse the same rv_lesson view.
        RecyclerView lessons = host.findViewById(R.id.rv_lesson);
        waitFor(() -> host.findViewById(R.id.ly_loading).getVisibility() == View.GONE && lessons.getAdapter().getItemCount() > position
                && title.equals(((TextView) row(lessons, position).findViewById(R.id.txt_content)).getText().toString()));
        Thread.sleep(650);
        row(lessons, position).performClick();
        ShadowLooper.idleMainLooper();
        // peek waits without consuming; the get below takes the intent, so the next call on this
        // host starts from an empty queue.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Taps a course of a course screen's list (rv_subject) and returns the lesson list it leads to. */
    private HomeActivity openCourse(Activity courses, int position, int clickable) throws Exception {
        // Some courses first open OverViewSubjectActivity, whose start button then leads to the
        // lesson list, and others go straight to HomeActivity.
        RecyclerView list = courses.findViewById(R.id.rv_subject);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        row(list, position).findViewById(clickable).performClick();
        if (shadowOf(courses).peekNextStartedActivity().getComponent().getClassName().equals(OverViewSubjectActivity.class.getName())) {
            OverViewSubjectActivity overview = next(courses, OverViewSubjectActivity.class);
            TextView description = overview.findViewById(R.id.txt_description);
            // The overview fills its description from the backend, and start is pressed only once
            // that text is shown.
            waitFor(() -> description.getText().length() > 0);
            com.torradex.course.SearchAndOverviewTest.button(overview, R.string.overview_btn_start).performClick();
            return next(overview, HomeActivity.class);
        }
        return next(courses, HomeActivity.class);
    }

    /** Starts the screen a tap asked for; a download hub first fetches its files, then the screen it opens starts. */
    private Activity open(Intent intent) throws Exception {
        // The class named in the intent is built with that same intent, so the screen sees its
        // extras; asSubclass throws ClassCastException for a non-activity class.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        if (!(a instanceof DowloadAudioActivity)) return a;
        // It downloads what is not yet in the app's cache (earlier tests may have fetched it).
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || shadowOf(a).peekNextStartedService() != null);
        // The call recurses, so a download hub that opens another download hub is followed too;
        // the service case gets its intent from downloadAndWaitForNext.
        return open(shadowOf(a).peekNextStartedActivity() != null ? shadowOf(a).getNextStartedActivity() : downloadAndWaitForNext(a));
    }

    /** Starts the screen a tap asked for and waits until it shows `text`. */
    private Activity open(Intent intent, String text) throws Exception {
        Activity a = open(intent);
        waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches text that contains `text`, ignoring case, so a word such
            // as "house" matches a longer line.
            a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        return a;
    }

    /** Waits for the skill hub's card `title` and taps it (CustomClick drops a second tap on one id within 600 ms). */
    private Intent tapCard(BasicSkillActivity hub, String title) throws Exception {
        ViewPager cards = hub.findViewById(R.id.view_pager);
        // A one-element array lets the polling lambda hand the found card out. The loop scans only
        // the pages the pager has created, and a later match replaces an earlier one.
        View[] card = new View[1];
        waitFor(() -> {
            for (int i = 0; i < cards.getChildCount(); i++) {
                if (title.equals(((TextView) cards.getChildAt(i).findViewById(R.id.txt_skill)).getText().toString())) card[0] = cards.getChildAt(i);
            }
            return card[0] != null;
        });
        Thread.sleep(650);
        card[0].findViewById(R.id.imv_skill).performClick();
        // The tapped card's intent is consumed here and passed to open by the callers.
        return shadowOf(hub).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent opened) {
        // Compares class names because the intent carries only a component name.
        assertEquals(screen.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void everyKindOfCourseOnHomeLeadsToItsLessons() throws Exception {
        // The home page has six sections, which tapTile addresses as indexes 0 to 5.
        assertEquals(6, homeRows(home).getAdapter().getItemCount());
        // Basic: the skill hub's vocabulary and grammar; speaking with words and without.
        tapTile(0, 0);
        // The screen that shows "Grammar" is reached with a Lesson under extra key "111" whose
        // post id is "2201".
        assertEquals("2201", ((Lesson) open(openLesson(home, 1, "Present simple"), "Grammar").getIntent().getSerializableExtra("111")).getPostId());
        tapTile(0, 1);
        open(openLesson(home, 0, "Sounds of home"), "house");
        View theory = open(openLesson(home, 1, "Sounds of the city")).findViewById(R.id.ly_loading);
        waitFor(() -> {
            // Each poll advances the main looper by 200 ms, so delayed posts on this screen run
            // until its loading view is hidden.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return theory.getVisibility() == View.GONE;
        });
        // Specialized: lesson 501's skill hub, whose words and sentences the server holds.
        tapTile(1, 0);
        BasicSkillActivity skills = (BasicSkillActivity) open(openLesson(home, 0, "Buying a train ticket"), "Hội thoại mô phỏng");
        // This specialized lesson's hub has three pages, against two for the basic course's hub.
        assertEquals(3, ((ViewPager) skills.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Secondary school: the listening lesson in steps; high school: a lesson test.
        tapTile(2, 0);
        open(openLesson(home, 0, "At the market"), "I like green apples");
        tapTile(3, 0);
        open(openLesson(home, 0, "Buying a train ticket: test"), "ticket");
        // TOEIC: listening (theory courses) in a lesson's skill hub, and the exam room (practice courses).
        tapTile(5, 0);
        // TOEIC's two tiles open different list screens, clicked through different views:
        // txt_title on BasicSubjectActivity and root on AdvanceSubjectActivity.
        HomeActivity listening = openCourse(next(home, BasicSubjectActivity.class), 0, R.id.txt_title);
        BasicSkillActivity toeic = (BasicSkillActivity) open(openLesson(listening, 0, "TOEIC test 1: listening"), "Từ vựng");
        open(tapCard(toeic, "Luyện nghe TOEIC"), "Question-Response");
        tapTile(5, 1);
        HomeActivity rooms = openCourse(next(home, AdvanceSubjectActivity.class), 0, R.id.root);
        open(openLesson(rooms, 0, "TOEIC test 1"), "Incomplete Sentences");
    }

    @Test
    public void conversationsOfTheAdvancedCourseOpenWithTheirLines() throws Exception {
        // The microphone and the Google app, which the skill hub's conversation card asks for.
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.googlequicksearchbox";
        // Installing a package under that name in the shadow package manager makes it visible to
        // the app's package lookups.
        shadowOf(home.getPackageManager()).installPackage(google);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tapTile(4, 0);
        HomeActivity conversations = openCourse(next(home, AdvanceSubjectActivity.class), 0, R.id.root);
        // 61's single skill: the download hub with its lines, then the practice.
        Activity audio = open(openLesson(conversations, 0, "Apples"), "Do you like apples");
        assertOpens(PracticeConversationActivity.class, audio.getIntent());
        assertEquals(3, ((ArrayList<?>) audio.getIntent().getSerializableExtra("112")).size());
        // 62's skill hub: the whole video and the conversation on video.
        BasicSkillActivity hub = (BasicSkillActivity) open(openLesson(conversations, 1, "Apples on video"), "Hội thoại");
        // Both cards of the same hub are opened in turn; tapCard's sleep keeps the second tap from
        // being dropped.
        assertOpens(VideoConversationActivity.class, open(tapCard(hub, "Hội thoại"), "Do you like apples").getIntent());
        Activity video = open(tapCard(hub, "Conversation"), "Do you like apples");
        assertOpens(PracticeVideoConversationActivity.class, video.getIntent());
        assertEquals(3, ((ArrayList<?>) video.getIntent().getSerializableExtra("112")).size());
    }

    @Test
    public void seeMoreListsASectionsCoursesAndOpensTheOverview() throws Exception {
        RecyclerView rows = homeRows(home);
        // Specialized: course 41's overview with its reviews, then its lessons.
        row(rows, 1).findViewById(R.id.txt_see_more).performClick();
        SchoolSubjectActivity specialized = next(home, SchoolSubjectActivity.class);
        RecyclerView list = specialized.findViewById(R.id.rv_subject);
        waitFor(() -> list.getAdapter() != null);
        // The specialized section lists two courses; the first opens an overview whose ratings
        // list reaches two reviews.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.ly_item).performClick();
        OverViewSubjectActivity overview = next(specialized, OverViewSubjectActivity.class);
        RecyclerView reviews = overview.findViewById(R.id.list_rating);
        waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getItemCount() == 2);
        com.torradex.course.SearchAndOverviewTest.button(overview, R.string.overview_btn_start).performClick();
        assertOpens(BasicSkillActivity.class, openLesson(next(overview, HomeActivity.class), 0, "Buying a train ticket"));
        // Secondary and high school: each section's second course.
        for (int section = 2; section <= 3; section++) {
            // The same txt_see_more id is tapped on each pass, so every pass waits out the 600 ms
            // window.
            Thread.sleep(650);
            row(rows, section).findViewById(R.id.txt_see_more).performClick();
            SchoolSubjectActivity school = next(home, SchoolSubjectActivity.class);
            HomeActivity lessons = openCourse(school, 1, R.id.ly_item);
            open(openLesson(lessons, 0, section == 2 ? "At home" : "Present simple"), section == 2 ? "apple" : "Grammar");
        }
        // Advanced skills: the list of specializations, each with its courses and their lessons.
        Thread.sleep(650);
        row(rows, 4).findViewById(R.id.txt_see_more).performClick();
        AdvanceActivity advance = next(home, AdvanceActivity.class);
        RecyclerView specializations = advance.findViewById(R.id.rv_home);
        // The advanced list shows two specializations, and firstLessons gives the expected first
        // lesson for each, by index.
        waitFor(() -> specializations.getAdapter().getItemCount() == 2);
        String[] firstLessons = {"Apples", "Sounds of home"};
        for (int i = 0; i < 2; i++) {
            Thread.sleep(650);
            row(specializations, i).findViewById(R.id.ly_item).performClick();
            HomeActivity lessons = openCourse(next(advance, AdvanceSubjectActivity.class), 0, R.id.root);
            // Only the start of some screen is checked here, since openLesson returns once an
            // intent has been recorded.
            openLesson(lessons, 0, firstLessons[i]);
        }
    }
}
