/*
 * Base for account tests. signIn creates an account in the server store with a name, email and
 * password, issues a token and saves it as the app's access token. It then fetches the profile and
 * waits for that reply, so the app holds the profile before the test goes on. account and token
 * stay set for the test's checks.
 */
package com.torradex.account;

import com.torradex.BackendTest;
import com.torradex.activities.app.UILApplication;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.Store;

/** A learner signed in on the stand-in server: an account with a password, its token stored. */
public abstract class SignedInTest extends BackendTest {

    protected final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    protected Store.Account account;
    protected String token;

    @Before
    public void appFolders() {
        // JUnit runs BackendTest's @Before first, so the server is up before this folder is made.
        new File("/data/data/com.torradex.english/Cache").mkdirs();
    }

    protected void signIn(String name, String email, String password) throws InterruptedException {
        Store store = server.store();
        account = store.create(3);
        account.fullname = name;
        store.setEmail(account, email);
        store.setPassword(account, password);
        token = store.issueToken(account);
        CommonUtils.saveAccessToken(app, token);
        // Request code 900 lets reply() pick this answer; any other reply it polls first is
        // dropped.
        new ApiProcessUtils().getProfile2(app, listener, 900);
        reply(900);
    }
}
