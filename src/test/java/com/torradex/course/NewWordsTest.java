/*
 * Checks that words chosen on LearnPlayNewWordActivity reach the download hub with the right
 * lesson, lesson type and sound URLs. The screen's lifecycle is driven by hand so that its pager
 * gets a size before onResume loads the words. The test then waits for the loading view to hide
 * and selects two of the three listed words. Finally it reads the intent that the exercise button
 * starts for a result.
 */
package com.torradex.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.learnplay.LearnPlayNewWordActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** New words are chosen and handed to the download hub. */
@RunWith(RobolectricTestRunner.class)
public class NewWordsTest extends CourseHubTestBase {

    @Test
    public void chosenNewWordsGoToTheDownloadHub() throws Exception {
        // As LearnPlayDetailActivity starts it.
        Intent intent = new Intent(app, LearnPlayNewWordActivity.class).putExtra("111", "501");
        ActivityController<LearnPlayNewWordActivity> controller =
                Robolectric.buildActivity(LearnPlayNewWordActivity.class, intent).create().start().postCreate(null).visible();
        LearnPlayNewWordActivity screen = controller.get();
        // On a phone the first frame lays the pager (and so its word list) out before the reply
        // arrives; the test clock stands still, so lay it out before onResume asks for the words.
        View pager = screen.findViewById(R.id.view_pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        controller.resume();
        // The loading view turns GONE once the words have arrived.
        waitFor(() -> screen.findViewById(R.id.ly_loading).getVisibility() == View.GONE);
        RecyclerView words = screen.findViewById(R.id.rv_vocabulary);
        // The list is laid out so all three rows exist as children, since getChildAt below indexes
        // them by position.
        firstRow(words);
        assertEquals(3, words.getAdapter().getItemCount());
        assertEquals("journey", ((TextView) words.getChildAt(2).findViewById(R.id.txt_major)).getText().toString());

        // Rows 0 and 2 are selected, and the intent lists them in that order: ticket, then
        // journey.
        words.getChildAt(0).findViewById(R.id.ly_select).performClick();
        words.getChildAt(2).findViewById(R.id.ly_select).performClick();
        screen.findViewById(R.id.btn_do_exercise).performClick();

        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        // The hub is started for a result under request code 10.
        assertEquals(10, next.requestCode);
        assertEquals(DowloadAudioActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(DowloadType.VOCABULARY, next.intent.getSerializableExtra("999"));
        assertEquals("501", next.intent.getStringExtra("111"));
        assertEquals(LessonType.LEARN_PLAY, next.intent.getSerializableExtra("113"));
        ArrayList<Vocabulary> chosen = (ArrayList<Vocabulary>) next.intent.getSerializableExtra("112");
        assertEquals("ticket", chosen.get(0).getWord());
        assertEquals("journey", chosen.get(1).getWord());
        // Each word's sound URL is carried through unchanged from the server.
        assertEquals(server.mediaUrl() + "hub_journey.mp3", chosen.get(1).getSoundUrl());
    }
}
