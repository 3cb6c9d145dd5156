/*
 * Tests three flows from the teachers list that go past the call itself. Chat typed on the call
 * screen reaches the call server, and a reply shows as a second row. A call result fed back to the
 * list opens the rating dialog, whose submission becomes a server review. Add coins opens a
 * browser intent, and the balance appears only after the server has accepted the payment. callAnna
 * and addCoins both take the activity the host started for a result, so the fake result can be
 * delivered back to it.
 */
package com.torradex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.stringee.OutgoingCallActivity;
import com.torradex.fragments.home.ListTeacherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.Map;

import stubserver.Json;
import stubserver.TeacherApi;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatRatingCoinsTest extends TeacherBackendTest {

    /** Taps Anna's call button and returns the call screen's intent the list starts. */
    private Intent callAnna(ListTeacherFragment fragment) throws InterruptedException {
        RecyclerView list = fragment.getView().findViewById(R.id.rv_new_word);
        // The call button on the first row starts the call screen for a result.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_call).performClick();
        ShadowActivity host = shadowOf(fragment.getActivity());
        // Peeking leaves the started intent queued, so the get on the next line can take it.
        waitFor(() -> host.peekNextStartedActivityForResult() != null);
        return host.getNextStartedActivityForResult().intent;
    }

    @Test
    public void chatMessagesGoToTheTeacherAndComeBack() throws Exception {
        OutgoingCallActivity screen = openCall(callAnna(openTeacherList())).get();
        // The call layout becomes visible once the call is up, and only then is the chat button
        // used.
        waitFor(() -> screen.findViewById(R.id.layout_call).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.btn_messenger).performClick();
        ((EditText) screen.findViewById(R.id.edt_message)).setText("Hello teacher");
        screen.findViewById(R.id.imv_send).performClick();
        // The server's list of messages sent to teachers must hold exactly this one.
        waitFor(() -> calls.toTeachers.size() == 1);
        assertEquals("tch-anna", calls.toTeachers.get(0).to);
        assertEquals("Hello teacher", calls.toTeachers.get(0).message.get("data"));

        // The reply is addressed to the learner's numeric id as a string, as the call server names
        // users.
        calls.sendCustomMessage("tch-anna", String.valueOf(me.id), Json.obj("data", "Hi Lan, how are you?"));
        RecyclerView messages = screen.findViewById(R.id.rv_message);
        // Two rows: the learner's message and the teacher's reply.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
    }

    @Test
    public void ratingAfterTheCallIsPosted() throws Exception {
        ListTeacherFragment fragment = openTeacherList();
        Intent call = callAnna(fragment);
        // These extras are the ones the call screen returns: call id, partner name and duration.
        Intent result = new Intent().putExtra("call bundle", "call-1").putExtra("name call bundle", "Anna Brown")
                .putExtra("time call bundle", "00:42");
        // Delivering RESULT_OK with these extras to the host makes the list open the rating
        // dialog.
        shadowOf(fragment.getActivity()).receiveResult(call, Activity.RESULT_OK, result);
        waitFor(() -> fragment.getActivity().getSupportFragmentManager().findFragmentByTag("tag") != null);
        DialogFragment dialog = (DialogFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("tag");
        waitFor(() -> dialog.getView() != null);
        assertEquals("Anna Brown", ((TextView) dialog.getView().findViewById(R.id.txt_partner)).getText().toString());
        ((RatingBar) dialog.getView().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.getView().findViewById(R.id.edt_message)).setText("Very helpful");
        dialog.getView().findViewById(R.id.btn_positive).performClick();
        // Submitting is a network request; the test waits for the server to store exactly one
        // review.
        waitFor(() -> server.store().reviews.size() == 1);
        Map<String, Object> review = server.store().reviews.get(0);
        assertEquals("101", review.get("teacher"));
        // The rating is stored as the integer 4, taken from the bar's value.
        assertEquals(4, review.get("rate"));
        assertEquals("Very helpful", review.get("message"));
    }

    /** Taps add coins and returns the browser intent that opens the payment page. */
    private Intent addCoins(ListTeacherFragment fragment) throws InterruptedException {
        fragment.getView().findViewById(R.id.ly_add_coins).performClick();
        ShadowActivity host = shadowOf(fragment.getActivity());
        waitFor(() -> host.peekNextStartedActivityForResult() != null);
        Intent browser = host.getNextStartedActivityForResult().intent;
        // The intent must be a plain VIEW intent, which the test then opens itself over the URL.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser;
    }

    @Test
    public void coinsBoughtInTheBrowserShowInTheList() throws Exception {
        ListTeacherFragment fragment = openTeacherList();
        ShadowActivity host = shadowOf(fragment.getActivity());
        Intent browser = addCoins(fragment);
        // The URL's last path segment is what the server's test hook accepts as paid.
        TeacherApi.of(server).acceptForTest(browser.getData().getLastPathSegment()); // the learner pays
        // the browser opens the payment page; the learner comes back
        new URL(browser.getDataString()).openStream().readAllBytes();
        // The balance must show after this return, although the result is cancelled and has no
        // data.
        host.receiveResult(browser, Activity.RESULT_CANCELED, null);
        TextView coins = fragment.getView().findViewById(R.id.txt_coins);
        waitFor(() -> "50".equals(coins.getText().toString()));
        // me is the server-side account, so this checks the stored balance, not just the label.
        assertEquals(50, me.coin);
    }

    @Test
    public void openingThePaymentPageAloneAddsNoCoins() throws Exception {
        Intent browser = addCoins(openTeacherList());
        String page = new String(new URL(browser.getDataString()).openStream().readAllBytes(), "UTF-8");
        // The page is also the failure message, so a failed run prints what the server served.
        assertTrue(page, page.contains("Not paid"));
        // Fetching the payment page alone must leave the account's balance at zero.
        assertEquals(0, me.coin);
    }
}
