/*
 * Exercises, under Robolectric, the media pieces the lesson screens rely on. These are
 * PlayerManager playing a clip, MediaPlayerAsynTask with its text-to-speech path, Recorder's time
 * limit, RecognitionAbs feeding the scorer, and DowloadIntentService fetching files. Clips are
 * described to ShadowMediaPlayer before playback. Time passes only when the test idles the main
 * looper, so each callback check follows an idle call. The recognition tests first register a
 * recognition service with the shadow package manager, before listening starts.
 */
package com.torradex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AppCompatActivity;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.models.SentenceRecognize;
import com.torradex.models.enums.MediaState;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.services.DowloadIntentService;
import com.torradex.views.threads.MediaPlayerAsynTask;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;
import com.torradex.views.widgets.mediaplayer.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playback, recording, speech recognition and downloads, as the lesson screens use them. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndSpeechTest extends BackendTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // A freshly set-up activity for each test, so no player, engine or view carries over.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void playerPlaysAShortAudioToItsEnd() {
        String url = server.mediaUrl() + "apple.mp3";
        // Registers the clip with ShadowMediaPlayer as 1200 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, android.net.Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(1200, 0));
        activity.setContentView(R.layout.activity_basic_video);
        PlayerView playerView = activity.findViewById(R.id.player_view);
        List<String> events = new ArrayList<>();
        PlayerManager manager = new PlayerManager(activity, new PlayerManager.ExoPlayManagerListener2() {
            @Override
            public void onEndVideo() {
                events.add("end");
            }

            @Override
            public void onReady() {
                events.add("ready");
            }
        });
        manager.init(activity, playerView, url, "Apple", "Quả táo");
        // Lets the player's preparation callbacks run so onReady fires before play.
        ShadowLooper.idleMainLooper();
        manager.play();
        // Advancing two seconds takes playback past the 1200 ms clip, so onEndVideo fires.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(Arrays.asList("ready", "end"), events);
        assertTrue(manager.isFinishVideo());
    }

    @Test
    public void aClipThatFailsIsLoadedAgainOnTheNextTap() throws Exception {
        MediaPlayerAsynTask player = new MediaPlayerAsynTask(activity);
        String broken = new File(activity.getCacheDir(), "broken.mp3").getAbsolutePath();
        // Setting this path as a data source will throw the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        player.start(broken, "apple");
        // A clip that cannot be loaded leaves the player in End instead of stuck in a starting
        // state.
        assertEquals(MediaState.End, player.getMediaState());
        // The second tap tries the file again and speaks the word again.
        player.start(broken, "apple");
        assertEquals(MediaState.End, player.getMediaState());

        String clip = new File(activity.getCacheDir(), "apple.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1200, 0));
        player.start(clip, "apple");
        ShadowLooper.idleMainLooper();
        // An error is reported during playback, after the clip has loaded.
        shadowOf(player.getMediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // After the error the player reports no duration.
        assertEquals(0, player.getDuration());
        player.stop();
        // After stop, the same clip is loaded afresh, so both the state and the 1200 ms duration
        // come back.
        player.start(clip, "apple");
        ShadowLooper.idleMainLooper();
        assertEquals(MediaState.Start, player.getMediaState());
        assertEquals(1200, player.getDuration());
    }

    @Test
    public void aWordWithoutSoundIsSpokenByOneEngineAtATime() throws Exception {
        MediaPlayerAsynTask player = new MediaPlayerAsynTask(activity);
        // A URL with no downloaded file makes the player speak the word with text-to-speech.
        player.start(server.mediaUrl() + "never-downloaded.mp3", "apple");
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        player.start(server.mediaUrl() + "never-downloaded.mp3", "apple");
        // Starting again shuts down the engine made for the previous start.
        assertTrue(shadowOf(first).isShutdown());

        // The engine reports a failed utterance on its own thread.
        Throwable[] thrown = {null};
        // The handler set below captures any exception thrown by the callback, so it is not lost
        // with the thread.
        Thread engine = new Thread(() -> shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onError("UniqueID"));
        engine.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        engine.start();
        engine.join();
        // The callback must not throw when it is called off the main thread.
        assertNull(thrown[0]);
        ShadowLooper.idleMainLooper();
        // The toast is read only after the main looper has run its posted tasks.
        assertEquals("Thiết bị không được hỗ trợ", ShadowToast.getTextOfLatestToast());

        player.release();
        // release shuts down the engine that is still in use.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void recorderRecordsUntilItsTimeIsUp() {
        // The 1200 ms idle below runs past this limit of 1000.
        Recorder recorder = new Recorder(activity, 1000);
        List<String> events = new ArrayList<>();
        recorder.setOnRecordCompleteListener(new Recorder.OnRecordCompleteListener() {
            @Override
            public void onProgress(long duration) {
                // Only the first progress call is kept, since progress may be reported many times.
                if (events.isEmpty()) events.add("progress");
            }

            @Override
            public void onRecordComplete() {
                events.add("complete");
            }

            @Override
            public void onRecordStop() {
            }
        });
        recorder.startRecording();
        assertTrue(recorder.isRecording());
        // Running the main looper for 1200 ms, past the limit of 1000, ends the recording on its
        // own.
        ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("progress", "complete"), events);
        assertFalse(recorder.isRecording());
        // The recording is left in an .m4a file.
        assertTrue(recorder.getRecordedFile().getPath().endsWith(".m4a"));
    }

    @Test
    public void recognisedSpeechReachesItsCallerAndIsScored() {
        // Registers a service for RecognitionService.SERVICE_INTERFACE with the shadow package
        // manager before listening starts.
        installRecognitionService();
        List<SentenceRecognize> scored = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        new RecognitionAbs(activity) {
            @Override
            public void onResult(ArrayList<String> result) {
                scored.add(CommonProcessUtils.compareRecognizeSentence(activity, result, "I like green apples"));
            }

            @Override
            public void onFailed(String message) {
                failures.add(message);
            }
        }.startListening();
        // Runs the main-thread work of startListening before results are triggered.
        ShadowLooper.idleMainLooper();

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("i like green apples", "i like apples")));
        // Delivers two hypotheses as the recognizer's results, and onResult scores them inside the
        // callback.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        ShadowLooper.idleMainLooper();

        assertEquals(1, scored.size());
        // The first hypothesis holds all four expected words, so the score is 5 and onFailed never
        // ran.
        assertEquals(5f, scored.get(0).getStar(), 0.001f);
        assertTrue(failures.isEmpty());
    }

    @Test
    public void recognitionFailureGoesToOnFailed() {
        installRecognitionService();
        List<String> failures = new ArrayList<>();
        new RecognitionAbs(activity) {
            @Override
            public void onResult(ArrayList<String> result) {
            }

            @Override
            public void onFailed(String message) {
                failures.add(message);
            }
        }.startListening();
        ShadowLooper.idleMainLooper();
        // A no-match error must reach onFailed exactly once.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        ShadowLooper.idleMainLooper();
        assertEquals(1, failures.size());
    }

    @Test
    public void downloadServiceFetchesTheFilesAndReportsFullProgress() throws Exception {
        File folder = new File(activity.getCacheDir(), "lesson-media");
        folder.mkdirs();
        List<Integer> progress = new ArrayList<>();
        // Results are posted to the main looper, so they arrive only when the polling loop below
        // idles it.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Progress comes back as a percentage, under the same key as the URL list.
                progress.add(resultData.getInt("111"));
            }
        };
        Intent intent = new Intent(activity, DowloadIntentService.class);
        intent.putExtra("receiver", receiver);
        intent.putExtra("111", new ArrayList<>(Arrays.asList(server.mediaUrl() + "apple.mp3", server.mediaUrl() + "book.mp3")));
        intent.putExtra("112", folder.getAbsolutePath());
        // handleIntent runs the service's work for this intent directly on the test thread.
        Robolectric.buildIntentService(DowloadIntentService.class, intent).create().handleIntent();

        long end = System.currentTimeMillis() + 10000;
        // Polls for at most ten seconds and stops once 100 arrives, idling the main looper on each
        // pass so that posted progress is delivered.
        while (!progress.contains(100) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Two files report 50 after the first and 100 after the second, with no other updates.
        assertEquals(Arrays.asList(50, 100), progress);
        assertTrue(new File(folder, "apple.mp3").length() > 0);
        assertTrue(new File(folder, "book.mp3").length() > 0);
    }

    /**
     * Makes a recognition service resolvable for RecognitionService.SERVICE_INTERFACE through the
     * shadow package manager. The package and class names only need to form a component.
     */
    private void installRecognitionService() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        info.serviceInfo.name = "RecognitionService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
        assertNotNull(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
    }
}
