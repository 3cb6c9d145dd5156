package com.torradex.listening;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torradex.BackendTest;
import com.torradex.ShadowGifDrawable;
import com.torradex.ShadowWritingMediaRecorder;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.Conversation;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Store;

/** A signed-in learner against stubs/server, and small helpers to tap what the screens show. */
@Config(shadows = {ShadowGifDrawable.class, ShadowWritingMediaRecorder.class}, instrumentedPackages = "pl.droidsonroids.gif")
public abstract class ListeningTestBase extends BackendTest {
    private static final String GOOGLE = "com.google.android.googlequicksearchbox";

    protected final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    protected Store.Account learner;

    @Before
    public void signIn() {
        learner = server.store().create(1);
        CommonUtils.saveAccessToken(app, server.store().issueToken(learner));
        // Every sound the screens open (server media, the app's feedback sounds) plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The Google app the screens check for, its recognition service, and the microphone permission. */
    protected void installGoogleSpeech() {
        PackageInfo google = new PackageInfo();
        google.packageName = GOOGLE;
        shadowOf(app.getPackageManager()).installPackage(google);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = GOOGLE;
        info.serviceInfo.name = "RecognitionService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        new File("/data/data/com.torradex.english/VoiceRecorder").mkdirs();
    }

    /** What the learner said, as the recogniser hands it over. */
    protected void say(String... heard) {
        ShadowLooper.idleMainLooper();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
    }

    /** A conversation's lines as the app fetches them (v1.2/conversation-simulator). */
    @SuppressWarnings("unchecked")
    protected ArrayList<Conversation> conversation(String postId) throws InterruptedException {
        new ApiProcessUtils().getConversation(app, listener, 1, postId, false);
        return (ArrayList<Conversation>) reply(1);
    }

    protected static Lesson lesson(String postId, String title) {
        Lesson lesson = new Lesson();
        lesson.setPostId(postId);
        lesson.setTitle(title);
        return lesson;
    }

    /** Taps a view the way a learner does; CustomClick drops a second tap on one id within 600 ms. */
    protected void tap(View v) throws InterruptedException {
        if (v == null) throw new AssertionError("no view to tap");
        Thread.sleep(5);
        v.performClick();
        waitFor(() -> true);
    }

    /** The view with this id in the shown dialog fragment of that class. */
    protected static View inDialog(FragmentActivity a, Class<? extends DialogFragment> type, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                Dialog d = ((DialogFragment) f).getDialog();
                if (d != null && d.findViewById(id) != null) return d.findViewById(id);
            }
        }
        return null;
    }

    protected static boolean hasFragment(FragmentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return true;
        return false;
    }

    protected static <T extends View> T find(Activity a, int id) {
        return a.findViewById(id);
    }
}
