/*
 * Exercises the payment routes outside Google Play, building each screen straight from the intent
 * a caller would send. The bank screen and the code-order screen get the 12-month Package under
 * "111" from withPackage; setClass points that intent at the screen under test. JUnit creates a
 * fresh test instance per method, so each test gets its own intent. Each test types, clicks and
 * waits for the stub server's reply. It then checks views, the clipboard, the next started intent,
 * a toast or the order store.
 */
package com.torradex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.billing.BankActivity;
import com.torradex.activities.billing.BillingCourseActivity;
import com.torradex.activities.billing.BuyCodeActivity;
import com.torradex.activities.billing.InputCodeActivity;
import com.torradex.models.payment.Package;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/** Bank transfer, a code paid on delivery, a purchase code, and a course bought on the web. */
@RunWith(RobolectricTestRunner.class)
public class TransferAndCodeTest extends PaymentTestBase {

    /** The 12-month package as BillingActivity passes it under "111". */
    private final Intent withPackage = new Intent().putExtra("111", new Package(2, "vip_12_months", "VIP 12 months",
            "799.000đ", "12 months", "66.000đ / month", "1.299.000đ", true, new ArrayList<>()));

    /**
     * Reads a TextView's text by id. A missing view throws NullPointerException, and a view that
     * is not a TextView throws ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bankTransferShowsTheBankAndTheReferralCode() throws Exception {
        BankActivity activity = Robolectric.buildActivity(BankActivity.class,
                withPackage.setClass(app, BankActivity.class)).setup().get();
        RecyclerView banks = activity.findViewById(R.id.rv_bank);
        // The adapter can still be null before the bank list loads, so it is checked before its
        // count.
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getItemCount() == 2);

        ((EditText) activity.findViewById(R.id.edt_referral_code)).setText("FRIEND10");
        activity.findViewById(R.id.btn_check).performClick();
        // FRIEND10 drops the total from 799.000đ to 719.100đ, which is 90% of the price. Waiting
        // on this exact text fails by timeout if the discount is never applied.
        waitFor(() -> text(activity, R.id.txt_money).equals("719.100đ"));

        // Tapping the first bank row selects Vietcombank and fills the transfer content. That
        // content is the package name, the account email and the referral code, separated by
        // spaces.
        row(banks, 0).findViewById(R.id.ly_root).performClick();
        assertEquals("Vietcombank", text(activity, R.id.txt_bank));
        assertEquals("VIP 12 months lan@example.com FRIEND10", text(activity, R.id.txt_content));

        activity.findViewById(R.id.imv_copy_account_number).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy icon puts the account number on the clipboard as the first item of the primary
        // clip.
        assertEquals("0011004455667", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.btn_open_banking).performClick();
        // Open banking starts an intent whose data is the bank's login URL.
        assertEquals("https://vcbdigibank.example/login", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aCodeOrderPaidOnDeliveryIsRecorded() throws Exception {
        BuyCodeActivity activity = Robolectric.buildActivity(BuyCodeActivity.class,
                withPackage.setClass(app, BuyCodeActivity.class)).setup().get();
        // The name field is prefilled from the profile's fullname, which the base class sets to
        // Lan Tran.
        assertEquals("Lan Tran", text(activity, R.id.edt_name));
        ((EditText) activity.findViewById(R.id.edt_address)).setText("12 Hang Bai, Ha Noi");
        ((EditText) activity.findViewById(R.id.edt_email)).setText("0912345678");
        // The typed number goes into the field with id edt_email and is later recorded as the
        // order's telephone.
        activity.findViewById(R.id.btn_send).performClick();

        // Sending opens a confirm dialog under "tag". Confirming it records the order and clears
        // the address field.
        dialogView(activity, "tag").findViewById(R.id.btn_positive).performClick();
        assertEquals("", text(activity, R.id.edt_address));
        Map<String, Object> order = server.store().orders().get(0);
        assertEquals("cod", order.get("kind"));
        assertEquals("Lan Tran", order.get("fullname"));
        assertEquals("0912345678", order.get("telephone"));
        // The store keeps the price as a Long, so the expected value needs the L suffix for
        // assertEquals on objects to match.
        assertEquals(799000L, order.get("price"));
    }

    @Test
    public void aWrongPurchaseCodeIsRefusedWithTheServersMessage() throws Exception {
        InputCodeActivity activity = Robolectric.buildActivity(InputCodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.otp_view)).setText("ABCD1234EFGH5");
        // The 13-character code is sent for checking, and the server refuses it.
        activity.findViewById(R.id.btn_active).performClick();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the server's message, which begins with the code entered. The field is
        // cleared and the account gets no premium time.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The code ABCD1234EFGH5 could not be checked"));
        assertEquals("", text(activity, R.id.otp_view));
        assertFalse(app.getProfile().isVIP());
        assertEquals(0L, account.premiumUntil);
    }

    @Test
    public void theCoursePageOpensTheBrowserOnTheHandOverUrl() throws Exception {
        BillingCourseActivity activity = Robolectric.buildActivity(BillingCourseActivity.class,
                new Intent(app, BillingCourseActivity.class).putExtra("111", "1")).setup().get();
        // The course details arrive from the server, so the wait holds until the name is shown.
        waitFor(() -> text(activity, R.id.txt_course_name).equals("English for everyday conversation"));
        assertEquals("500.000đ", text(activity, R.id.txt_price));
        int hours = Integer.parseInt(text(activity, R.id.txt_hours)); // the offer counts down its last three days
        // The range accepts 72, or 71 if the clock crosses an hour boundary between the server's
        // reply and the read.
        assertTrue(hours >= 71 && hours <= 72);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_promotion)).getAdapter().getItemCount());

        activity.findViewById(R.id.btn_billing).performClick();
        // peek leaves the intent in place, so the get call below still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens the hand-over URL for order 1 with the BANKING method. The server's
        // order records the course id as the string "1".
        assertEquals("https://pay.example/checkout?order=1&method=BANKING", browser.getDataString());
        assertEquals("1", server.store().orders().get(0).get("course_id"));
    }
}
