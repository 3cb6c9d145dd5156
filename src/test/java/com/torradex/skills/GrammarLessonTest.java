/*
 * Drives the grammar lesson screen under Robolectric against the stub server, then checks the
 * outcome on screen, in the server's store, and on the home screen's statistics or course hub.
 * Each test builds PracticeGrammarActivity with the lesson under extra "111" and waits for its
 * progress bar to hide. It then opens the practice tab and answers each question in a fixed order:
 * choose a row, tap check, confirm the feedback sheet. The second test taps the result dialog's OK
 * to retry the missed question, and expects the score to reach 100 %.
 */
package com.torradex.skills;

import static com.torradex.start.AccountScreensTest.tapRow;
import static com.torradex.course.SkillHubTest.percent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.course.basic.BasicSkillActivity;
import com.torradex.activities.skills.PracticeGrammarActivity;
import com.torradex.fragments.skills.grammar.GrammarPracticeFragment;
import com.torradex.fragments.skills.grammar.PracticeChooseSentenceFragment;
import com.torradex.fragments.skills.grammar.PracticeChooseWordFragment;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A grammar topic: its theory, then its practice scored and saved. */
@RunWith(RobolectricTestRunner.class)
public class GrammarLessonTest extends SkillTest {

    /**
     * One right answer out of two gives 50 %. That score must survive a switch to theory and back,
     * and the store must keep only the right question as understood.
     */
    @Test
    public void grammarPracticeIsScoredAndSaved() throws Exception {
        // setup() runs the activity through create, start and resume, so its layout and first
        // fragments exist before anything is looked up.
        PracticeGrammarActivity grammar = Robolectric.buildActivity(PracticeGrammarActivity.class,
                new Intent(app, PracticeGrammarActivity.class).putExtra("111", lesson("2201", "Present simple"))).setup().get();
        // The theory list is only read after the progress bar hides; read before that, it could
        // still be empty.
        waitFor(() -> grammar.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        RecyclerView theory = grammar.findViewById(R.id.rv_grammar);
        waitFor(() -> theory.getChildCount() > 0);
        assertEquals("Present simple", ((TextView) theory.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        tap(grammar.findViewById(R.id.txt_practice));
        assertEquals("1/2", text(grammar, R.id.txt_sentence));
        // One check button on the practice holder serves every question, so it is looked up once
        // and tapped for both answers.
        View check = fragments(grammar, GrammarPracticeFragment.class).get(0).requireView().findViewById(R.id.btn_next);
        // The two questions use different page types, so each page is found by its own fragment
        // class; choice 1 is the second answer row.
        choose(fragments(grammar, PracticeChooseWordFragment.class).get(0), 1);       // "eats", right
        tap(check);
        // The feedback sheet must be confirmed before the next question shows; without that, the
        // counter would not move to 2/2.
        confirmCheck(grammar);
        assertEquals("2/2", text(grammar, R.id.txt_sentence));
        choose(fragments(grammar, PracticeChooseSentenceFragment.class).get(0), 0);   // "He do not ...", wrong
        tap(check);
        confirmCheck(grammar);

        assertEquals("50 %", text(grammar, R.id.txt_progress));
        // Leaving for theory and coming back must not regrade or reset the practice.
        tap(grammar.findViewById(R.id.txt_theory));
        tap(grammar.findViewById(R.id.txt_practice));
        assertEquals("50 %", text(grammar, R.id.txt_progress));
        VocabularyPracticeResultDialog result = fragments(grammar, VocabularyPracticeResultDialog.class).get(0);
        // The total line is the formatted string filled with 1, the number of sentences answered
        // right.
        assertEquals(app.getString(R.string.dialog_practice_total_sentence, "1"),
                ((TextView) result.requireView().findViewById(R.id.txt_total)).getText().toString());
        // Answers reach the stub server asynchronously, so waiting for both keeps the store checks
        // below from racing the upload.
        waitFor(() -> user.answers.size() == 2);
        assertTrue(server.store().understood(user, "grammar", "2201", "31"));
        assertFalse(server.store().understood(user, "grammar", "2201", "32"));

        // The lesson is learned: the statistics count it in its course.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The third navigation item opens the statistics, whose learned count turns to 1 once the
        // lesson is saved as learned.
        home.findViewById(R.id.action_item3).performClick();
        waitFor(() -> "1".equals(text(home, R.id.txt_learned_number)));
        RecyclerView progress = home.findViewById(R.id.rv_learning_process);
        // -1 only lays the list out so its rows exist; no row is tapped.
        tapRow(progress, -1);
        RecyclerView courses = progress.getChildAt(0).findViewById(R.id.list_progress_detail);
        tapRow(courses, -1);
        assertEquals("Hello and goodbye", ((TextView) courses.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        // One of the course's three lessons now counts as learned.
        assertEquals("1/3", ((TextView) courses.getChildAt(0).findViewById(R.id.txt_progress)).getText().toString());
    }

    /**
     * The first question is missed, so the retry round asks only that one again; answering it
     * right lifts the score from 50 % to 100 %.
     */
    @Test
    public void triedAgainTheMissedQuestionIsGradedAndSaved() throws Exception {
        PracticeGrammarActivity grammar = Robolectric.buildActivity(PracticeGrammarActivity.class,
                new Intent(app, PracticeGrammarActivity.class).putExtra("111", lesson("2201", "Present simple"))).setup().get();
        waitFor(() -> grammar.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        tap(grammar.findViewById(R.id.txt_practice));
        View check = fragments(grammar, GrammarPracticeFragment.class).get(0).requireView().findViewById(R.id.btn_next);
        choose(fragments(grammar, PracticeChooseWordFragment.class).get(0), 0);       // "eat", wrong
        tap(check);
        confirmCheck(grammar);
        choose(fragments(grammar, PracticeChooseSentenceFragment.class).get(0), 1);   // right
        tap(check);
        confirmCheck(grammar);

        tap(fragments(grammar, VocabularyPracticeResultDialog.class).get(0).requireView().findViewById(R.id.btn_ok));
        // Earlier pages stay in the fragment manager, so the retried question is the last page of
        // its type.
        List<PracticeChooseWordFragment> pages = fragments(grammar, PracticeChooseWordFragment.class);
        choose(pages.get(pages.size() - 1), 1);                                          // "eats", right
        tap(check);
        confirmCheck(grammar);
        assertEquals("100 %", text(grammar, R.id.txt_progress));
        waitFor(() -> server.store().understood(user, "grammar", "2201", "31"));

        // Only the grammar is done: its card reads 100 %, the words' 0 %, the lesson's row between them.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView lessons = openFirstCourse(home);
        tapRow(lessons, -1);
        // Row 1, the lesson just practised, reads 50 while row 0 stays at 0. Row 1 is then tapped,
        // and the hub is built from the intent the home screen fired.
        assertEquals(50, ((ProgressBar) lessons.getChildAt(1).findViewById(R.id.progressBar)).getProgress());
        assertEquals(0, ((ProgressBar) lessons.getChildAt(0).findViewById(R.id.progressBar)).getProgress());
        tapRow(lessons, 1);
        BasicSkillActivity hub = Robolectric.buildActivity(BasicSkillActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The hub's cards fill in after loading, so the test waits until the Grammar card shows a
        // percent.
        waitFor(() -> percent(hub, "Grammar") != null);
        assertEquals("100%", percent(hub, "Grammar"));
        assertEquals("0%", percent(hub, "Vocabulary"));
    }
}
