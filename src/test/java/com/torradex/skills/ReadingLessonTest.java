/*
 * Runs the reading lesson screen under Robolectric against the stub server. The text must load as
 * two rows. A word tapped in it opens the lookup dialog, which can cancel or add the word to the
 * learner's list. A zoom step is written to shared preferences. Two questions are answered and the
 * saved result is checked in the server's store. As in the other skill tests, each answer goes
 * choose, tap check, confirm the sheet. The last test retries the missed question from the result
 * dialog. Another opens the preview screen from a lesson built with the full constructor, and
 * checks that both of its fragments finish loading.
 */
package com.torradex.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.skills.PracticeReadActivity;
import com.torradex.activities.unuse.read.PreviewReadActivity;
import com.torradex.fragments.skills.read.PreviewReadFragment;
import com.torradex.fragments.skills.read.ReadSelectNewWordFragment;
import com.torradex.models.lesson.Lesson;
import com.torradex.fragments.skills.read.PracticeSeeAndChooseFragment;
import com.torradex.fragments.skills.read.ReadingFragment;
import com.torradex.fragments.skills.read.ReadingPracticeFragment;
import com.torradex.views.widgets.dialog.SurveyDialog;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A reading text: a word looked up, the font size changed, the questions answered and saved, the missed sentence listed. */
@RunWith(RobolectricTestRunner.class)
public class ReadingLessonTest extends SkillTest {

