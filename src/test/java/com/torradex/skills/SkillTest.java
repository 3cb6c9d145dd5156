package com.torradex.skills;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torradex.BackendTest;
import com.torradex.ShadowGifDrawable;
import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.dialog.CheckPracticeDialog;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

@Config(shadows = ShadowGifDrawable.class, instrumentedPackages = "pl.droidsonroids.gif")
/** A signed-in learner, the course's sounds playable, and taps on the lesson screens (the course hub's tests use the taps too). */
public abstract class SkillTest extends BackendTest {

    protected final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    protected Store.Account user;

    @Before
    public void signIn() {
        user = server.store().create(1);
        CommonUtils.saveAccessToken(app, server.store().issueToken(user));
        // Every sound opens: the course's media URLs and the app's own right/wrong answer assets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
    }

    protected static Lesson lesson(String postId, String title) {
        Lesson lesson = new Lesson();
        lesson.setPostId(postId);
        lesson.setTitle(title);
        return lesson;
    }

    /** A learner's tap; CustomClick drops a second tap on the same id within 600 ms. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(650);
        view.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Fragments of the given type anywhere under the activity, in the order they were added. */
    public static <T extends Fragment> List<T> fragments(FragmentActivity activity, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(activity.getSupportFragmentManager(), type, out);
        return out;
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> type, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) out.add(type.cast(f));
            if (f.isAdded()) collect(f.getChildFragmentManager(), type, out);
        }
    }

    /** Taps choice 0..3 of the ChooseAnswerView in the fragment's page. */
    public static void choose(Fragment page, int index) throws InterruptedException {
        int[] rows = {R.id.layout_answer_a, R.id.layout_answer_b, R.id.layout_answer_c, R.id.layout_answer_d};
        tap(page.requireView().findViewById(rows[index]));
    }

    /** Confirms the feedback sheet shown after a checked answer. */
    public static void confirmCheck(FragmentActivity activity) throws InterruptedException {
        List<CheckPracticeDialog> sheets = fragments(activity, CheckPracticeDialog.class);
        CheckPracticeDialog sheet = sheets.get(sheets.size() - 1);
        tap(sheet.requireDialog().findViewById(R.id.btn_confirm));
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
