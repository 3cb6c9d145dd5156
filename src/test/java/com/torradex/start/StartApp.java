package com.torradex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import callserver.CallServer;
import stubserver.BackendServer;
import stubserver.Store;

/**
 * The README's start command (not one of the tests: surefire runs it only when named):
 *   mvn -q -B test -Dtest=StartApp [-Dstart.signedIn=true] [-Dstart.png=target/start-screen.png]
 * Starts stubs/server and stubs/callserver, creates the app's data folder with its databases
 * folder, launches the manifest's launcher activity under Robolectric against them,
 * follows the screens it opens until one stays, prints the texts shown there and writes a PNG of
 * it. With start.signedIn a learner with a stored token starts the app, which then goes home.
 * Without Conscrypt, the calling SDK's TLS socket trusts the call server through the JVM's trust store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        CallServer.trustInThisJvm();
        CallServer calls = CallServer.start(0, server);
        try {
            Constants.HOST = server.apiUrl();
            System.setProperty("app.host", server.apiUrl());
            System.out.println("stubs/server: " + server.apiUrl());
            System.setProperty("callserver.host", "127.0.0.1");
            System.setProperty("callserver.port", String.valueOf(calls.port()));
            System.out.println("stubs/callserver: 127.0.0.1:" + calls.port());
            // The app's data folder, as Android makes it for an installed package.
            new File(Constants.DB_PATH).mkdirs();
            if (Boolean.getBoolean("start.signedIn")) {
                Store.Account a = server.store().create(3);
                a.fullname = "Lan Tran";
                CommonUtils.saveAccessToken(RuntimeEnvironment.getApplication(), server.store().issueToken(a));
            }

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
            // Runs the main looper while the server answers; follows each screen the current one opens.
            for (long quiet = 0; quiet < 3000; quiet += 50) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    screen = Robolectric.buildActivity(
                            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
                    quiet = 0;
                }
            }
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            // Two passes: the first starts the lists' entry animations, which are then ended.
            for (int pass = 0; pass < 2; pass++) {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                root.draw(new Canvas(bitmap));
                ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
                endAnimations(root);
            }
            System.out.println("Screen: " + screen.getClass().getName());
            printTexts(root);

            File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } finally {
            calls.stop();
            server.stop();
        }
    }

    private static void endAnimations(View v) {
        v.clearAnimation();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) endAnimations(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // Of a pager's pages, only the one on the screen.
                if (!(v instanceof androidx.viewpager.widget.ViewPager) || child.getLeft() == v.getScrollX()) printTexts(child);
            }
        }
    }
}
