/*
 * Drives the change-password and settings screens for a signed-in account and checks both sides:
 * the server store's password, tokens and minutes, and the app's saved token and profile. A
 * successful change and each logout path end in a SplashActivity start. A refused change leaves
 * everything as it was, and a guest profile hides the bottom block of the settings screen.
 */
package com.torradex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.activities.personal.ChangePassActivity;
import com.torradex.activities.personal.SettingActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.SharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The password screen, the settings screen and the logout they lead to. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends SignedInTest {

    /**
     * Pops started-activity intents from the application's shadow until one targets the given
     * class, and returns it. Intents for other classes popped along the way are dropped. The wait
     * fails after BackendTest's 15-second limit.
     */
    private Intent waitForStart(Class<?> activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(activity.getName())) started[0] = i;
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void passwordChangedThenLoggedOut() throws Exception {
        // The old-password field below must match the "secret1" set here for the change to go
        // through.
        signIn("Lan Tran", "lan@example.com", "secret1");
        ChangePassActivity screen = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_old_pass)).setText("secret1");
        ((EditText) screen.findViewById(R.id.edt_new_pass)).setText("secret2");
        screen.findViewById(R.id.btn_continue).performClick();

        // A successful change also logs out, so the checks below look for a logout on both sides.
        Intent splash = waitForStart(SplashActivity.class);
        assertTrue(server.store().checkPassword(account, "secret2"));
        // A null lookup shows the server has revoked the old token.
        assertNull(server.store().byToken(token));
        // The app clears its saved token to an empty string rather than removing it.
        assertEquals("", new SharePreference(app).getToken());
        assertNull(app.getProfile());
        // With FLAG_ACTIVITY_CLEAR_TASK set, the earlier screens are removed from the task, so
        // back cannot return into the signed-in app.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        signIn("Minh", "minh@example.com", "secret1");
        ChangePassActivity screen = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_old_pass)).setText("guess12");
        ((EditText) screen.findViewById(R.id.edt_new_pass)).setText("secret2");
        screen.findViewById(R.id.btn_continue).performClick();

        // The toast is the only sign on screen that the request was refused; waiting for it makes
        // sure the reply was handled before the unchanged state is checked.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(server.store().checkPassword(account, "secret1"));
        assertEquals(token, new SharePreference(app).getToken());
        assertEquals(account, server.store().byToken(token));
    }

    @Test
    public void settingsShowAccountRowsAndOpenChangePassword() throws Exception {
        signIn("Lan Tran", "lan@example.com", "secret1");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // For a non-guest account the bottom block is shown; the guest test expects it GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_bottom).getVisibility());

        // The row is found by its visible text, not by an id.
        row(screen, R.string.account_change_pass).performClick();
        assertEquals(ChangePassActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestSettingsHideAccountRows() throws Exception {
        signIn("Guest 1", "", "secret1");
        // Changing the account on the server alone does not change the app, so the profile is
        // fetched again. Request code 901 keeps this reply apart from signIn's 900.
        account.guest = true;
        new ApiProcessUtils().getProfile2(app, listener, 901);
        reply(901);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.ly_bottom).getVisibility());
    }

    @Test
    public void logoutFromSettingsSavesMinutesAndNextStartShowsButtons() throws Exception {
        signIn("Lan Tran", "lan@example.com", "secret1");
        // The 180 saved here must reach the server as 3 minutes at logout, which means 180 / 60 =
        // 3.
        new SharePreference(app).saveTime(System.currentTimeMillis(), 180);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

        row(screen, R.string.account_logout).performClick();
        Intent splash = waitForStart(SplashActivity.class);
        assertEquals(3, server.store().totalMinutes(account));
        assertNull(server.store().byToken(token));
        assertEquals("", new SharePreference(app).getToken());

        // Relaunching the splash with the intent it was started with, and with no token, must show
        // the start buttons and start no other screen.
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        waitFor(() -> start.findViewById(R.id.ly_start).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutFromTheMenu() throws Exception {
        signIn("Lan Tran", "lan@example.com", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs HomeActivity's posted work before the logout item is clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.txt_logout).performClick();
        waitForStart(SplashActivity.class);
        assertNull(server.store().byToken(token));
    }

    /**
     * Returns the first view in the window whose text contains the resource string;
     * findViewsWithText matches without regard to case. If no view matches, get(0) throws.
     */
    private static View row(SettingActivity screen, int text) {
        String wanted = screen.getString(text);
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, wanted, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
