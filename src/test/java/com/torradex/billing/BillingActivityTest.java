/*
 * Covers the VIP package screen, from its listing to three purchase outcomes: Play billing
 * unavailable, a purchase the stub server accepts, and one it never accepted. Each test starts
 * with choosePackage, which waits for the two packages and picks row 1. A test then either lets
 * the Play library fail on its own or passes a Purchase straight to onInfoPurchase. Outcomes are
 * read from the server's order store, the signed-in account, the app profile and the shared
 * preferences.
 */
package com.torradex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.torradex.R;
import com.torradex.activities.billing.BillingActivity;
import com.torradex.models.payment.Purchase;
import com.torradex.utils.SharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.PaymentApi;
import stubserver.Store;

/** The VIP packages and the Google Play purchase. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest extends PaymentTestBase {

    /** Opens the screen, waits for the packages and taps "choose" on the 12-month one. */
    private BillingActivity choosePackage() throws Exception {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, new Intent()).setup().get();
        RecyclerView packages = activity.findViewById(R.id.rv_billing);
        // Packages load asynchronously, so the wait holds until both rows are in the adapter; row
        // 1 must exist before it can be tapped.
        waitFor(() -> packages.getAdapter().getItemCount() == 2);
        // Position 1 is the 12-month package that the later order checks expect as package 2.
        row(packages, 1).findViewById(R.id.txt_selected).performClick();
        return activity;
    }

    @Test
    public void packagesAreListedAndAGooglePlayPurchaseEndsUnpaid() throws Exception {
        BillingActivity activity = choosePackage();
        assertEquals("Spring sale: 40% off every package", ((TextView) activity.findViewById(R.id.txt_sale_off)).getText().toString());

        // Choosing a package opens a payment dialog under "tag", and ly_google_pay starts the Play
        // flow.
        dialogView(activity, "tag").findViewById(R.id.ly_google_pay).performClick();
        // No Play store answers here: the library reports billing unavailable and no purchase starts.
        String unavailable = "onBillingSetupFinished() error code: " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        // The wait matches the exact BillingManager log line built from BILLING_UNAVAILABLE. A
        // different setup error would make the wait time out instead of passing.
        waitFor(() -> ShadowLog.getLogsForTag("BillingManager").stream().anyMatch(l -> l.msg.equals(unavailable)));

        // Nothing reaches the server's order store, and the profile stays non-VIP.
        assertTrue(server.store().orders().isEmpty());
        assertFalse(app.getProfile().isVIP());
        assertEquals("0,0", new SharePreference(app).getBilling());
    }

    @Test
    public void aPaidPurchaseTurnsTheProfileVip() throws Exception {
        BillingActivity activity = choosePackage();
        // The token is registered as accepted for 365 days before the purchase is reported, so the
        // server's check finds it.
        PaymentApi.of(server).acceptForTest("play-token-1", 365);
        // Google Play's answer, which no store gives here.
        activity.onInfoPurchase(new Purchase("play-token-1", "GPA.1234", "{}", "sig", 0L));

        dialogView(activity, "tag").findViewById(R.id.btn_ok).performClick();
        waitFor(activity::isFinishing);
        // After the success dialog is confirmed, the screen finishes with result code 301.
        assertEquals(301, shadowOf(activity).getResultCode());
        assertTrue(app.getProfile().isVIP());
        // The bound is 364 days in seconds, one day under the 365 granted, which leaves room for
        // time that passes during the test.
        assertTrue(account.premiumUntil > Store.now() + 364 * 86400L);
        assertEquals("0,0", new SharePreference(app).getBilling());
    }

    @Test
    public void anUnverifiedPurchaseLeadsToTheSupportMail() throws Exception {
        BillingActivity activity = choosePackage();
        // play-token-2 was never accepted, so the check fails and an alert dialog appears.
        activity.onInfoPurchase(new Purchase("play-token-2", "GPA.5678", "{}", "sig", 0L));

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button leads to the support mail. Idling the main looper lets the click's
        // posted work run before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The mail intent is wrapped inside the started intent as its EXTRA_INTENT. Its body is
        // the account email, a newline, then the purchase token.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("lan@example.com\nplay-token-2", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A failed check still leaves an unpaid order behind, for package 2, the 12-month package
        // chosen above.
        Map<String, Object> order = server.store().orders().get(0);
        assertEquals(false, order.get("paid"));
        assertEquals(2L, order.get("package_id"));
    }
}