    /**
     * The first question is answered right and the second wrong, so the result is 50 %. The result
     * dialog then lists only the missed question's sentence.
     */
    @Test
    public void textIsReadAWordLookedUpAndThePracticeSaved() throws Exception {
        PracticeReadActivity read = Robolectric.buildActivity(PracticeReadActivity.class,
                new Intent(app, PracticeReadActivity.class).putExtra("111", lesson("2301", "Tom's morning"))).setup().get();
        // Content is read only after the progress bar hides, once the lesson has loaded.
        waitFor(() -> read.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        View page = fragments(read, ReadingFragment.class).get(0).requireView();
        RecyclerView text = page.findViewById(R.id.rv_content);
        // The text arrives as two rows; waiting for both keeps the first row from being read
        // half-built.
        waitFor(() -> text.getChildCount() == 2);
        assertEquals("2", ((TextView) page.findViewById(R.id.txt_badge)).getText().toString());
        TextView first = text.getChildAt(0).findViewById(R.id.txt_en);
        assertEquals("Every morning Tom walks in the garden.", first.getText().toString());

        // The first row's text is a Spanned whose words carry ClickableSpans. The loop finds the
        // span covering exactly "garden" and calls its onClick, as a tap on that word would, which
        // opens the lookup dialog.
        Spanned spans = (Spanned) first.getText();
        for (ClickableSpan span : spans.getSpans(0, spans.length(), ClickableSpan.class)) {
            if ("garden".equals(spans.subSequence(spans.getSpanStart(span), spans.getSpanEnd(span)).toString())) {
                span.onClick(first);
            }
        }
        // The dialog is added after the click, possibly on a later loop pass, so the test waits
        // for it.
        waitFor(() -> !fragments(read, SurveyDialog.class).isEmpty());
        View lookup = fragments(read, SurveyDialog.class).get(0).requireView();
        assertEquals("garden", ((TextView) lookup.findViewById(R.id.txt_word)).getText().toString());
        // Cancel closes the lookup without adding the word.
        tap(lookup.findViewById(R.id.btn_cancel));

        tap(page.findViewById(R.id.ly_zoom_in));
        // One zoom-in step leaves 17 stored under FONT_SIZE in the app's preferences file; the 0
        // default would show if nothing was written.
        assertEquals(17, app.getSharedPreferences("com.torradex.english", Context.MODE_PRIVATE).getInt("FONT_SIZE", 0));

        tap(read.findViewById(R.id.txt_practice));
        assertEquals("1/2", text(read, R.id.txt_sentence));
        View check = fragments(read, ReadingPracticeFragment.class).get(0).requireView().findViewById(R.id.btn_next);
        // Both question pages exist at once, so index 0 and 1 pick the first and second question.
        choose(fragments(read, PracticeSeeAndChooseFragment.class).get(0), 0);   // "In the garden", right
        tap(check);
        confirmCheck(read);
        choose(fragments(read, PracticeSeeAndChooseFragment.class).get(1), 0);   // "A book", wrong
        tap(check);
        confirmCheck(read);

        // One right of two gives 50 %.
        assertEquals("50 %", text(read, R.id.txt_progress));
        // The missed question's sentence is listed to study again.
        RecyclerView again = fragments(read, VocabularyPracticeResultDialog.class).get(0).requireView().findViewById(R.id.list_wrong);
        // The missed-answer list fills after the dialog opens. It holds one row, for the one
        // missed question, with the English sentence and its translation.
        waitFor(() -> again.getChildCount() == 1);
        assertEquals("Tom eats an apple in his house.", ((TextView) again.getChildAt(0).findViewById(R.id.txt_major)).getText().toString());
        assertEquals("Tom ăn một quả táo trong nhà.", ((TextView) again.getChildAt(0).findViewById(R.id.txt_minor)).getText().toString());
        // Saving is asynchronous, so the test waits for question 41, answered right, before
        // checking that 42, the missed one, is not understood.
        waitFor(() -> server.store().understood(user, "reading", "2301", "41"));
        assertFalse(server.store().understood(user, "reading", "2301", "42"));
    }

    /**
     * The lookup's OK adds the tapped word: the app confirms with a toast, and the word appears
     * first in the learner's list on the server.
     */
    @Test
    public void aWordLookedUpInTheTextIsAddedToMyWords() throws Exception {
        PracticeReadActivity read = Robolectric.buildActivity(PracticeReadActivity.class,
                new Intent(app, PracticeReadActivity.class).putExtra("111", lesson("2301", "Tom's morning"))).setup().get();
        waitFor(() -> read.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        RecyclerView text = fragments(read, ReadingFragment.class).get(0).requireView().findViewById(R.id.rv_content);
        waitFor(() -> text.getChildCount() == 2);
        TextView first = text.getChildAt(0).findViewById(R.id.txt_en);
        Spanned spans = (Spanned) first.getText();
        for (ClickableSpan span : spans.getSpans(0, spans.length(), ClickableSpan.class)) {
            // Only the span over "morning" is clicked; any other word's span is skipped.
            if ("morning".equals(spans.subSequence(spans.getSpanStart(span), spans.getSpanEnd(span)).toString())) {
                span.onClick(first);
            }
        }
        waitFor(() -> !fragments(read, SurveyDialog.class).isEmpty());
        tap(fragments(read, SurveyDialog.class).get(0).requireView().findViewById(R.id.btn_ok));   // "Add word"
        // The toast comes after the server replies, so the test waits for one to exist before
        // reading its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The word has been added to your list.", ShadowToast.getTextOfLatestToast());
        // The store's first saved word must carry dictionary id 902.
        assertEquals(902, server.store().myWords(user).get(0).dictionaryId);
    }

    @Test
    public void declaredReadingPreviewOpensWithTheTextAndItsQuestions() throws Exception {
        // The preview is given a lesson built field by field with type "read", not the two-field
        // helper.
        Lesson lesson = new Lesson("2301", "", "Tom's morning", "", "", "", new ArrayList<>(), new ArrayList<>(),
                "read", false, true, 0, 0, false);
        PreviewReadActivity preview = Robolectric.buildActivity(PreviewReadActivity.class,
                new Intent(app, PreviewReadActivity.class).putExtra("111", lesson)).setup().get();
        View words = fragments(preview, ReadSelectNewWordFragment.class).get(0).requireView();
        // Each fragment loads on its own, so each loading layout is waited on separately. The word
        // list must then hold two items.
        waitFor(() -> words.findViewById(R.id.ly_loading).getVisibility() == View.GONE);
        assertEquals(2, ((RecyclerView) words.findViewById(R.id.rv_content)).getAdapter().getItemCount());
        View questions = fragments(preview, PreviewReadFragment.class).get(0).requireView();
        waitFor(() -> questions.findViewById(R.id.ly_loading).getVisibility() == View.GONE);
    }

    /**
     * The first question is missed and the second answered right. OK on the result dialog starts a
     * retry holding only the missed question, and a right answer lifts the score to 100 %.
     */
    @Test
    public void triedAgainTheMissedQuestionIsGradedAndSaved() throws Exception {
        PracticeReadActivity read = Robolectric.buildActivity(PracticeReadActivity.class,
                new Intent(app, PracticeReadActivity.class).putExtra("111", lesson("2301", "Tom's morning"))).setup().get();
        waitFor(() -> read.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        tap(read.findViewById(R.id.txt_practice));
        View check = fragments(read, ReadingPracticeFragment.class).get(0).requireView().findViewById(R.id.btn_next);
        choose(fragments(read, PracticeSeeAndChooseFragment.class).get(0), 1);   // "In the house", wrong
        tap(check);
        confirmCheck(read);
        choose(fragments(read, PracticeSeeAndChooseFragment.class).get(1), 1);   // "An apple", right
        tap(check);
        confirmCheck(read);

        tap(fragments(read, VocabularyPracticeResultDialog.class).get(0).requireView().findViewById(R.id.btn_ok));
        // The retried question is a new page, and earlier pages remain, so the last page of this
        // type is used.
        List<PracticeSeeAndChooseFragment> pages = fragments(read, PracticeSeeAndChooseFragment.class);
        choose(pages.get(pages.size() - 1), 0);                                  // "In the garden", right
        tap(check);
        confirmCheck(read);
        assertEquals("100 %", text(read, R.id.txt_progress));
        // The retried answer is saved asynchronously; question 41 counts as understood once it
        // arrives.
        waitFor(() -> server.store().understood(user, "reading", "2301", "41"));
    }
}
