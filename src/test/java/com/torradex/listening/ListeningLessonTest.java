package com.torradex.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.Step;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.dialog.SurveyDialog;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

/** A listening lesson's three steps: the subtitles (a word looked up and added), its words, its sentences. */
@RunWith(RobolectricTestRunner.class)
public class ListeningLessonTest extends ListeningTestBase {

    @Test
    public void threeStepsAreWalkedAndAWordIsAdded() throws Exception {
        // The learner already knows the lesson's words and sentences, so steps 2 and 3 offer Next.
        server.store().saveAnswer(learner, "vocabulary", "41", "11", true);
        server.store().saveAnswer(learner, "vocabulary", "41", "14", true);
        for (long id = 701; id <= 703; id++) learner.sentenceUnderstood.put(id, true);
        // The lesson's recording lasts as long as its sentences: 3.6 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600, 0));
        // As BasicSkillActivity opens an advance lesson's special vocabulary, with the lesson's steps.
        Lesson lesson = new Lesson("41", "", "At the market", "", "", "", new ArrayList<>(),
                new ArrayList<>(Arrays.asList(new Step("1", "Listen", true, true), new Step("2", "Words", false, false),
                        new Step("3", "Sentences", false, false))), "", false, true, 0, 0, false);
        PreviewListenActivity a = Robolectric.buildActivity(PreviewListenActivity.class,
                new Intent(app, PreviewListenActivity.class).putExtra("111", lesson)).setup().get();
        androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.view_pager);

        // Step 1: the subtitles; "book" tapped, looked up and added to the lesson's words.
        RecyclerView list = a.findViewById(R.id.list_listen);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        TextView line = list.getChildAt(1).findViewById(R.id.txt_major);
        Spanned text = (Spanned) line.getText();
        assertEquals("This book is new", text.toString());
        int at = text.toString().indexOf("book");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(line);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("tag") instanceof SurveyDialog);
        SurveyDialog survey = (SurveyDialog) a.getSupportFragmentManager().findFragmentByTag("tag");
        waitFor(() -> survey.getView() != null);
        assertEquals("book", ((TextView) survey.requireView().findViewById(R.id.txt_word)).getText().toString());
        tap(survey.requireView().findViewById(R.id.btn_ok));
        waitFor(() -> !server.store().myWords(learner).isEmpty());
        Store.MyWord added = server.store().myWords(learner).get(0);
        assertEquals(2, added.dictionaryId);
        assertEquals("specialized", added.source);
        assertEquals("41", added.postId);

        // The second sentence's play button plays that sentence alone: the player stops at its end.
        PlayPauseView play = a.findViewById(R.id.btn_play);
        tap(list.getChildAt(1).findViewById(R.id.img_play));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // isPlay() tells whether the button offers Play, that is whether the sound is stopped.
        assertFalse(play.isPlay());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(play.isPlay());

        tap(a.findViewById(R.id.btn_next));
        waitFor(() -> inDialog(a, SelectionDialog.class, R.id.btn_positive) != null);
        tap(inDialog(a, SelectionDialog.class, R.id.btn_positive));
        assertEquals(1, pager.getCurrentItem());

        // Step 2: every word of the lesson is known, so its word list offers Next.
        View words = ((androidx.fragment.app.Fragment) ((com.torradex.views.adapters.viewpager.ViewPagerAdapter)
                pager.getAdapter()).getListFrag().get(1)).requireView();
        waitFor(() -> visibleNext(words) != null);
        tap(visibleNext(words));
        assertEquals(2, pager.getCurrentItem());

        // Step 3: every sentence is known; its Next ends the lesson.
        View sentences = ((androidx.fragment.app.Fragment) ((com.torradex.views.adapters.viewpager.ViewPagerAdapter)
                pager.getAdapter()).getListFrag().get(2)).requireView();
        waitFor(() -> visibleNext(sentences) != null);
        Thread.sleep(700);
        tap(visibleNext(sentences));
        assertTrue(a.isFinishing());
    }

    /** The shown Next button among the step's pages, or null. */
    private static View visibleNext(View v) {
        if (v.getId() == R.id.btn_next && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = visibleNext(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
