/*
 * Tests WebViewActivity, opened with no extras, by typing into its search bar and pressing Done.
 * Each result is read from the WebView shadow's last loaded URL and from the lists SharePreference
 * keeps. One test hands the activity a recognised word to raise the SurveyDialog, then adds that
 * word to the signed-in account's list. The others walk the back and forward stack across a stop
 * and restart, and check how an empty bar and a search term are handled.
 */
package com.torradex.learnplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.app.WebViewActivity;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;
import com.torradex.utils.SharePreference;
import com.torradex.views.widgets.dialog.SurveyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** The in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private String page;

    @Before
    public void openBrowser() {
        // The database folder is created and its file deleted before the activity opens, so each
        // test starts without the previous one's database.
        new File(Constants.DB_PATH).mkdirs();
        new File(Constants.DATABASE_PATH).delete();
        page = server.mediaUrl() + "reading.html";
        // HomeFragment opens the browser with no extras.
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void opensALocalPageAndAddsATappedWord() throws Exception {
        Store.Account user = server.store().create(1);
        // A token for a new account is saved so the word added later lands in this account's list.
        CommonUtils.saveAccessToken(app, server.store().issueToken(user));
        type(page);
        assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The typed address is both loaded and recorded in the search history.
        assertEquals(List.of(page), new SharePreference(app).getSearchUrl());

        // A tap on the page: the stand-in recogniser finds no text, so nothing is looked up.
        long t = SystemClock.uptimeMillis();
        WebView web = activity.findViewById(R.id.web_view);
        // Down and up at (100, 200), 50 ms apart, make a single tap.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        // Half a second of main-looper time lets the tap's handling finish before checking that no
        // dialog appeared.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));

        // What Google's recogniser reports on a device: the word "water" under the tap.
        activity.receiveDetections(new Detector.Detections<>(recognised("water", new Rect(80, 180, 160, 220))));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("tag") instanceof SurveyDialog);
        DialogFragment survey = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertEquals("water", ((TextView) survey.requireView().findViewById(R.id.txt_word)).getText().toString());
        // The examples tab (dictionary/example) lists the course's lines that use the word.
        RecyclerView examples = survey.requireView().findViewById(R.id.rv_seeking);
        waitFor(() -> examples.getAdapter() != null && examples.getAdapter().getItemCount() == 1);

        survey.requireView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !server.store().myWords(user).isEmpty());
        Store.MyWord added = server.store().myWords(user).get(0);
        assertEquals(4, added.dictionaryId);
        assertEquals("sync", added.source);
    }

    @Test
    public void backGoesDownTheUrlStackAndNextComesBack() {
        String second = server.mediaUrl() + "reading2.html";
        type(page);
        type(second);
        WebView web = activity.findViewById(R.id.web_view);

        // Back loads the previous page and turns forward on.
        activity.findViewById(R.id.imv_back).performClick();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.imv_next).isEnabled());
        // Stopping saves the lists. The back stack drops the page just left, while the cache list
        // keeps all three addresses in visiting order, starting from the home address.
        controller.pause().stop();
        SharePreference pref = new SharePreference(app);
        assertEquals(List.of("https://google.vn", page), pref.getAllStackUrl());
        assertEquals(List.of("https://google.vn", page, second), pref.getAllCacheUrl());

        // After restarting, forward reloads the second page from what was saved, and it turns off
        // at the end of the list.
        controller.start().resume();
        activity.findViewById(R.id.imv_next).performClick();
        assertEquals(second, shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.findViewById(R.id.imv_next).isEnabled());
    }

    @Test
    public void doneOnAnEmptyBarKeepsForwardHistoryAndTermsAreEncoded() {
        String second = server.mediaUrl() + "reading2.html";
        type(page);
        type(second);
        activity.findViewById(R.id.imv_back).performClick();
        // Done on an empty bar loads nothing new and keeps forward enabled. The history lists the
        // newest first and gets no empty entry.
        type("");
        assertTrue(activity.findViewById(R.id.imv_next).isEnabled());
        assertEquals(List.of(second, page), new SharePreference(app).getSearchUrl());
        // A term that is not an address becomes a search, with each space encoded as %20 and the
        // ampersand as %26.
        type("fish & chips");
        assertEquals("https://www.google.com.vn/search?q=fish%20%26%20chips",
                shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Types an address into the bar and presses Done, as the learner does. */
    private void type(String url) {
        EditText bar = activity.findViewById(R.id.edt_search);
        bar.setText(url);
        // Done is sent straight to the EditText, as the keyboard's action button would send it.
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** A block with one line holding one word at box (the stand-in's TextBlock is package-private). */
    private static SparseArray<TextBlock> recognised(String word, Rect box) throws Exception {
        // TextBlock's constructor is not public, so it is reached by reflection.
        Constructor<TextBlock> c = TextBlock.class.getDeclaredConstructor(String.class, Rect.class, List.class);
        c.setAccessible(true);
        TextBlock w = c.newInstance(word, box, null);
        // One word is nested inside one line inside one block, all sharing the same text and box,
        // and stored under key 0.
        TextBlock line = c.newInstance(word, box, List.of(w));
        SparseArray<TextBlock> items = new SparseArray<>();
        items.put(0, c.newInstance(word, box, List.of(line)));
        return items;
    }
}
