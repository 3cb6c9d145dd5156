/*
 * Launcher tests that start SplashActivity the way the home screen does and check where it leads.
 * With no stored token, the start buttons appear and register opens RegisterActivity. With a saved
 * token, it goes to HomeActivity and the server records a device. The environment helper restarts
 * the server over a copied data folder with one environment.json value changed. This drives the
 * maintenance dialog, which closes the app, and the update dialog, which opens the support page.
 */
package com.torradex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.auth.RegisterActivity;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.activities.auth.SupportActivity;
import com.torradex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.BackendServer;
import stubserver.Data;
import stubserver.Store;

/** The launcher: the environment check, then the start buttons or, with a stored token, home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

    private SplashActivity launch() throws Exception {
        // Builds the activity with a MAIN/LAUNCHER intent, and setup() runs it through create,
        // start and resume before it is returned.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return splash;
    }

    @Test
    public void firstStartShowsRegisterAndLogin() throws Exception {
        SplashActivity splash = launch();
        View start = splash.findViewById(R.id.ly_start);
        // The buttons appear only after the environment check answers, so the test polls rather
        // than reading the visibility straight after launch.
        waitFor(() -> start.getVisibility() == View.VISIBLE);

        // Children are read by position: the register button first, the login button second.
        android.widget.Button register = (android.widget.Button) ((android.view.ViewGroup) start).getChildAt(0);
        android.widget.Button login = (android.widget.Button) ((android.view.ViewGroup) start).getChildAt(1);
        assertEquals(splash.getString(R.string.auth_start), register.getText().toString());
        assertEquals(splash.getString(R.string.auth_btn_login), login.getText().toString());
        register.performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedTokenGoesStraightHome() throws Exception {
        // An account is created on the server, and a token issued for it is saved where the app
        // looks for one, so the launch sees a signed-in user.
        Store.Account a = server.store().create(3);
        a.fullname = "Lan Tran";
        CommonUtils.saveAccessToken(RuntimeEnvironment.getApplication(), server.store().issueToken(a));

        SplashActivity splash = launch();
        // Peeking leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Going home also registers the device with the server; the account's device list fills
        // only once that request lands.
        waitFor(() -> !a.devices.isEmpty());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.ly_start).getVisibility());
    }

    /** Restarts the server over a copy of the data whose environment.json has one value changed. */
    private void environment(String key, String value) throws Exception {
        // The shared data folder is left untouched; each call edits its own temporary copy.
        Path dir = Files.createTempDirectory("data");
        Path data = Data.locate();
        try (var files = Files.walk(data)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    // Each file keeps its path relative to the data root, and the parent folders
                    // are created first because only regular files are copied.
                    Path to = dir.resolve(data.relativize(p).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to);
                }
            }
        }
        Path env = dir.resolve("environment.json");
        // Replaces the whole value up to the next comma. For key is_maintain and value true, a
        // line such as "is_maintain": false, becomes "is_maintain": true,. The pattern needs
        // exactly one space after the colon and a trailing comma, so an entry that is last in its
        // object stays as it was.
        Files.writeString(env, Files.readString(env).replaceAll("\"" + key + "\": [^,]+,", "\"" + key + "\": " + value + ","));
        // The old server is stopped before a new one is started over the copy. The app.host
        // property then points the app at the new server's API address.
        server.stop();
        server = BackendServer.start(0, dir);
        System.setProperty("app.host", server.apiUrl());
    }

    @Test
    public void maintenanceAnswerClosesTheApp() throws Exception {
        // Turns on the maintenance flag before launch, so the very first environment check sees
        // it.
        environment("is_maintain", "true");
        SplashActivity splash = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hệ thống đang bảo trì. Vui lòng quay lại sau", shadowOf(dialog).getMessage().toString());

        // The negative button is pressed, and the looper is idled so the click's posted work runs
        // before finishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.ly_start).getVisibility());
    }

    @Test
    public void updateRequiredAnswerOpensTheSupportPage() throws Exception {
        // With this android_version, the test expects the update dialog instead of the start
        // buttons.
        environment("android_version", "300");
        SplashActivity splash = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.dialog_check_version_content), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        Intent support = shadowOf(splash).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        // The intent the splash screen started is replayed into a real SupportActivity to check
        // which page its WebView loads.
        SupportActivity page = Robolectric.buildActivity(SupportActivity.class, support).setup().get();
        assertEquals("file:///android_asset/CHPlay.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
