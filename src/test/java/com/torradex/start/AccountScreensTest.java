/*
 * Drives the account screens under Robolectric against the stub server: email registration, guest
 * sign-in, a refused login with a password reset request, and the language change. It also checks
 * that the Facebook and Google buttons start their screens, and signs up with a Google result
 * handed back by hand. Screens are chained with next, which takes the intent the previous screen
 * fired and builds the activity it names. Outcomes are read from the server's store: accounts,
 * tokens, identities and reset requests.
 */
package com.torradex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.auth.LoginActivity;
import com.torradex.activities.auth.LoginByEmailActivity;
import com.torradex.activities.auth.RegisterActivity;
import com.torradex.activities.auth.RegisterByEmailActivity;
import com.torradex.activities.auth.SelectLanguageLearnActivity;
import com.torradex.activities.auth.SelectLanguageNativeActivity;
import com.torradex.activities.auth.UpdatePhoneActivity;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.dialog.FindPassDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Register, log in and the language, from the screens the start buttons open. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends BackendTest {

    /** The screen the given one started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Each call consumes the oldest started intent, so next must be called in the order the
        // screens were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The new screen is built from that very intent, so it sees the extras the previous screen
        // put on it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lays a list out on a phone-sized screen and taps its row (none for -1). */
    public static void tapRow(RecyclerView list, int position) {
        // Robolectric does no layout pass of its own. Without an exact measure and layout, the
        // list would hold no view holders, and the lookup for a position would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        if (position >= 0) list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs what the click posted, such as a screen start or a request.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A filled-in email form creates the account with its name and phone, issues one token, and
     * opens the home screen.
     */
    @Test
    public void registrationByEmailReachesHome() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.ly_email).performClick();
        RegisterByEmailActivity form = next(register, RegisterByEmailActivity.class);
        type(form, R.id.edt_name, "Lan Tran");
        type(form, R.id.edt_email, "lan@example.com");
        type(form, R.id.edt_phone, "0912345678");
        type(form, R.id.edt_pass, "secret1");
        form.findViewById(R.id.btn_register).performClick();

        // Registration waits on the server, so the home screen starts only after the reply; peek
        // leaves the intent for the next read.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        Store.Account a = server.store().byEmail("lan@example.com");
        assertEquals("Lan Tran", a.fullname);
        assertEquals("0912345678", a.telephone);
        assertEquals(1, server.store().tokenCount(a));
    }

    @Test
    public void guestSignInAsksForAPhone() throws Exception {
        // The guest's identity is built from the device's ANDROID_ID, so a fixed value makes the
        // account findable as "device:device-42".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-42");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.txt_skip).performClick();

        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        next(register, UpdatePhoneActivity.class);
        Store.Account guest = server.store().byIdentity("device:device-42");
        // Skipping makes a guest account with one token, and leads to the phone number screen.
        assertTrue(guest.guest);
        assertEquals(1, server.store().tokenCount(guest));
    }

    /**
     * A login with the wrong password shows a toast, starts no screen and issues no token. The
     * lost-password dialog then files one reset request for that email.
     */
    @Test
    public void wrongPasswordIsRefusedAndAResetCanBeAsked() throws Exception {
        Store.Account a = server.store().create(3);
        server.store().setEmail(a, "minh@example.com");
        server.store().setPassword(a, "secret1");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ly_email).performClick();
        LoginByEmailActivity form = next(login, LoginByEmailActivity.class);
        type(form, R.id.edt_email, "minh@example.com");
        type(form, R.id.edt_pass, "wrong-pass");
        form.findViewById(R.id.btn_login).performClick();

        waitFor(() -> "The password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, server.store().tokenCount(a));

        form.findViewById(R.id.txt_lost_password).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is found by the tag it is shown under.
        FindPassDialog dialog = (FindPassDialog) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("tag");
        ((EditText) dialog.getView().findViewById(R.id.edt_email)).setText("minh@example.com");
        dialog.getView().findViewById(R.id.btn_upgrade).performClick();
        // The reset request reaches the store asynchronously, so the test waits for the count to
        // become 1.
        waitFor(() -> a.passwordResetRequests == 1);
    }

    /**
     * A signed-in learner picks a country and then a language. The server records the choice on
     * the account, and the home screen opens again.
     */
    @Test
    public void languageChangeIsSavedAndHomeReopens() throws Exception {
        Store.Account a = server.store().create(3);
        CommonUtils.saveAccessToken(RuntimeEnvironment.getApplication(), server.store().issueToken(a));

        // As MoreFragment opens it: "111" = true, the learner is signed in.
        SelectLanguageNativeActivity countries = Robolectric.buildActivity(SelectLanguageNativeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectLanguageNativeActivity.class).putExtra("111", true))
                .setup().get();
        RecyclerView countryList = countries.findViewById(R.id.rv_language);
        waitFor(() -> countryList.getAdapter() != null);
        // The stub offers three countries; row 0 is tapped, which starts the language screen.
        assertEquals(3, countryList.getAdapter().getItemCount());
        tapRow(countryList, 0);

        SelectLanguageLearnActivity languages = next(countries, SelectLanguageLearnActivity.class);
        RecyclerView languageList = languages.findViewById(R.id.rv_language);
        waitFor(() -> languageList.getAdapter() != null);
        assertEquals(2, languageList.getAdapter().getItemCount());
        // The second of the two languages is chosen.
        tapRow(languageList, 1);

        waitFor(() -> shadowOf(languages).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(languages).getNextStartedActivity().getComponent().getClassName());
        // The choice is stored on the account as localizedId 4.
        assertEquals("4", a.localizedId);
    }

    /** The buttons open the libraries' sign-in screens, as on a device, where undeclared ones can't start. */
    @Test
    public void facebookAndGoogleButtonsOpenTheirSignInScreens() {
        // With this on, starting an activity missing from the manifest fails, so each assertion
        // also shows that the screen is declared.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ly_facebook).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.ly_google).performClick();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Google's sign-in can't complete here: its result (an account with an ID token) is handed back as Play services would. */
    @Test
    public void googleSignInResultSignsUpThroughTheServer() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.ly_google).performClick();
        // The Google button starts the sign-in for a result under request code 201; receiveResult
        // below matches that request through picker.intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(201, picker.requestCode);
        // Reading the plain queue drops the same started intent, so later reads of the queue see
        // only what the sign-in result starts.
        shadowOf(register).getNextStartedActivity(); // Play services' picker, which can't run here

        // The token's middle part is unpadded base64url JSON whose sub, name and email match the
        // account built below. The identity found afterwards, google:g-123, is the same either
        // way.
        String payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"sub\":\"g-123\",\"name\":\"Hoa Pham\",\"email\":\"hoa@example.com\"}".getBytes("UTF-8"));
        com.google.android.gms.auth.api.signin.GoogleSignInAccount account =
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa("g-123", "h." + payload + ".s",
                        "hoa@example.com", "Hoa Pham", "Hoa", "Pham", null, Long.MAX_VALUE / 1000, "g-123", new java.util.HashSet<>());
        Intent result = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS);
        // The result goes back through the activity's result callback, which sends the account to
        // the server for sign-up.
        shadowOf(register).receiveResult(picker.intent, Activity.RESULT_OK, result);

        // Sign-up is asynchronous. Once it replies, the phone number screen is started, and the
        // store holds the new Google identity with its name and email.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        next(register, UpdatePhoneActivity.class);
        Store.Account a = server.store().byIdentity("google:g-123");
        assertEquals("Hoa Pham", a.fullname);
        assertEquals("hoa@example.com", a.email);
    }
}
