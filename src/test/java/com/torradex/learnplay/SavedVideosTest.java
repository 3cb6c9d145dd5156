/*
 * Robolectric tests of the saved-videos list DetailUserInfoActivity, run against the stub server's
 * store. A signed-in account has one video saved as watching and one as finished, and the list,
 * filtered by its status extra, shows only the finished one. Its row opens
 * LearnPlayDetailActivity, whose listen and practice fragments each load one item. The second test
 * checks the toolbar title for both statuses, and passTime is reused from LearnPlayCatalogueTest
 * to move the looper's clock.
 */
package com.torradex.learnplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.learnplay.LearnPlayDetailActivity;
import com.torradex.activities.personal.DetailUserInfoActivity;
import com.torradex.models.DetailUserInfo;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.personal.DetailUserInfoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Store;

/** The saved-videos list opening one on LearnPlayDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest extends BackendTest {

    /**
     * JUnit makes a new instance for each test, so each test reads the application afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void finishedVideosListOpensOneWithItsSubtitles() throws Exception {
        // Picasso's provider is installed before any screen here loads images, as Robolectric sets
        // up none.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // ShadowMediaPlayer can prepare only sources it has media info for; this gives apple.mp3 a
        // 1200 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(server.mediaUrl() + "apple.mp3")),
                new ShadowMediaPlayer.MediaInfo(1200, 0));
        // Account 1 is created and its token saved, so the app's requests run as that user.
        Store.Account user = server.store().create(1);
        CommonUtils.saveAccessToken(app, server.store().issueToken(user));
        // Video 11 (post 1101) is saved with status 0 and video 12 (post 1201) with status 1, so
        // the finished list should hold only video 12.
        server.store().saveVideo(user, "news", 11, "1101", 0);
        server.store().saveVideo(user, "news", 12, "1201", 1);

        // "111" = 1: the finished videos; the one still being watched is left out.
        DetailUserInfoActivity list = Robolectric.buildActivity(DetailUserInfoActivity.class,
                new Intent(app, DetailUserInfoActivity.class).putExtra("111", 1)).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_lesson);
        // The adapter can hold objects other than DetailUserInfo, so the wait is for the first
        // DetailUserInfo entry.
        LearnPlayCatalogueTest.passTime(() -> ((DetailUserInfoAdapter) rv.getAdapter()).getArrayList().stream()
                .anyMatch(o -> o instanceof DetailUserInfo));
        // Exactly one entry shows that the video with status 0 was left out.
        assertEquals(1, ((DetailUserInfoAdapter) rv.getAdapter()).getArrayList().stream().filter(o -> o instanceof DetailUserInfo).count());
        // The row's holder exists only after layout passes run on the looper.
        LearnPlayCatalogueTest.passTime(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Why apples fall", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        // The row's btn_login click starts the detail screen for the saved video.
        row.findViewById(R.id.btn_login).performClick();

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(LearnPlayDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Building the detail from the intent the list started means it gets exactly the list's
        // extras.
        LearnPlayDetailActivity detail = Robolectric.buildActivity(LearnPlayDetailActivity.class, opened).setup().get();
        // Its subtitles in ListenFragment; its one listening question loaded in the (hidden) PracticeFragment.
        assertTrue(firstRowShows(detail, "listenFragment", "An apple falls from the tree."));
        // The practice fragment is hidden but has a view, so its list_listen adapter can still be
        // read.
        RecyclerView practice = detail.getSupportFragmentManager().findFragmentByTag("practiceFragment")
                .requireView().findViewById(R.id.list_listen);
        waitFor(() -> practice.getAdapter() != null && practice.getAdapter().getItemCount() == 1);
    }

    @Test
    public void eachSavedVideosListIsTitledByItsStatus() throws Exception {
        // Each status builds its own activity, so neither title can come from the other screen.
        for (int status : new int[]{0, 1}) {   // as PlayerManager.getWatched saves them: 0 watching, 1 finished
            DetailUserInfoActivity list = Robolectric.buildActivity(DetailUserInfoActivity.class,
                    new Intent(app, DetailUserInfoActivity.class).putExtra("111", status)).setup().get();
            assertEquals(status == 1 ? "Finished lessons" : "Lessons in progress",
                    ((TextView) list.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());
        }
    }

    /**
     * It waits for exactly one item in the tagged fragment's list, then for its holder, then
     * searches that row's views for the text.
     */
    private boolean firstRowShows(LearnPlayDetailActivity detail, String fragment, String text) throws Exception {
        RecyclerView rv = detail.getSupportFragmentManager().findFragmentByTag(fragment).requireView().findViewById(R.id.list_listen);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        LearnPlayCatalogueTest.passTime(() -> rv.findViewHolderForAdapterPosition(0) != null);
        return shows(rv.findViewHolderForAdapterPosition(0).itemView, text);
    }

    /**
     * Depth-first search of the view tree; contains rather than equals lets the text match inside
     * a longer string, and a leaf without it gives false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
