/*
 * Drives sign-up, email sign-in and the profile fetch through ApiProcessUtils, then checks what
 * each call answers and what it leaves on the application. Each request carries a number, and that
 * number is later passed to reply to read that request's answer. The profile calls run only after
 * a token has been stored with CommonUtils.saveAccessToken, so each test keeps the order register,
 * sign in, store the token, fetch.
 */
package com.torradex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.torradex.BackendTest;
import com.torradex.activities.app.UILApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, sign-in and the profile through ApiProcessUtils and ParseJsonUtils. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends BackendTest {

    /**
     * Cast to UILApplication because the fetched profile is read back from it.
     */
    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

    @Test
    public void registeredUserLogsInAndTheProfileAcceptsTheToken() throws Exception {
        new ApiProcessUtils().register(app, listener, 1, "Lan Tran", "lan@example.com", "0912345678", "secret1", "");
        assertNotEquals("", reply(1));

        new ApiProcessUtils().loginByEmail(app, listener, "lan@example.com", "secret1", 2);
        String token = (String) reply(2);
        assertFalse(token.isEmpty());

        CommonUtils.saveAccessToken(app, token);
        new ApiProcessUtils().getProfile(app, listener, 3, false);
        assertEquals(true, reply(3));
        assertEquals("Lan Tran", app.getProfile().getFullName());
        assertEquals("lan@example.com", app.getProfile().getEmail());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        new ApiProcessUtils().register(app, listener, 1, "Minh", "minh@example.com", "0987654321", "secret1", "");
        reply(1);

        new ApiProcessUtils().loginByEmail(app, listener, "minh@example.com", "wrong-pass", 2);
        // A refused sign-in answers with an empty string instead of a token.
        assertEquals("", reply(2));
        // Runs the main thread's pending tasks so the toast is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());

        CommonUtils.saveAccessToken(app, "not-a-token");
        new ApiProcessUtils().getProfile2(app, listener, 3);
        // With a token the server does not accept, getProfile2 answers 0 and no profile is stored
        // on the application.
        assertEquals(0, reply(3));
        assertNull(app.getProfile());
    }
}
