/*
 * Runs an outgoing voice or video call screen. Once call permissions are held it dials through
 * StringeeCallHelper and shows a calling popup until the callee answers, then shows the in-call
 * controls, a running timer and a network-quality label. Call events arrive through the listener
 * methods, and the signaling state drives the lifecycle: ANSWERED switches to the in-call layout
 * and starts the timer, bandwidth sampling and a floating bubble overlay, while BUSY, ENDED and a
 * denial close the activity. The local and remote renderer views move between the activity's own
 * containers, the bubble and the chat fragment. The flags isAnswered, isEndCall and
 * isShowMessageFragment decide where the renderers go and whether a result is returned.
 */
package com.torradex.activities.stringee;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.calling.CallingPopupFragment;
import com.torradex.fragments.stringee.MessagerFragment;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.services.StringeeCallHelper;
import com.torradex.views.services.StringeeClientHelper;
import com.torradex.views.services.bubble.BubbleCallingContent;
import com.torradex.views.services.bubble.BubblesManager;
import com.torradex.views.services.bubble.MeaningLayout;
import com.torradex.views.services.bubble.OnInitializedCallback;
import com.torradex.views.threads.TimerCounter;
import com.torradex.views.widgets.CustomClick;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall;

import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

public class OutgoingCallActivity extends BaseActivity
        implements StringeeCallHelper.StringeeCallListener, CallingPopupFragment.CallingDialogCallback, ConnectionClassManager.ConnectionClassStateChangeListener, TimerCounter.TimerTickListener,
        CustomClick.OnClickListener, StringeeClientHelper.StringeeClientListener, MessagerFragment.MessageCallback {
    /**
     * Request code whose grant makes onRequestPermissionsResult accept the pending camera request
     * on the call.
     */
    public static final int REQUEST_PERMISSION_CAMERA_WHEN_ANSWER = 3;

    /**
     * Signaling client, used here only to send chat messages to the callee and to receive theirs
     * through onCustomMessage.
     */
    private StringeeClientHelper mStringeeClient;
    /**
     * Null until makeCall runs, which only happens once permissions are held, so code that runs
     * before then must not touch it.
     */
    private StringeeCallHelper mStringeeCall;
    private boolean isVideoCall;
    private String mTeacherName, from, to;
    private FrameLayout lylocalViewContainer, lyRemoteViewContainer;
    private TextView tvFrom, txtWifiStatus;
    private TextView txtTimeCount;
    private TimerCounter mTimerCounter;
    private ImageView btnMute, btnVideo, btnEndCall, btnMessenger, imvBadge;
    private MessagerFragment mMessagerFragment;
    /**
     * Slide animations, paired in opposite order when the chat fragment is shown and hidden, so it
     * enters from one side and leaves toward the other.
     */
    private int fromRight = R.anim.slide_from_right, toRight = R.anim.slide_to_right, fromLeft = R.anim.slide_from_left, toLeft = R.anim.slide_to_left;
    private View layoutCall;
    /**
     * Renderers captured from the stream callbacks; showWidget and hideWidget do nothing until
     * both exist.
     */
    private SurfaceViewRenderer rendererLocal, rendererRemote;
    private CallingPopupFragment mCallingFragment;
    private BubblesManager mBubbleManager;
    private BubbleCallingContent mBubbleCallingContent;
    /**
     * Bubble container, created asynchronously once the bubble service reports it is initialized,
     * so it stays null for a while after the call is answered.
     */
    private MeaningLayout mMeaningLayout;

    /**
     * Set on ANSWERED; selects between finishing quietly and returning a result, and lets onPause
     * move the video into the bubble.
     */
    private boolean isAnswered = false;
    /**
     * Set before any finish so that the onPause fired while finishing does not move the renderers
     * into the bubble.
     */
    private boolean isEndCall = false;
    /**
     * True while the chat fragment is shown; hideWidget then gives the renderers to the fragment
     * instead of the activity containers.
     */
    private boolean isShowMessageFragment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outgoing_call);

        layoutCall = findViewById(R.id.layout_call);
        lylocalViewContainer = findViewById(R.id.v_local);
        lyRemoteViewContainer = findViewById(R.id.v_remote);
        tvFrom = findViewById(R.id.tv_from);
        txtTimeCount = findViewById(R.id.txt_time_count);
        txtWifiStatus = findViewById(R.id.txt_wifi_status);
        btnMessenger = findViewById(R.id.btn_messenger);
        imvBadge = findViewById(R.id.imv_badge);
        btnMute = findViewById(R.id.btn_mic);
        btnVideo = findViewById(R.id.btn_video);
        btnEndCall = findViewById(R.id.btn_end_call);

        // One listener handles every control button and the local preview; the preview container
        // doubles as the switch-camera button.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(lylocalViewContainer);
        customClick.setView(btnVideo);
        customClick.setView(btnEndCall);
        customClick.setView(btnMute);
        customClick.setView(btnMessenger);

        mTeacherName = getIntent().getStringExtra("teacher_name");
        from = getIntent().getStringExtra("from");
        to = getIntent().getStringExtra("to");
        isVideoCall = getIntent().getBooleanExtra("is_video_call", false);

        mStringeeClient = new StringeeClientHelper(this, this);
        // When permissions are missing this returns without dialing, and makeCall is then reached
        // only from onRequestPermissionsResult once the grant arrives.
        if (PermissionUtils.checkAndRequestCallPermission(this)) {
            makeCall();
        }
        // Keeps the display awake for the whole time the call screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // isGranted ends true only when there is at least one result and every one is granted; for
        // example [GRANTED, DENIED] gives false, and an empty array from a cancelled request also
        // gives false.
        boolean isGranted = false;
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                } else {
                    isGranted = false;
                    break;
                }
            }
        }
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA_WHEN_ANSWER:
                if (isGranted) {
                    mStringeeCall.acceptCameraRequest();
                }
                break;
            // On grant, toggles video on the call, which is what the video button would have done
            // had the permission been present.
            case PermissionUtils.REQUEST_PERMISSION_CAMERA:
                if (isGranted) {
                    mStringeeCall.enableOrDisableVideo();
                }
                break;
            // On grant, starts the call; on refusal the activity closes, since it cannot dial
            // without the permissions.
            case PermissionUtils.REQUEST_PERMISSION_CALL:
                if (isGranted) {
                    makeCall();
                } else {
                    finish();
                }
                break;
        }
    }

    private void makeCall() {
        // Registers this activity as the call listener before dialing, so no signaling or stream
        // event from makeCall is missed.
        mStringeeCall = new StringeeCallHelper(this, isVideoCall, from, to);
        mStringeeCall.addOnIncomingCallListener(this);
        mStringeeCall.makeCall();

        // The calling popup covers the video area until ANSWERED removes it; its callbacks come
        // back to this activity.
        mCallingFragment = CallingPopupFragment.newInstance(mTeacherName);
        getSupportFragmentManager().beginTransaction().add(R.id.ly_video, mCallingFragment, "mCallingFragment").commit();
        mCallingFragment.setOnCallBack(this);

        // The chat fragment is added hidden right away so its show/hide transactions and the
        // message and timer forwarding have an instance to work on.
        mMessagerFragment = MessagerFragment.newInstance(mTeacherName);
        getSupportFragmentManager().beginTransaction().add(R.id.ly_messager, mMessagerFragment, "messagerFragment")
                .hide(mMessagerFragment).commit();
    }

    /**
     * Ends the screen. An unanswered call simply finishes; an answered one returns the call id,
     * the callee name and the final timer text to the caller.
     */
    private void setResult() {
        isEndCall = true;
        if (!isAnswered) {
            finish();
        } else {
            Intent data = new Intent();
            // If the bubble is on screen the result intent asks to bring an existing activity to
            // the front instead of starting a new one.
            if (mMeaningLayout != null && mMeaningLayout.getVisibility() == View.VISIBLE) {
                data.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            data.putExtra("call bundle", mStringeeCall.instance().getCallId());
            data.putExtra("name call bundle", mTeacherName);
            data.putExtra("time call bundle", txtTimeCount.getText().toString());
            setResult(RESULT_OK, data);
            // With no activity waiting for a result the whole task is removed, so the call screen
            // does not linger in recents.
            if (getCallingActivity() == null) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }

    /**
     * Starts the bubble service; the bubble's views are built only in the initialization callback,
     * which is why mMeaningLayout can still be null after this returns.
     */
    private void addOverlayView() {
        BubblesManager.BubbleManagerInstance bubbleManagerInstance = new BubblesManager.BubbleManagerInstance(getApplicationContext()).addCallBack(new OnInitializedCallback() {
            @Override
            public void OnInitialized() {
                Log.e("TAG", "initializeBubblesManager onInitialized");
                initBubbleComponents();
            }
        });

        mBubbleManager = bubbleManagerInstance.getmBubbleManager();
        mBubbleManager.startService();
    }

    private void initBubbleComponents() {
        // Real metrics include system bars on API 17 and above; the filled metrics are not read
        // afterwards, the position below comes from mApp's screen width.
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mMeaningLayout = new MeaningLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMeaningLayout.setLayoutParams(layoutParams);
        mBubbleCallingContent = new BubbleCallingContent(this);
        mMeaningLayout.addView(mBubbleCallingContent);
        // The bubble starts invisible and is shown only when the activity pauses during an
        // answered call.
        mMeaningLayout.setVisibility(View.INVISIBLE);
        // Places the bubble near the right side: for a 1080 px wide screen where 50 dp converts to
        // 100 px, the coordinates passed are 810 - 100 = 710 and 100.
        mBubbleManager.addBubble(mMeaningLayout, mApp.getWidthScreen() * 3 / 4 - CommonUtils.convertDpToPx(50, this),
                CommonUtils.convertDpToPx(50, this), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_local:
                mStringeeCall.switchCamera();
                break;
            case R.id.btn_end_call:
                // Hangs up before building the result so the call stops even while the result is
                // being prepared.
                mStringeeCall.hangUp();
                setResult();
                break;
            case R.id.btn_mic:
                // mute toggles, so the icon is chosen from the state read afterwards rather than
                // assumed.
                mStringeeCall.mute();
                if (mStringeeCall.isMute()) {
                    btnMute.setImageResource(R.drawable.microphone_disable);
                } else {
                    btnMute.setImageResource(R.drawable.ic_mic);
                }
                break;
            case R.id.btn_video:
                // Without camera permission the tap does nothing; no permission request is made
                // from here.
                if (PermissionUtils.hasCameraPermissions(this)) {
                    mStringeeCall.enableOrDisableVideo();
                    if (mStringeeCall.isVideoOn()) {
                        btnVideo.setImageResource(R.drawable.ic_video);
                    } else {
                        btnVideo.setImageResource(R.drawable.camera_disable);

                    }
                }
                break;
            case R.id.btn_messenger:
                getSupportFragmentManager().beginTransaction().setCustomAnimations(fromRight, toLeft, fromLeft, toRight)
                        .show(mMessagerFragment).commit();

                // 500 ms after the show is committed the renderers are moved into the chat
                // fragment and the unread badge and active icon are cleared.
                new Handler().postDelayed(() -> {
                    isShowMessageFragment = true;
                    hideWidget();
                    imvBadge.setVisibility(View.GONE);
                    btnMessenger.setImageResource(R.drawable.ic_message);
                }, 500);
                break;
        }
    }

    @Override
    public void onSendMessage(JSONObject obj) {
        // Chat messages always go to the callee id the activity was started with.
        mStringeeClient.sendMessage(to, obj);
    }

    @Override
    public void onBackMessage() {

        // The null check covers a chat tap before makeCall has created the fragment; the flag is
        // cleared either way so hideWidget returns the video to the call layout.
        if (mMessagerFragment != null)
            getSupportFragmentManager().beginTransaction().setCustomAnimations(fromLeft, toRight, fromRight, toLeft)
                    .hide(mMessagerFragment).commit();
        isShowMessageFragment = false;
        hideWidget();
    }

    /**
     * Moves both renderers into the bubble. A view can only have one parent, so each is detached
     * first; removeAllViews clears every child of that parent, not just the renderer.
     */
    private void showWidget() {
        if (rendererRemote == null || rendererLocal == null) {
            return;
        }
        // A zero delay still defers the move to a later pass of the main message loop, after the
        // current lifecycle callback returns.
        new Handler().postDelayed(() -> {
            if (mMeaningLayout == null || mBubbleCallingContent == null) {
                return;
            }
            mMeaningLayout.setVisibility(View.VISIBLE);
            ((ViewGroup) (rendererLocal.getParent())).removeAllViews();
            ((ViewGroup) (rendererRemote.getParent())).removeAllViews();
            mBubbleCallingContent.setStream(rendererLocal, rendererRemote);
        }, 0);
    }

    /**
     * Reverse of showWidget: hides the bubble and puts both renderers back in the chat fragment or
     * in the activity's own containers, depending on whether chat is open.
     */
    private void hideWidget() {
        if (rendererRemote == null || rendererLocal == null) {
            return;
        }
        if (mMeaningLayout != null) {
            mMeaningLayout.setVisibility(View.INVISIBLE);
        }
        ((ViewGroup) (rendererLocal.getParent())).removeAllViews();
        ((ViewGroup) (rendererRemote.getParent())).removeAllViews();
        if (isShowMessageFragment) {
            mMessagerFragment.setStream(rendererLocal, rendererRemote);
        } else {
            lyRemoteViewContainer.addView(rendererRemote);
            lylocalViewContainer.addView(rendererLocal);
        }
    }

    @Override
    public void onSignalingStateChange(StringeeCall.SignalingState signalingState) {
        if (signalingState == StringeeCall.SignalingState.CALLING) {

        } else if (signalingState == StringeeCall.SignalingState.RINGING) {

        } else if (signalingState == StringeeCall.SignalingState.ANSWERED) {
            // commitAllowingStateLoss keeps the removal from throwing if the answer arrives after
            // the activity state has been saved.
            getSupportFragmentManager().beginTransaction().remove(mCallingFragment).commitAllowingStateLoss();
            layoutCall.setVisibility(View.VISIBLE);
            tvFrom.setText(mTeacherName);
            mTimerCounter = new TimerCounter(this, this);
            // Registers for bandwidth-quality changes and starts sampling, which feeds
            // onBandwidthStateChange for the rest of the call.
            ConnectionClassManager.getInstance().register(this);
            DeviceBandwidthSampler.getInstance().startSampling();
            isAnswered = true;
            removeNotification();
            addOverlayView();
        } else if (signalingState == StringeeCall.SignalingState.BUSY) {
            isEndCall = true;
            removeNotification();
            mStringeeCall.hangUp();
            finish();
        } else if (signalingState == StringeeCall.SignalingState.ENDED) {
            isEndCall = true;
            removeNotification();
            mStringeeCall.hangUp();
            setResult();
        }
    }

    @Override
    public void onError(String error) {
        // Only informs the user; the activity stays open and no state is changed.
        Toast.makeText(this, "Fails to make call.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocalStream(StringeeCall stringeeCall) {
        // When the bubble exists its old stream is dropped before the new local renderer is added
        // to the activity container.
        if (mMeaningLayout != null) {
            mBubbleCallingContent.removeStream();
        }

        lylocalViewContainer.addView(stringeeCall.getLocalView());
        stringeeCall.renderLocalView(true);
        // Stored so showWidget and hideWidget can move the same renderer between hosts later.
        rendererLocal = stringeeCall.getLocalView();
    }

    @Override
    public void onRemoteStream(StringeeCall stringeeCall) {
        if (mMeaningLayout != null) {
            mBubbleCallingContent.removeStream();
        }
        lyRemoteViewContainer.addView(stringeeCall.getRemoteView());
        stringeeCall.renderRemoteView(false);
        rendererRemote = stringeeCall.getRemoteView();
    }

    @Override
    public void onCallAccept() {

    }

    @Override
    public void onCallDeny() {
        // A denied call closes the screen without a result, after clearing any ongoing-call
        // notification.
        removeNotification();
        isEndCall = true;
        mStringeeCall.hangUp();
        finish();
    }

    @Override
    public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
        // The label is updated through runOnUiThread so it runs on the main thread whatever thread
        // reports the change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (bandwidthState) {
                    case EXCELLENT:
                        txtWifiStatus.setText(getResources().getString(R.string.call_wifi_status1));
                        break;

                    case GOOD:
                        txtWifiStatus.setText(getResources().getString(R.string.call_wifi_status2));
                        break;

                    case MODERATE:
                        txtWifiStatus.setText(getResources().getString(R.string.call_wifi_status3));
                        break;

                    case POOR:
                        txtWifiStatus.setText(getResources().getString(R.string.call_wifi_status4));
                        break;

                    case UNKNOWN:
                        txtWifiStatus.setText(getResources().getString(R.string.call_wifi_status5));
                        break;
                }
            }
        });
    }

    @Override
    public void onTimerCount(String time) {
        // Every tick updates the main label, the bubble only while it is visible, and the chat
        // fragment whenever it exists.
        txtTimeCount.setText(time);
        if (mMeaningLayout != null && mMeaningLayout.getVisibility() == View.VISIBLE) {
            mBubbleCallingContent.setTime(time);
        }
        if (mMessagerFragment != null) {
            mMessagerFragment.setTime(time);
        }
    }

    @Override
    public void onMediaChange(StringeeCall.MediaState mediaState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hangUp runs here even when the call already ended, and the timer and bubble service are
        // stopped so they do not outlive the screen.
        if (mStringeeCall != null) {
            mStringeeCall.hangUp();
        }
        if (mTimerCounter != null) {
            mTimerCounter.cancel();
        }
        if (mBubbleManager != null) {
            mBubbleManager.stopService();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is swallowed, so the call can only be left through the end button or a
        // call event.
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skips the bubble while the screen is finishing after the call ended; before an answer
        // there is no video to move.
        if (isEndCall) {
            return;
        }
        if (isAnswered) {
            showWidget();
        }
    }

    /**
     * Builds an ongoing notification whose tap reopens this activity; id 1 is the one
     * removeNotification and onResume cancel.
     */
    private void showNotification() {
        createNotificationChannel();

        Intent footer = new Intent(this, OutgoingCallActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, footer, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "atomic teacher")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Atomic")
                .setContentText("Bạn đang trong cuộc gọi với " + mStringeeCall.getPartnerName())
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(mPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(1, builder.build());
    }

    private void removeNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(1);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mNotificationChannel = new NotificationChannel(
                    "atomic teacher", "notification atomic teacher", NotificationManager.IMPORTANCE_HIGH);

            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.GREEN);
            mNotificationChannel.enableVibration(true);
            mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(1);
        hideWidget();
    }

    // Consumes the back key only; every other key is reported as unhandled
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onCustomMessage(String from, JSONObject msg) {
        runOnUiThread(() -> {
            // While chat is hidden, an incoming message shows a toast cut to 20 characters plus
            // "..." and lights the badge; a 25-character text shows its first 20 characters
            // followed by "...". A message without a "data" string is skipped here and only
            // logged.
            if (!isShowMessageFragment) {
                try {
                    String msgtext = msg.getString("data");
                    CommonUtils.toastShort(this, msgtext.length() > 20 ? msgtext.substring(0, 20) + "..." : msgtext);
                    imvBadge.setVisibility(View.VISIBLE);
                    btnMessenger.setImageResource(R.drawable.ic_message_active);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The fragment receives every message, visible or not, so its history stays complete; this
        // call is made outside the runOnUiThread block.
        if (mMessagerFragment != null) {
            mMessagerFragment.onReceiveMessager(from, msg);
        }
    }

    @Override
    public void onRequestNewToken(StringeeClient stringeeClient) {

    }

    @Override
    public void onUserChangeStatus(String s, JSONObject jsonObject) {

    }
}
