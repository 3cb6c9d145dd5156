package com.torradex.course;

import static org.robolectric.Shadows.shadowOf;

import com.torradex.BackendTest;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.CommonUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import stubserver.Store;

@org.robolectric.annotation.Config(shadows = com.torradex.ShadowGifDrawable.class, instrumentedPackages = "pl.droidsonroids.gif")
/** A signed-in learner, the app's download folder, playable sounds and answer pictures, and the download hub's service run by hand. */
public abstract class CourseHubTestBase extends BackendTest {

    protected static final File CACHE = new File("/data/data/com.torradex.english/Cache");
    protected final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    protected Store.Account learner;

    @Before
    public void signIn() {
        learner = server.store().create(10);
        CommonUtils.saveAccessToken(app, server.store().issueToken(learner));
        CACHE.mkdirs();
        for (File f : CACHE.listFiles((d, name) -> name.startsWith("hub_") || name.endsWith(".mp4"))) f.delete();
        // Every sound opens: the course's media URLs and the app's own right/wrong answer assets.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(800, 0));
    }

    protected static Lesson lesson(String postId, String title) {
        return new Lesson(postId, title, title, null, "", "", new ArrayList<>(), new ArrayList<>(), "", false, true, 0, 0, false);
    }

    /** Lays a list out tall enough for all its rows (the test clock draws no frames) and returns the first row. */
    protected static android.view.View firstRow(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(0);
    }

    /** Lets posted work and animations of the next few hundred milliseconds run. */
    protected static void advance(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
