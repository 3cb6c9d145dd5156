package com.torradex.listening;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.course.test.TestStep2AudioActivity;
import com.torradex.activities.course.test.TestStep2VideoActivity;
import com.torradex.activities.course.test.TestStep3Activity;
import com.torradex.models.Conversation;
import com.torradex.models.SentenceRecognize;
import com.torradex.models.enums.DowloadType;
import com.torradex.utils.SharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The placement test's spoken middle hands its results on; step 3 averages them and asks for a course. */
@RunWith(RobolectricTestRunner.class)
public class PlacementStep3Test extends ListeningTestBase {

    @Test
    public void stepThreeAveragesTheScoredLinesAndShowsTheSuggestedCourse() throws Exception {
        // The placement test's lesson, as basic/post/initial gives it.
        ArrayList<Conversation> lines = conversation("501");
        float[] stars = {4, 0};   // the last line was never recognised: it is left out of the average
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).setRegconize(new SentenceRecognize(stars[i], lines.get(i).getEnglish()));
        }
        // As TestStep2VideoActivity hands over.
        Intent intent = new Intent(app, TestStep3Activity.class);
        intent.putExtra("111", "501");
        intent.putExtra("112", lines);
        TestStep3Activity a = Robolectric.buildActivity(TestStep3Activity.class, intent).setup().get();

        TextView level = a.findViewById(R.id.txt_level);
        waitFor(() -> level.getText().length() > 0);
        // 100 * 4 / (1 * 5) = 80: the second level of data/listening/lessons.json.
        assertEquals("Elementary", level.getText().toString());
        assertEquals("Study Numbers and time", ((Button) a.findViewById(R.id.btn_finish)).getText().toString());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(80, (int) ReflectionHelpers.getField(a.findViewById(R.id.arc_result_progress), "progress"));
        assertEquals(Long.valueOf(4), learner.conversationScores.get(6101L));
        assertEquals(Long.valueOf(0), learner.conversationScores.get(6102L));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void spokenMiddleHandsTheRecognisedLinesToStepThree() throws Exception {
        installGoogleSpeech();
        // The download hub fetches the placement test's lines and their video clips, then opens its video middle.
        Intent hub = new Intent(app, DowloadAudioActivity.class).putExtra("999", DowloadType.TEST_LEVEL).putExtra("111", "62");
        Intent intent = downloadAndWaitForNext(Robolectric.buildActivity(DowloadAudioActivity.class, hub).setup().get());
        TestStep2VideoActivity a = Robolectric.buildActivity(TestStep2VideoActivity.class, intent).setup().get();
        // Anna's clip, Ben's line spoken in part, Anna's second clip.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        say("yes i like");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View next = a.findViewById(R.id.btn_next);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        tap(next);
        Intent step3 = shadowOf(a).getNextStartedActivity();
        assertEquals(TestStep3Activity.class.getName(), step3.getComponent().getClassName());
        ArrayList<Conversation> handed = (ArrayList<Conversation>) step3.getSerializableExtra("112");
        // "yes i like" is three of five words: 3 stars; Anna's clips were not spoken.
        assertEquals(3f, handed.get(1).getRegconize().getStar(), 0.001f);
        assertEquals(-1f, handed.get(0).getRegconize().getStar(), 0.001f);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void spokenMiddleWithoutVideoHandsTheRecognisedLinesToStepThree() throws Exception {
        installGoogleSpeech();
        new SharePreference(app).saveShowToolTip("tool_tip_9");
        ArrayList<Conversation> lines = conversation("61");
        // As DowloadAudioActivity opens the placement test's middle when the lines are sounds.
        Intent intent = new Intent(app, TestStep2AudioActivity.class);
        intent.putExtra("111", "61");
        intent.putExtra("112", lines);
        intent.putExtra("113", "B");
        TestStep2AudioActivity a = Robolectric.buildActivity(TestStep2AudioActivity.class, intent).setup().get();
        // The countdown, Anna's line played, Ben's line spoken, Anna's second line played.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        say("yes i like green apples");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View next = a.findViewById(R.id.btn_next);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        tap(next);
        Intent step3 = shadowOf(a).getNextStartedActivity();
        assertEquals(TestStep3Activity.class.getName(), step3.getComponent().getClassName());
        assertEquals(5f, ((ArrayList<Conversation>) step3.getSerializableExtra("112")).get(1).getRegconize().getStar(), 0.001f);
    }
}
