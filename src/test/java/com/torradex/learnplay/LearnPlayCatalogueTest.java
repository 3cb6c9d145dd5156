/*
 * Robolectric test of the Learn & Play news tab, which starts LearnPlayActivity with its tab extra
 * and waits, through waitFor from BackendTest, for the category list and banner to fill. It then
 * advances the main looper's clock with passTime so the screen's delayed page load arrives, and
 * checks the lesson titles before and after a category tap. SavedVideosTest also uses passTime,
 * while layout and titles serve only this test. The @Before must run before any screen here loads
 * images.
 */
package com.torradex.learnplay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.learnplay.LearnPlayActivity;
import com.torradex.models.learnplay.LearnPlay;
import com.torradex.views.adapters.learnplay.LearnPlayLessonAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Learn & Play catalogue, its categories and banner. */
@RunWith(RobolectricTestRunner.class)
public class LearnPlayCatalogueTest extends BackendTest {

    @Before
    public void startPicasso() {
        // The app's start creates Picasso's provider (manifest); Robolectric installs none.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void newsShowsItsCategoriesAndSwitchesBetweenThem() throws Exception {
        // HomeFragment opens the news tab with "111" = 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnPlayActivity.class).putExtra("111", 0);
        // setup() takes the activity through create, start, resume and visible, so the tab's
        // fragment already has a view to query.
        LearnPlayActivity activity = Robolectric.buildActivity(LearnPlayActivity.class, intent).setup().get();
        // The news tab is taken as fragment index 0 of the support manager.
        Fragment news = activity.getSupportFragmentManager().getFragments().get(0);
        View v = news.requireView();
        RecyclerView fields = v.findViewById(R.id.list_fields);
        RecyclerView lessons = v.findViewById(R.id.rv_lesson);
        // The null check comes first because the adapter is set only after the reply; the
        // condition needs both replies, the three categories and the banner's title.
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == 3
                && "Clean water for every village".equals(((TextView) v.findViewById(R.id.txt_banner_title)).getText().toString()));
        // Page 1 of the list is asked for by the scroll listener after 500 ms and shown 1 s later.
        passTime(() -> titles(lessons).size() == 3);
        assertEquals(List.of("Clean water for every village", "Why apples fall", "A library in the house"), titles(lessons));
        assertEquals("World", ((TextView) v.findViewById(R.id.txt_banner_category)).getText().toString());

        // A RecyclerView creates view holders only during layout, so without this measure and
        // layout pass findViewHolderForAdapterPosition returns null.
        layout(fields);
        TextView science = fields.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txt_field_name);
        assertEquals("Science", science.getText().toString());
        // The click goes to the row's bg_field child, not to the row itself.
        fields.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bg_field).performClick();
        // The wait ends at the first non-empty list, so an old list still showing would end it at
        // once and then fail the exact two-title check below.
        passTime(() -> !titles(lessons).isEmpty());
        assertEquals(List.of("Why apples fall", "A library in the house"), titles(lessons));
        // No special item in Science: the banner's view and subscriber icons are hidden.
        waitFor(() -> v.findViewById(R.id.img_view).getVisibility() == View.GONE);
    }

    /** Like waitFor, but lets the main looper's clock run, for the screen's delayed posts. */
    static void passTime(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 15 s of real time is the deadline; each round moves the looper's clock 100 ms and sleeps
        // 20 ms so background replies can post back, e.g. the 500 ms plus 1 s page load needs
        // about 15 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The loop can also stop at the deadline, so the condition is checked once more and a
        // false one fails the test.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    private static void layout(View v) {
        // EXACTLY specs of 1080 by 1920 give the view a fixed phone-sized area whatever it asks
        // for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // The adapter's list can hold objects other than LearnPlay; only LearnPlay titles are
        // collected, in adapter order.
        for (Object o : ((LearnPlayLessonAdapter) rv.getAdapter()).getArrayList()) {
            if (o instanceof LearnPlay) out.add(((LearnPlay) o).getTitle());
        }
        return out;
    }
}
