/*
 * Runs DowloadAudioActivity, the download hub, for two lesson kinds and checks both the cache
 * folder and the practice screen it opens next. Each test builds the hub's intent with the keys a
 * caller uses: "999" for the DowloadType, then "111", "112" and "113". It lets
 * downloadAndWaitForNext run the fetch and inspects the intent it returns. Media come from the
 * stub server's media URL, and before each test the base class deletes cached hub_ and .mp4 files.
 */
package com.torradex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.torradex.R;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.conversation.PracticeVideoConversationActivity;
import com.torradex.activities.skills.vocabulary.PronounceVocabularyActivity;
import com.torradex.models.Conversation;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.utils.ApiProcessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The download hub fetches a lesson's media, then opens its practice. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHubTest extends CourseHubTestBase {

    @Test
    public void vocabularyLessonSoundsAreFetchedThenThePracticeOpens() throws Exception {
        // Both chosen words have a sound on the server. Their order matters because the questions
        // checked below keep it.
        ArrayList<Vocabulary> chosen = new ArrayList<>(Arrays.asList(
                new Vocabulary(9101, "ticket", "noun", "vé", "vé", "/ˈtɪkɪt/", server.mediaUrl() + "hub_ticket.mp3", ""),
                new Vocabulary(9103, "journey", "noun", "chuyến đi", "chuyến đi", "/ˈdʒɜːni/", server.mediaUrl() + "hub_journey.mp3", "")));
        // As NewWordFragment starts it.
        Intent intent = new Intent(app, DowloadAudioActivity.class)
                .putExtra("999", DowloadType.VOCABULARY).putExtra("111", "501")
                .putExtra("112", chosen).putExtra("113", LessonType.SPECIALIZED);
        DowloadAudioActivity hub = Robolectric.buildActivity(DowloadAudioActivity.class, intent).setup().get();

        Intent next = downloadAndWaitForNext(hub);

        // Once every file is fetched, the progress bar reads 100.
        assertEquals(100, ((ProgressBar) hub.findViewById(R.id.progress_bar)).getProgress());
        // The cached sound has the same byte length as the server's source file, so the copy is
        // complete.
        assertEquals(new File(server.data().dir().toFile(), "media/hub_ticket.mp3").length(), new File(CACHE, "hub_ticket.mp3").length());
        assertTrue(new File(CACHE, "hub_journey.mp3").length() > 0);
        assertEquals(PronounceVocabularyActivity.class.getName(), next.getComponent().getClassName());
        // The next screen keeps the lesson id "501" and receives one question per chosen word, in
        // the order given.
        assertEquals("501", next.getStringExtra("111"));
        ArrayList<VocabularyQuestion> questions = (ArrayList<VocabularyQuestion>) next.getSerializableExtra("114");
        assertEquals(Arrays.asList("ticket", "journey"), Arrays.asList(questions.get(0).getVocabulary().getWord(), questions.get(1).getVocabulary().getWord()));
        // The hub finishes itself once it has handed on to the practice.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void videoLessonClipsAreFetchedThenTheVideoPracticeOpens() throws Exception {
        // Request id 1 links this call to reply(1) below. That reply returns lesson 62's
        // conversation lines, which the hub receives under "112".
        new ApiProcessUtils().getConversation(app, listener, 1, "62", false);
        // As BasicSkillActivity starts it for a simulator lesson whose lines are video clips.
        Intent intent = new Intent(app, DowloadAudioActivity.class).putExtra("999", DowloadType.VIDEO_CONVERSATION)
                .putExtra("111", lesson("62", "Apples on video")).putExtra("112", (ArrayList<Conversation>) reply(1));

        Intent next = downloadAndWaitForNext(Robolectric.buildActivity(DowloadAudioActivity.class, intent).setup().get());

        // Each of the three clips must be in the cache and non-empty.
        for (String clip : new String[]{"anna1.mp4", "ben1.mp4", "anna2.mp4"}) assertTrue(new File(CACHE, clip).length() > 0);
        assertEquals(PracticeVideoConversationActivity.class.getName(), next.getComponent().getClassName());
    }
}
