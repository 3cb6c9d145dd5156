/*
 * Opens screens and fragments that no part of the app starts, to check that each one still
 * inflates and runs. Seven activities are each built through setup() and must not finish on their
 * own. OldLoginActivity is then switched from login to register to reset password by calling its
 * handlers and idling the looper. Finally, the OTP dialog is attached to it. A second test waits
 * for each intro page's picture to finish loading.
 */
package com.torradex.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.auth.RegisterByPhoneActivity;
import com.torradex.activities.auth.UpdateProfileActivity;
import com.torradex.activities.auth.VerifyOTPActivity;
import com.torradex.activities.auth.VerifyPhoneActivity;
import com.torradex.activities.unuse.IntroActivity;
import com.torradex.activities.unuse.OldLoginActivity;
import com.torradex.activities.unuse.SelectCourseActivity;
import com.torradex.activities.unuse.WalkthroughActivity;
import com.torradex.fragments.auth.ForgotPasswordFragment;
import com.torradex.fragments.auth.LoginFragment;
import com.torradex.fragments.auth.RegisterFragment;
import com.torradex.views.widgets.dialog.SendOTPDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The screens nothing in the app starts: each is declared and opens. */
@RunWith(RobolectricTestRunner.class)
public class UnusedScreensTest extends BackendTest {

    @Test
    public void eachDeclaredScreenOpens() throws Exception {
        // The loop covers seven activities that need no intent extras to open.
        for (Class<? extends Activity> c : java.util.List.of(WalkthroughActivity.class, IntroActivity.class,
                SelectCourseActivity.class, RegisterByPhoneActivity.class, VerifyPhoneActivity.class,
                VerifyOTPActivity.class, UpdateProfileActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            // The class's simple name is the failure message, so a failing run names the screen
            // that finished.
            assertFalse(c.getSimpleName(), a.isFinishing());
        }

        // OldLoginActivity shows the login fragment under the tag loginFragment as soon as it is
        // set up.
        OldLoginActivity login = Robolectric.buildActivity(OldLoginActivity.class).setup().get();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("loginFragment") instanceof LoginFragment);
        login.onRegister();
        // Idling lets the posted fragment transaction commit before the fragment is looked up by
        // tag.
        ShadowLooper.idleMainLooper();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("registerFragment") instanceof RegisterFragment);
        login.onLossPassword();
        ShadowLooper.idleMainLooper();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("resetPasswordFragment") instanceof ForgotPasswordFragment);

        SendOTPDialog otp = SendOTPDialog.newInstance();
        ((FragmentActivity) login).getSupportFragmentManager().beginTransaction().add(otp, "otp").commitNow();
        assertNotNull(otp.getView());
    }

    @Test
    public void introPagesShowTheirPictures() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewGroup pager = intro.findViewById(R.id.hicvp);
        // Each child of the pager is one intro page with its own picture view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The view is held in a final local, so the lambda below can poll it.
            ImageView picture = pager.getChildAt(i).findViewById(R.id.imv_item);
            waitFor(() -> picture.getDrawable().getIntrinsicWidth() == 160);   // the intro pictures are 160 x 120, the loading ring 48 x 48
        }
    }
}
