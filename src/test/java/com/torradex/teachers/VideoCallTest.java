/*
 * Follows one video call end to end, from the list's call button to the hang-up. The test checks
 * what the server and call server record, then works the mic, video and camera-flip controls. It
 * answers the teacher's camera request, checks that the local preview is dropped on pause, and
 * ends the call. The call screen runs with frames paused, and the base class's waitFor moves the
 * clock a frame per round so its animations can progress. The sent helper checks the signalling
 * messages the call server received from the caller.
 */
package com.torradex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.stringee.OutgoingCallActivity;
import com.torradex.fragments.home.ListTeacherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import callserver.CallServer;
import stubserver.Json;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoCallTest extends TeacherBackendTest {

    @Test
    public void callIsPlacedAnsweredMutedMovedToTheBubbleAndHungUp() throws Exception {
        ListTeacherFragment fragment = openTeacherList();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_new_word);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_call).performClick();
        ShadowActivity host = shadowOf(fragment.getActivity());
        waitFor(() -> host.peekNextStartedActivityForResult() != null);
        // The server learns which teacher is called when the button is tapped, before the call
        // screen exists.
        assertEquals("101", server.store().calledTeacher(me));
        Intent intent = host.getNextStartedActivityForResult().intent;
        // The started intent addresses the teacher by their call id in the "to" extra.
        assertEquals("tch-anna", intent.getStringExtra("to"));

        ActivityController<OutgoingCallActivity> controller = openCall(intent);
        OutgoingCallActivity screen = controller.get();
        View inCall = screen.findViewById(R.id.layout_call);
        waitFor(() -> inCall.getVisibility() == View.VISIBLE);
        CallServer.Call call = calls.lastCallTo("tch-anna");
        // Both an SDP offer and at least one ICE candidate must have reached the call server.
        assertTrue(sent(call, "sdp", "offer") && sent(call, "candidate", null));
        TextView timer = screen.findViewById(R.id.txt_time_count);
        // The call timer writes text only once the call is answered.
        waitFor(() -> timer.getText().length() > 0);

        screen.findViewById(R.id.btn_mic).performClick();
        // The mic button mutes the platform microphone through AudioManager.
        assertTrue(((AudioManager) app.getSystemService(AudioManager.class)).isMicrophoneMute());
        View local = screen.findViewById(R.id.v_local);
        screen.findViewById(R.id.btn_video).performClick();
        // After the video button, the preview container's first child, the local view, is visible.
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) local).getChildAt(0).getVisibility());
        // a tap on the preview switches the camera; with a single camera the preview flips back
        local.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the tap's own animation, then the click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the flip
        // A horizontal scale of exactly 1 (delta 0) means the preview ended the flip unmirrored.
        assertEquals(1f, ((android.view.ViewGroup) local).getChildAt(0).getScaleX(), 0f);

        // the teacher asks for the camera; the learner agrees
        calls.sendCallInfo(call.id, Json.obj("type", "cameraRequest"));
        // The camera request shows an AlertDialog; the test waits until it is showing before
        // pressing accept.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The learner's answer goes back as call info whose info map has accept set to true.
        waitFor(() -> call.fromCaller.stream().anyMatch(b -> b.get("info") instanceof Map
                && Boolean.TRUE.equals(((Map<?, ?>) b.get("info")).get("accept"))));

        controller.pause();
        // On pause, the local view is taken out of its container, leaving it empty.
        waitFor(() -> ((android.view.ViewGroup) local).getChildCount() == 0);
        controller.resume();

        screen.findViewById(R.id.btn_end_call).performClick();
        waitFor(() -> call.stopped);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen finishes with RESULT_OK and returns the call id, which the list uses for the
        // rating dialog.
        assertEquals(call.id, shadowOf(screen).getResultIntent().getStringExtra("call bundle"));
    }

    private static boolean sent(CallServer.Call call, String type, String sdpType) {
        // A null sdpType matches any message of the given type. Otherwise, the message's data map
        // must carry that SDP type, for example offer.
        return call.fromCaller.stream().anyMatch(b -> type.equals(b.get("type"))
                && (sdpType == null || sdpType.equals(((Map<?, ?>) b.get("data")).get("type"))));
    }
}
