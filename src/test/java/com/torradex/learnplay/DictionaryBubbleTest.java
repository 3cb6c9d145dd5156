/*
 * Starts the floating dictionary service and drives its HoverView, taken from the views the shadow
 * window manager holds. A tap opens the menu with the account's words, an offline search adds a
 * favourite, and selecting a word deletes it. Each step is checked against both the server store
 * and the words the list shows. The overlay is measured and laid out by hand at 1080 by 1920,
 * because a RecyclerView has no child rows or view holders until it is laid out.
 */
package com.torradex.learnplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.models.databases.dictionary.FavoriteDicHelper;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;
import com.torradex.views.widgets.bublechat.BiboHoverMenuService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import io.bibo.hover.HoverView;
import stubserver.Store;

/** The floating dictionary bubble. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryBubbleTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Store.Account user;

    @Before
    public void signIn() {
        new File(Constants.DB_PATH).mkdirs();
        new File(Constants.DATABASE_PATH).delete();
        // Overlay permission is granted so the service can add its window.
        ShadowSettings.setCanDrawOverlays(true);
        user = server.store().create(1);
        CommonUtils.saveAccessToken(app, server.store().issueToken(user));
    }

    @Test
    public void searchesTheShippedDictionaryAddsAFavouriteAndDeletesAWord() throws Exception {
        // One word, dictionary id 3, is already on the account before the service starts, and the
        // list is expected to show it as house.
        server.store().addMyWord(user, 3, "noun", "ngôi nhà", "learn-play", "1301", 1);
        // create then startCommand runs the service's start-up, after which its HoverView is found
        // among the window manager's views.
        Robolectric.buildService(BiboHoverMenuService.class).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        HoverView hover = (HoverView) windows.stream().filter(v -> v instanceof HoverView).findFirst().get();

        // A tap on the bubble opens the menu and loads my words.
        View bubble = ((ViewGroup) hover.getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        RecyclerView mine = hover.findViewById(R.id.rv_new_word);
        waitFor(() -> mine.getAdapter() != null);
        assertEquals(List.of("house"), words(hover, mine));

        // Search offline, open "water" and add it as a favourite.
        hover.findViewById(R.id.edt_search).performClick();
        ((EditText) hover.findViewById(R.id.search_view)).setText("wat");
        RecyclerView found = hover.findViewById(R.id.rv_search);
        // Typing wat is expected to leave exactly one result in the search list.
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        // The overlay is laid out first; without that the result row has no view holder to click.
        layout(hover);
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ly_item).performClick();
        assertEquals("water", ((TextView) hover.findViewById(R.id.txt_word)).getText().toString());
        hover.findViewById(R.id.btn_add_to_list).performClick();
        // the app's toast, posted once it has taken the reply (leaving search reloads the list only then)
        waitFor(() -> "Thêm từ thành công".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite comes second, after the word already on the account, with dictionary id 4
        // and type 1. It is also kept in the local favourites database.
        assertEquals(2, server.store().myWords(user).size());
        Store.MyWord favourite = server.store().myWords(user).get(1);
        assertEquals(4, favourite.dictionaryId);
        assertEquals(1, favourite.typeId);
        assertNotNull(new FavoriteDicHelper(app).getDictionary(4));

        // Back to my list, which reloads with the new word; select "house" and delete it.
        hover.findViewById(R.id.search_back_button).performClick();
        waitFor(() -> words(hover, mine).size() == 2);
        // Position 0 holds house, the older word, and selecting it brings up the delete icon.
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ly_select).performClick();
        assertEquals(View.VISIBLE, hover.findViewById(R.id.img_delete).getVisibility());
        hover.findViewById(R.id.img_delete).performClick();
        waitFor(() -> server.store().myWords(user).size() == 1);
        // Only the favourite, id 4, is left on the server, and then in the shown list.
        assertEquals(4, server.store().myWords(user).get(0).dictionaryId);
        waitFor(() -> words(hover, mine).equals(List.of("water")));
    }

    /** The words my list shows, after laying the overlay out. */
    private static List<String> words(HoverView hover, RecyclerView rv) {
        layout(hover);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView major = rv.getChildAt(i).findViewById(R.id.txt_major);
            // Rows without txt_major are skipped.
            if (major != null) out.add(major.getText().toString());
        }
        return out;
    }

    private static void layout(View v) {
        // Exact 1080 by 1920 specs give the overlay a screen-sized box, so its lists create their
        // rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
