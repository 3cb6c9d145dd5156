/*
 * Robolectric test of a video's new-word screen for post 1301, which picks both word rows, starts
 * the exercise and follows the started intent into the download hub. downloadAndWaitForNext then
 * returns the hub's next intent, whose "114" extra holds the chosen words' questions. The
 * controller stops short of resume so the pager can be laid out first, and app, waitFor, firstRow
 * and downloadAndWaitForNext come from CourseHubTestBase.
 */
package com.torradex.learnplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.learnplay.LearnPlayNewWordActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.course.CourseHubTestBase;
import com.torradex.models.question.VocabularyQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** A video's new words, chosen and practised. */
@RunWith(RobolectricTestRunner.class)
public class NewWordPracticeTest extends CourseHubTestBase {

    @Test
    public void chosenWordsOfAVideoComeWithTheirQuestions() throws Exception {
        // As LearnPlayDetail2Activity starts it for video 13 (post 1301: book, house).
        ActivityController<LearnPlayNewWordActivity> controller = Robolectric.buildActivity(LearnPlayNewWordActivity.class,
                new Intent(app, LearnPlayNewWordActivity.class).putExtra("111", "1301")).create().start().postCreate(null).visible();
        LearnPlayNewWordActivity screen = controller.get();
        View pager = screen.findViewById(R.id.view_pager);   // laid out before the reply, as in NewWordsTest
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        // Resuming only after the layout pass; the loading view turning GONE marks the words'
        // arrival.
        controller.resume();
        waitFor(() -> screen.findViewById(R.id.ly_loading).getVisibility() == View.GONE);
        RecyclerView words = screen.findViewById(R.id.rv_vocabulary);
        // The second row is reached by child index 1, which holds only while both rows are
        // attached after the layout.
        firstRow(words).findViewById(R.id.ly_select).performClick();
        words.getChildAt(1).findViewById(R.id.ly_select).performClick();
        // This click starts DowloadAudioActivity, and the hub below is built from exactly that
        // started intent, so its extras are the ones the word screen sent.
        screen.findViewById(R.id.btn_do_exercise).performClick();

        DowloadAudioActivity hub = Robolectric.buildActivity(DowloadAudioActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The pronounce screen is handed the words' questions.
        ArrayList<VocabularyQuestion> questions = (ArrayList<VocabularyQuestion>) downloadAndWaitForNext(hub).getSerializableExtra("114");
        // Two chosen words give two questions, in row order, so "book" comes first.
        assertEquals(2, questions.size());
        assertEquals("book", questions.get(0).getVocabulary().getWord());
        assertEquals("listen_and_choice_meaning", questions.get(1).getTypeId());
    }
}
