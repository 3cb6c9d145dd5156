/*
 * Exercises the vocabulary lesson's screens under Robolectric against the stub server: the word
 * list preview, the pronunciation cards with a faked speech recognizer, and the timed practice.
 * Practice questions are fetched through ApiProcessUtils and read back with reply. They are then
 * handed to PracticeVocabularyActivity in the extras "111" to "114", and the test skips the audio
 * download screen. Answers go choose, tap check, confirm the sheet. Results are checked in the
 * server's store and through further API calls for known words and the skill percent.
 */
package com.torradex.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.activities.skills.vocabulary.PronounceVocabularyActivity;
import com.torradex.fragments.skills.vocabulary.PronounceFragment;
import com.torradex.fragments.skills.vocabulary.PracticeListenAndChooseFragment;
import com.torradex.fragments.skills.vocabulary.PracticeSeeEnAndChooseFragment;
import com.torradex.fragments.skills.vocabulary.PracticeSeeViAndChooseFragment;
import com.torradex.fragments.skills.vocabulary.PreviewTotalWordFragment;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Skill;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A vocabulary lesson: its word list, then a timed practice, its result dialog and the saved answers. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyLessonTest extends SkillTest {

    /**
     * Fetches practice questions for the given words under request id 1 and reads them back with
     * reply(1). It then starts the practice with the lesson id, the words, the lesson type and the
     * questions, as the pronunciation screen would.
     */
    private PracticeVocabularyActivity startPractice(ArrayList<Vocabulary> words) throws Exception {
        new ApiProcessUtils().getAdvanceVocalPractice(app, listener, 1, "2101", words);
        // reply returns an untyped value, so the question list is cast here, and the unchecked
        // warning is suppressed for that cast.
        @SuppressWarnings("unchecked")
        ArrayList<VocabularyQuestion> questions = (ArrayList<VocabularyQuestion>) reply(1);
        // As PronounceVocabularyActivity hands on the extras it was given.
        Intent intent = new Intent(app, PracticeVocabularyActivity.class)
                .putExtra("111", "2101").putExtra("112", words)
                .putExtra("113", LessonType.SKILL_ADVANCE).putExtra("114", questions);
        PracticeVocabularyActivity practice = Robolectric.buildActivity(PracticeVocabularyActivity.class, intent).setup().get();
        // Advances the main looper by 600 ms, so work the screen posts with a short delay at start
        // has run before the first page is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return practice;
    }

    /**
     * Check, then confirm the feedback sheet; every answer needs both steps, or the next question
     * never shows.
     */
    private void check(PracticeVocabularyActivity practice) throws Exception {
        tap(practice.findViewById(R.id.btn_next));
        confirmCheck(practice);
    }

    private String resultTotal(PracticeVocabularyActivity practice) {
        List<VocabularyPracticeResultDialog> dialogs = fragments(practice, VocabularyPracticeResultDialog.class);
        // Retries add new result dialogs, so the newest one, the last found, holds the current
        // total.
        return ((TextView) dialogs.get(dialogs.size() - 1).requireView().findViewById(R.id.txt_total)).getText().toString();
    }

    /**
     * Four words: apple right, book wrong, house right, water left to time out. The dialog reports
     * 2 correct, and only apple and house are saved as understood.
     */
    @Test
    public void wordsPracticedPartlyRightEndOnTheResultAndAreSaved() throws Exception {
        app.setCurrentLessonType(LessonType.SPECIALIZED);
        PreviewVocabularyActivity preview = Robolectric.buildActivity(PreviewVocabularyActivity.class,
                new Intent(app, PreviewVocabularyActivity.class).putExtra("111", lesson("2101", "At home"))).setup().get();
        PreviewTotalWordFragment list = fragments(preview, PreviewTotalWordFragment.class).get(0);
        // The preview shows its word count once the list has loaded; waiting for 4 means all words
        // are in.
        waitFor(() -> "4".equals(((TextView) list.requireView().findViewById(R.id.txt_number)).getText().toString()));
        tap(list.requireView().findViewById(R.id.btn_do_exercise));
        // The exercise button starts the audio download screen, which is not run here. Its words
        // extra, under "112", is taken from the intent and fed straight to the practice.
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(DowloadAudioActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Vocabulary> words = (ArrayList<Vocabulary>) next.getSerializableExtra("112");
        assertEquals(4, words.size());

        PracticeVocabularyActivity practice = startPractice(words);
        // The first three questions use three different page types, each found by its own fragment
        // class.
        choose(fragments(practice, PracticeSeeEnAndChooseFragment.class).get(0), 0);   // apple: "quả táo", right
        check(practice);
        choose(fragments(practice, PracticeSeeViAndChooseFragment.class).get(0), 0);   // book: "apple", wrong
        check(practice);
        choose(fragments(practice, PracticeListenAndChooseFragment.class).get(0), 1);  // house: "ngôi nhà", right
        check(practice);
        // After three answers, 2 right of the 4 questions gives 50 %, not 2 of 3. The progress is
        // counted over all questions.
        assertEquals("50 %", text(practice, R.id.txt_progress));
        // Idling 16 seconds lets the fourth question's timer run out. The feedback sheet then
        // shows without a tap on check, and is confirmed next.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);                             // water: time runs out
        confirmCheck(practice);

        assertEquals("Correct words: 2", resultTotal(practice));
        List<VocabularyPracticeResultDialog> dialogs = fragments(practice, VocabularyPracticeResultDialog.class);
        // Cancel on the first result dialog ends the practice, and the activity finishes.
        tap(dialogs.get(0).requireView().findViewById(R.id.btn_cancel));
        waitFor(practice::isFinishing);

        // Ids 11 and 13 are the two words answered right; 12 and 14 are the wrong and the
        // timed-out one.
        assertTrue(server.store().understood(user, "vocabulary", "2101", "11"));
        assertFalse(server.store().understood(user, "vocabulary", "2101", "12"));
        assertTrue(server.store().understood(user, "vocabulary", "2101", "13"));
        assertFalse(server.store().understood(user, "vocabulary", "2101", "14"));
        // With "true", only known words come back: apple and house, in that order, exactly the two
        // answered right.
        new ApiProcessUtils().getAdvanceNewWord(app, listener, 2, "2101", "true");
        @SuppressWarnings("unchecked")
        List<Vocabulary> known = (List<Vocabulary>) reply(2);
        assertEquals("apple", known.get(0).getWord());
        assertEquals("house", known.get(1).getWord());
        assertEquals(2, known.size());
        // The lesson's vocabulary skill shows the share understood.
        new ApiProcessUtils().getBasicSkill(app, listener, 3, "2101", false);
        @SuppressWarnings("unchecked")
        List<Skill> skills = (List<Skill>) reply(3);
        // 2 understood of 4 words gives the vocabulary skill 50.
        assertEquals(50, skills.get(0).getPercent());
    }

    /**
     * Only apple and book are practised. After book is missed, OK repeats just book, and answering
     * it right passes the practice with 2.
     */
    @Test
    public void retryAsksOnlyTheMissedWordsAgain() throws Exception {
        // A null filter returns every word of the lesson; the first two are taken as the practice
        // set.
        new ApiProcessUtils().getAdvanceNewWord(app, listener, 1, "2101", null);
        @SuppressWarnings("unchecked")
        ArrayList<Vocabulary> all = new ArrayList<>((List<Vocabulary>) (List<?>) reply(1));
        PracticeVocabularyActivity practice = startPractice(new ArrayList<>(all.subList(0, 2)));
        choose(fragments(practice, PracticeSeeEnAndChooseFragment.class).get(0), 0);   // apple, right
        check(practice);
        choose(fragments(practice, PracticeSeeViAndChooseFragment.class).get(0), 2);   // book: "house", wrong
        check(practice);
        assertEquals("Correct words: 1", resultTotal(practice));

        tap(fragments(practice, VocabularyPracticeResultDialog.class).get(0).requireView().findViewById(R.id.btn_ok));
        // The first round's results are saved before the retry is played: apple understood, book
        // not.
        waitFor(() -> !server.store().understood(user, "vocabulary", "2101", "12")
                && server.store().understood(user, "vocabulary", "2101", "11"));
        List<PracticeSeeViAndChooseFragment> pages = fragments(practice, PracticeSeeViAndChooseFragment.class);
        // The retried book question is a new page after the earlier ones, so the last page of its
        // type is used; row 1 is "book".
        choose(pages.get(pages.size() - 1), 1);                                          // book: "book", right
        check(practice);
        assertEquals("100 %", text(practice, R.id.txt_progress));
        // With both words now right, the dialog shows the pass message formatted with 2 instead of
        // the correct-word count.
        assertEquals(app.getString(R.string.dialog_practice_pass, "2"), resultTotal(practice));
        List<VocabularyPracticeResultDialog> dialogs = fragments(practice, VocabularyPracticeResultDialog.class);
        tap(dialogs.get(dialogs.size() - 1).requireView().findViewById(R.id.btn_cancel));
        // Cancel on the newest dialog ends the retry, and book is then saved as understood.
        waitFor(() -> server.store().understood(user, "vocabulary", "2101", "12"));
    }

    /**
     * The first card is spoken correctly and rated 5 stars. Stepping through all four cards then
     * starts the practice with every question.
     */
    @Test
    public void eachWordIsHeardSaidAndStarredBeforeThePractice() throws Exception {
        new ApiProcessUtils().getAdvanceNewWord(app, listener, 1, "2101", null);
        @SuppressWarnings("unchecked")
        ArrayList<Vocabulary> words = new ArrayList<>((List<Vocabulary>) (List<?>) reply(1));
        new ApiProcessUtils().getAdvanceVocalPractice(app, listener, 2, "2101", words);
        ArrayList<?> questions = (ArrayList<?>) reply(2);
        // The record permission is granted, and a recognition service is registered with its
        // package installed, so the device appears to offer speech recognition.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        recognizer.serviceInfo.name = "RecognitionService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        PackageInfo google = new PackageInfo();
        google.packageName = recognizer.serviceInfo.packageName;
        shadowOf(app.getPackageManager()).installPackage(google);
        // As DowloadAudioActivity opens it once the sounds are fetched.
        PronounceVocabularyActivity pronounce = Robolectric.buildActivity(PronounceVocabularyActivity.class,
                new Intent(app, PronounceVocabularyActivity.class).putExtra("111", "2101").putExtra("112", words)
                        .putExtra("113", LessonType.SKILL_ADVANCE).putExtra("114", questions)).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        View card = fragments(pronounce, PronounceFragment.class).get(0).requireView();
        assertEquals("apple", ((TextView) card.findViewById(R.id.txt_recognize_word)).getText().toString());
        // The record button creates and starts a speech recognizer; the test then hands the latest
        // one a result of "apple".
        tap(card.findViewById(R.id.imv_recognize_record));
        Bundle said = new Bundle();
        said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("apple")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
        ShadowLooper.idleMainLooper();
        // Saying the shown word exactly earns the full 5-star rating.
        assertEquals(5f, ((RatingBar) card.findViewById(R.id.rb_recognize)).getRating(), 0.01f);

        // One tap per word steps through all four cards; the tap on the last card starts the
        // practice.
        for (int i = 0; i < words.size(); i++) tap(pronounce.findViewById(R.id.btn_next));
        Intent next = shadowOf(pronounce).getNextStartedActivity();
        assertEquals(PracticeVocabularyActivity.class.getName(), next.getComponent().getClassName());
        // All four fetched questions are passed on unchanged under "114".
        assertEquals(4, ((ArrayList<?>) next.getSerializableExtra("114")).size());
        assertTrue(pronounce.isFinishing());
    }
}
