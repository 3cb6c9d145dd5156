/*
 * Drives speaking practice for lesson 51: open() fetches the words from the stub server, builds
 * the practice screen with them and keeps its first page in a field. The first three tests use
 * that page: a spoken word is matched against the page word, a recogniser error shows a message
 * and keeps the speak button usable, and a recording is played back with the listen icon
 * switching. The last test opens the home screen and shows that a tap on a speaking lesson goes to
 * the download hub when the lesson has words, and to the theory video when it has none.
 */
package com.torradex.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.course.basic.BasicVideoActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.PracticeSpeakingActivity;
import com.torradex.fragments.home.LessonFragment;
import com.torradex.models.BasicSubject;
import com.torradex.models.enums.LessonType;
import com.torradex.models.enums.SkillType;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.Skill;
import com.torradex.models.Speaking;
import com.torradex.utils.ApiProcessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Speaking practice, a word per page: speak it, or record it and play it back; the theory video when there are no words. */
@RunWith(RobolectricTestRunner.class)
public class SpeakingTest extends ListeningTestBase {

    /**
     * View of the first practice page; set by open(), so it is only valid after open() runs.
     */
    private View page;

    private PracticeSpeakingActivity open() throws Exception {
        installGoogleSpeech();
        new ApiProcessUtils().getAdvanceSpeakPractice(app, listener, 1, "51");
        Speaking speaking = (Speaking) reply(1);
        // As DowloadAudioActivity hands over once the words' sounds are downloaded.
        Intent intent = new Intent(app, PracticeSpeakingActivity.class);
        intent.putExtra("111", lesson("51", "Sounds of home"));
        intent.putExtra("112", speaking);
        PracticeSpeakingActivity a = Robolectric.buildActivity(PracticeSpeakingActivity.class, intent).setup().get();
        // A second of main-looper time lets the first page's fragment attach and build its view.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page = a.getSupportFragmentManager().getFragments().get(0).getView();
        return a;
    }

    @Test
    public void spokenWordIsCheckedAgainstThePageWord() throws Exception {
        PracticeSpeakingActivity a = open();
        assertEquals("house", ((TextView) page.findViewById(R.id.txt_en)).getText().toString());
        tap(page.findViewById(R.id.ly_speak));
        // The recogniser hands over two candidates; "mouse" comes first but the shown result is
        // "house", the one that matches the page word.
        say("mouse", "house");
        assertEquals("house", ((TextView) page.findViewById(R.id.txt_result)).getText().toString().trim());
        tap(a.findViewById(R.id.btn_next));
        // Next moves the pager from page 0 to page 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void recognitionFailureTellsTheLearnerAndLetsThemTryAgain() throws Exception {
        open();
        tap(page.findViewById(R.id.ly_speak));
        // An ERROR_NO_MATCH is injected straight into the latest recogniser; idling the looper
        // lets the app's handler run and post its toast.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        ShadowLooper.idleMainLooper();
        assertEquals("Không nhận diện được giọng nói", ShadowToast.getTextOfLatestToast());
        // The speak area is still enabled, so the learner can try again.
        assertTrue(page.findViewById(R.id.ly_speak).isEnabled());
    }

    @Test
    public void recordingIsPlayedBack() throws Exception {
        open();
        ImageView listen = page.findViewById(R.id.imv_listen);
        tap(page.findViewById(R.id.ly_record));
        // The recording lasts 1.5 times the word's sound (1 s here).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // ic_listen2 is the idle listen icon; ic_listening2 shows while the recording plays, and
        // the icon goes back once the 2 s below have passed.
        assertEquals(R.drawable.ic_listen2, shadowOf(listen.getDrawable()).getCreatedFromResId());
        tap(page.findViewById(R.id.ly_listen));
        assertEquals(R.drawable.ic_listening2, shadowOf(listen.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(R.drawable.ic_listen2, shadowOf(listen.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSpeakingLessonWithoutWordsOpensItsTheoryVideo() throws Exception {
        new ApiProcessUtils().getProfile(app, listener, 900, false);
        // The profile request is completed before the home screen is built.
        reply(900);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("111", new BasicSubject(1, "English for everyday conversation", LessonType.BASIC))).setup().get();
        LessonFragment lessons = null;
        // Keeps the last LessonFragment the home screen's fragment manager holds.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LessonFragment) lessons = (LessonFragment) f;
        }
        assertNotNull(lessons);
        // A tap on a speaking lesson with words goes to the download hub; one without words to the video.
        lessons.onItemClick(speakingLesson("51"));
        // peek leaves the started intent queued; getNextStartedActivity below takes it off, so the
        // second check sees only the second start.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(DowloadAudioActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        lessons.onItemClick(speakingLesson("52"));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(BasicVideoActivity.class.getName(), video.getComponent().getClassName());
        // The lesson with no words is handed to the video screen with its theory media URL.
        assertTrue(((Speaking) video.getSerializableExtra("112")).getTheoryUrl().endsWith("book.mp3"));

        BasicVideoActivity theory = Robolectric.buildActivity(BasicVideoActivity.class, video).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Back on the theory video finishes the screen.
        theory.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(theory.isFinishing());
    }

    /**
     * A lesson with one speaking skill and no steps; which route a tap takes depends only on the
     * post id, 51 or 52, and on what the stub server holds for it.
     */
    private static Lesson speakingLesson(String postId) {
        return new Lesson(postId, "", "Sounds of home", "", "", "",
                new ArrayList<>(Arrays.asList(new Skill(SkillType.speak, "Speaking", "", 0, true))), new ArrayList<>(),
                "", false, true, 0, 0, false);
    }
}
