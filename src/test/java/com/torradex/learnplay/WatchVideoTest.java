/*
 * Robolectric tests of the video screen LearnPlayDetail2Activity, which @Before opens as a
 * signed-in user on news video 11. The word badge showing "1" marks that the load chain has
 * finished. The tests replay the current subtitle line, switch listen type and episode through
 * popup menus, and tap words through their clickable spans. They then check the stub store for the
 * added word and for the watched state saved on pause. pickFromMenu finds the drop-down ListView
 * inside the latest popup window, and tapWord calls a word's ClickableSpan directly instead of
 * dispatching touches.
 */
package com.torradex.learnplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.learnplay.LearnPlayDetail2Activity;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;
import com.torradex.views.widgets.dialog.SurveyDialog;
import com.torradex.views.widgets.dialog.VocalHighLightDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubserver.Store;

/** Watching a video on LearnPlayDetail2Activity. */
@RunWith(RobolectricTestRunner.class)
public class WatchVideoTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Store.Account user;
    /**
     * Kept so a test can move the activity's lifecycle on, as pause does below.
     */
    private ActivityController<LearnPlayDetail2Activity> controller;
    private LearnPlayDetail2Activity activity;

    @Before
    public void signInAndOpenTheVideo() throws Exception {
        // Makes sure Constants.CACHE_FOLDER exists on the test file system before the screen
        // starts.
        new File(Constants.CACHE_FOLDER).mkdirs();
        // Each word's audio gets media info so ShadowMediaPlayer can prepare it, with a 1200 ms
        // length and no delay.
        for (String f : new String[]{"apple.mp3", "book.mp3", "house.mp3", "water.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(server.mediaUrl() + f)),
                    new ShadowMediaPlayer.MediaInfo(1200, 0));
        }
        user = server.store().create(1);
        CommonUtils.saveAccessToken(app, server.store().issueToken(user));
        // LearnPlayFragment.onSelectLesson: the video id and its type.
        Intent intent = new Intent(app, LearnPlayDetail2Activity.class)
                .putExtra("news bundle", 11).putExtra("type bundle", "news");
        // setup() runs through resume, so the screen starts loading at once.
        controller = Robolectric.buildActivity(LearnPlayDetail2Activity.class, intent).setup();
        activity = controller.get();
        // The chain detail -> subtitles -> questions -> words ends with the word badge.
        waitFor(() -> "1".equals(text(R.id.txt_badge2)));
    }

    @Test
    public void subtitlesQuizWordAndWatchedState() throws Exception {
        // The replay button puts the current line on txt_major_portrait.
        activity.findViewById(R.id.imv_replay2).performClick();
        assertEquals("People need clean water.", text(R.id.txt_major_portrait));

        // Practice mode from the listen-type menu: the line's question with four choices.
        pickListenType(R.id.practice);
        // After the mode switch the replay redraws the line, now with the blank and its choices.
        activity.findViewById(R.id.imv_replay2).performClick();
        assertEquals("People need clean ___.", text(R.id.txt_major_portrait));
        assertEquals("book", text(R.id.txt_answer_b));
        activity.findViewById(R.id.txt_answer_b).performClick();
        // After tapping b, both a and b are drawn in white and c stays grey_900; only text colours
        // are compared.
        int white = activity.getColor(R.color.white);
        assertEquals(white, ((TextView) activity.findViewById(R.id.txt_answer_a)).getCurrentTextColor());
        assertEquals(white, ((TextView) activity.findViewById(R.id.txt_answer_b)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.grey_900), ((TextView) activity.findViewById(R.id.txt_answer_c)).getCurrentTextColor());

        // Back to English: tap "clean", look it up and add it.
        pickListenType(R.id.english);
        activity.findViewById(R.id.imv_replay2).performClick();
        tapWord("clean");
        // The word's dialog is added under the tag "tag" once its lookup returns, so the test
        // waits for it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("tag") instanceof SurveyDialog);
        DialogFragment survey = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertEquals("clean", ((TextView) survey.requireView().findViewById(R.id.txt_word)).getText().toString());
        survey.requireView().findViewById(R.id.btn_ok).performClick();
        // The badge rising from "1" to "2" marks that the add request finished.
        waitFor(() -> "2".equals(text(R.id.txt_badge2)));
        // The stored word keeps dictionary id 14, post 1101 and the meaning as sent.
        Store.MyWord added = server.store().myWords(user).get(0);
        assertEquals(14, added.dictionaryId);
        assertEquals("1101", added.postId);
        assertEquals("sạch", added.meaning);

        // Pausing makes the screen save its watch state; status 0 is the watching state, as
        // SavedVideosTest uses it.
        controller.pause();
        // The save is not there at once after pause, so the test waits for the store to hold it.
        waitFor(() -> !server.store().savedVideos(user).isEmpty());
        Store.SavedVideo saved = server.store().savedVideos(user).get(0);
        assertEquals(11, saved.videoId);
        assertEquals("news", saved.typeId);
        assertEquals(0, saved.status);
    }

    @Test
    public void aSavedWordOpensItsCardAndAnUnknownWordOnlyToasts() throws Exception {
        activity.findViewById(R.id.imv_replay2).performClick();
        tapWord("water");
        // Draining the main looper runs the posted work, so the dialog for "water" is in place for
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag") instanceof VocalHighLightDialog);
        // commitNow removes the dialog at once, so the tag is free for the null check on "need".
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentByTag("tag")).commitNow();

        tapWord("need");
        // The toast comes after an asynchronous lookup, so the test waits for one before reading
        // its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The dictionary has no word need.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    @Test
    public void anotherEpisodeBringsItsOwnLines() throws Exception {
        // A new screen for movie 31 is assigned to the field, so text and the menu helpers act on
        // it from here on.
        activity = Robolectric.buildActivity(LearnPlayDetail2Activity.class, new Intent(app, LearnPlayDetail2Activity.class)
                .putExtra("news bundle", 31).putExtra("type bundle", "movie")).setup().get();
        waitFor(() -> "1".equals(text(R.id.txt_badge2)));
        activity.findViewById(R.id.imv_replay2).performClick();
        assertEquals("There is a book on the table.", text(R.id.txt_major_portrait));

        // Episode 1, the second in the menu; its words fill the badge again once its lines are in.
        ((TextView) activity.findViewById(R.id.txt_badge2)).setText("");
        // The entry is matched by menu item id 1, not by position.
        pickFromMenu(R.id.layout_episode, 1);
        waitFor(() -> "1".equals(text(R.id.txt_badge2)));
        assertEquals("1", text(R.id.txt_episode));
        Thread.sleep(650);   // CustomClick drops a second tap on the same view within 600 ms
        activity.findViewById(R.id.imv_replay2).performClick();
        assertEquals("This is our new house.", text(R.id.txt_major_portrait));
    }

    private void pickListenType(int itemId) {
        pickFromMenu(R.id.ly_listen_type2, itemId);
    }

    /** Opens the menu of the view with this id and taps the entry with this id in its drop-down list. */
    private void pickFromMenu(int openerId, int itemId) {
        // The click opens the opener's popup, and idling the looper lets it show before it is
        // read.
        activity.findViewById(openerId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The drop-down's ListView is found by searching the content view of the latest popup
        // window.
        android.widget.ListView list = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // The item is clicked by position with a null view and id 0.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Reached only when no entry has the item id, so a wrong id fails the test here.
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Depth-first; returns the first ListView found, or null when the tree has none.
     */
    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tapWord(String word) {
        TextView line = activity.findViewById(R.id.txt_major_portrait);
        Spanned text = (Spanned) line.getText();
        // Only the word's first occurrence in the line is used, and the spans are those covering
        // its first character.
        int at = text.toString().indexOf(word);
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        // Calling onClick directly on the first span skips touch dispatch and acts as a tap on
        // that word.
        spans[0].onClick(line);
    }

    private String text(int id) {
        View v = activity.findViewById(id);
        // Gives null when the id is not in the screen, instead of throwing.
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
