package com.torradex.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.conversation.PracticeConversationActivity;
import com.torradex.activities.skills.conversation.PracticeVideoConversationActivity;
import com.torradex.activities.skills.conversation.ReplayConversationActivity;
import com.torradex.activities.skills.conversation.ResultConversationActivity;
import com.torradex.activities.skills.conversation.VideoConversationActivity;
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.models.Conversation;
import com.torradex.models.databases.conversation.ConversationDB;
import com.torradex.models.databases.conversation.ConversationDBHelper;
import com.torradex.models.enums.DowloadType;
import com.torradex.utils.SharePreference;
import com.torradex.views.widgets.dialog.SelectionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** A conversation practised and recorded as both speakers, saved, and scored on the result screen; without video and with. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends ListeningTestBase {

    /** Opens the practice as the download hub does and speaks both parts; returns at the record-or-not question. */
    private PracticeConversationActivity practiseBothParts() throws Exception {
        installGoogleSpeech();
        // A learner who has seen the screens' tips once.
        SharePreference pref = new SharePreference(app);
        for (String tip : new String[]{"tool_tip_6", "tool_tip_7", "tool_tip_9", "tool_tip_10"}) pref.saveShowToolTip(tip);
        ArrayList<Conversation> lines = conversation("61");
        // As DowloadAudioActivity opens a simulator lesson whose lines have no video.
        Intent intent = new Intent(app, PracticeConversationActivity.class);
        intent.putExtra("111", lesson("61", "Apples"));
        intent.putExtra("112", lines);
        intent.putExtra("113", "B");
        PracticeConversationActivity a = Robolectric.buildActivity(PracticeConversationActivity.class, intent).setup().get();
        View next = a.findViewById(R.id.btn_next);

        // Listening to the original, then Anna's part: her two lines spoken, Ben's line played in between.
        tap(next);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        say("do you like");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        say("drink some water");
        waitFor(() -> next.getVisibility() == View.VISIBLE);

        // Ben's part.
        Thread.sleep(700);
        tap(next);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        say("yes i like green apples");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        Thread.sleep(700);
        tap(next);
        return a;
    }

    @Test
    public void bothRolesArePractisedRecordedSavedAndShownOnTheResultScreen() throws Exception {
        PracticeConversationActivity a = practiseBothParts();
        View next = a.findViewById(R.id.btn_next);
        // Then recorded: Anna's lines, then Ben's, each kept in ConversationDBHelper; the scores are saved.
        waitFor(() -> inDialog(a, SelectionDialog.class, R.id.btn_positive) != null);
        tap(inDialog(a, SelectionDialog.class, R.id.btn_positive));
        for (int part = 0; part < 2; part++) {
            ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
            waitFor(() -> next.getVisibility() == View.VISIBLE);
            Thread.sleep(700);
            tap(next);
        }
        assertEquals(3, new ConversationDBHelper(app).getAllConversationSentence(61).size());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultConversationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // "do you like" is three of four words: 3.75 stars, kept as 3; the others 5.
        assertEquals(Long.valueOf(3), learner.conversationScores.get(611L));
        assertEquals(Long.valueOf(5), learner.conversationScores.get(612L));
        assertEquals(Long.valueOf(5), learner.conversationScores.get(613L));

        ResultConversationActivity result = Robolectric.buildActivity(ResultConversationActivity.class, started).setup().get();
        View card = result.findViewById(R.id.cv_result);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // (3 + 5 + 5) * 20 / 3 = 86
        assertEquals(86, (int) ReflectionHelpers.getField(result.findViewById(R.id.arc_result_progress), "progress"));
    }

    @Test
    public void notRecordingDropsEarlierRecordingsAndSavesTheScores() throws Exception {
        // A recording of Anna's first line from an earlier practice.
        File earlier = new File("/data/data/com.torradex.english/VoiceRecorder/earlier.m4a");
        earlier.getParentFile().mkdirs();
        earlier.createNewFile();
        new ConversationDBHelper(app).insertSentenceConversation(new ConversationDB(61, 0, 611, earlier.getPath()));
        PracticeConversationActivity a = practiseBothParts();
        waitFor(() -> inDialog(a, SelectionDialog.class, R.id.btn_negative) != null);
        tap(inDialog(a, SelectionDialog.class, R.id.btn_negative));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ResultConversationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new ConversationDBHelper(app).getAllConversationSentence(61).size());
        assertEquals(Long.valueOf(5), learner.conversationScores.get(612L));
    }

    @Test
    public void videoConversationIsPlayedAsBenThenAnnaAndSavedFromTheReplay() throws Exception {
        installGoogleSpeech();
        // The download hub fetches the clips of a simulator lesson whose lines are video clips, then opens it as Ben.
        Intent hub = new Intent(app, DowloadAudioActivity.class).putExtra("999", DowloadType.VIDEO_CONVERSATION)
                .putExtra("111", lesson("62", "Apples on video")).putExtra("112", conversation("62"));
        Intent intent = downloadAndWaitForNext(Robolectric.buildActivity(DowloadAudioActivity.class, hub).setup().get());
        PracticeVideoConversationActivity asBen = Robolectric.buildActivity(PracticeVideoConversationActivity.class, intent).setup().get();
        // Anna's clip plays, then Ben's line is spoken, then Anna's second clip.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        say("yes i like green apples");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View next = asBen.findViewById(R.id.btn_next);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        tap(next);
        Intent asAnnaIntent = shadowOf(asBen).getNextStartedActivity();
        assertEquals("A", asAnnaIntent.getStringExtra("113"));

        // Then as Anna: her two lines spoken around Ben's clip.
        PracticeVideoConversationActivity asAnna = Robolectric.buildActivity(PracticeVideoConversationActivity.class, asAnnaIntent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        say("do you like apples");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        say("drink some");
        View annaNext = asAnna.findViewById(R.id.btn_next);
        waitFor(() -> annaNext.getVisibility() == View.VISIBLE);
        Thread.sleep(700);
        tap(annaNext);
        Intent replayIntent = shadowOf(asAnna).getNextStartedActivity();
        assertEquals(ReplayConversationActivity.class.getName(), replayIntent.getComponent().getClassName());

        // The replay's Complete saves the scores and opens the result screen.
        ReplayConversationActivity replay = Robolectric.buildActivity(ReplayConversationActivity.class, replayIntent).setup().get();
        Thread.sleep(700);
        tap(replay.findViewById(R.id.btn_next));
        waitFor(() -> shadowOf(replay).peekNextStartedActivity() != null);
        assertEquals(ResultConversationActivity.class.getName(), shadowOf(replay).getNextStartedActivity().getComponent().getClassName());
        // "drink some" is two of three words: 3.33 stars, kept as 3.
        assertEquals(Long.valueOf(5), learner.conversationScores.get(621L));
        assertEquals(Long.valueOf(5), learner.conversationScores.get(622L));
        assertEquals(Long.valueOf(3), learner.conversationScores.get(623L));
    }

    @Test
    public void fullVideoShowsTheSpokenLineAndLeadsToTheLessonsWords() throws Exception {
        installGoogleSpeech();
        // The whole conversation's video lasts as long as its three lines: 3.6 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600, 0));
        ArrayList<Conversation> lines = conversation("62");
        // As BasicSkillActivity opens a lesson's conversation.
        Intent intent = new Intent(app, VideoConversationActivity.class);
        intent.putExtra("111", lesson("62", "Apples on video"));
        intent.putExtra("112", lines);
        VideoConversationActivity a = Robolectric.buildActivity(VideoConversationActivity.class, intent).setup().get();
        TextView english = a.findViewById(R.id.txt_major);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("Yes I like green apples", english.getText().toString());
        tap(a.findViewById(R.id.imv_next2));
        assertEquals("Drink some water", english.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View next = a.findViewById(R.id.btn_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        tap(next);
        assertEquals(PreviewVocabularyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
