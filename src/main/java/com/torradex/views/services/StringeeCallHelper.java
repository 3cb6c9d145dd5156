/*
 * Wraps one StringeeCall, built on the application's shared client, and keeps mute, speakerphone
 * and video as local flags that mirror the value last pushed to the call. A caller creates the
 * helper and registers a StringeeCallListener through addOnIncomingCallListener, which also
 * installs the SDK callback. It then either makes the call, or runs initAnswer and accept for an
 * incoming one. SDK callbacks are re-posted to the activity's UI thread and filtered before they
 * reach the listener. Asking to turn on video during a voice call goes to the peer as call-info
 * JSON of type cameraRequest, and the peer answers through a dialog with answerCameraRequest.
 */
package com.torradex.views.services;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.utils.PermissionUtils;
import com.stringee.call.StringeeCall;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceViewRenderer;

public class StringeeCallHelper {

    private StringeeCallListener mListener;
    private StringeeCall mStringeeCall;
    private boolean isMute = false;
    private boolean isSpeakerPhoneOn = false;
    /**
     * Tracks whether local video is enabled; flipped by enableOrDisableVideo and forced to true by
     * acceptCameraRequest.
     */
    private boolean isVideoOn = false;
    private Activity mActivity;
    private UILApplication mApp;
    /**
     * Stops switchCamera from overlapping itself: set once the shrink animation starts and cleared
     * only when the grow animation ends.
     */
    private boolean isSwitchingCamera = false;


    /**
     * The activity's application context must be a UILApplication, and the call is built from
     * whatever client it holds at this point. The video flag is applied at once, so every later
     * isVideoCall check in the callbacks sees it.
     */
    public StringeeCallHelper(Activity mActivity, boolean isVideoCall, String from, String to) {
        this.mActivity = mActivity;
        this.mApp = (UILApplication) mActivity.getApplicationContext();
        mStringeeCall = new StringeeCall(mActivity, mApp.getClient(), from, to);
        mStringeeCall.setVideoCall(isVideoCall);
    }

    /**
     * Exposes the wrapped call for SDK features this helper does not wrap.
     */
    public StringeeCall instance() {
        return mStringeeCall;
    }

    /**
     * Until this runs, no SDK call events are forwarded. Calling it again replaces the listener
     * and installs a new SDK callback.
     */
    public void addOnIncomingCallListener(StringeeCallListener mListener) {
        this.mListener = mListener;
        setStringeeListener();
    }

    public void initAnswer() {
        mStringeeCall.initAnswer(mActivity, mApp.getClient());
    }

    public void accept() {
        mStringeeCall.answer();
    }

    public void hangUp() {
        mStringeeCall.hangup();
    }

    public void makeCall() {
        mStringeeCall.makeCall();
    }

    /**
     * Returns the call's from-alias, which names the partner only when the partner placed the
     * call.
     */
    public String getPartnerName() {
        return mStringeeCall.getFromAlias();
    }

    /**
     * Flips the flag and then pushes it, so the first call mutes and a second call unmutes again.
     */
    public void mute() {
        isMute = !isMute;
        mStringeeCall.mute(isMute);
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * The flag flips before the null check, so it changes even if there is no call to push it to.
     */
    public void setSpeakerphoneOn() {
        isSpeakerPhoneOn = !isSpeakerPhoneOn;
        if (mStringeeCall != null) {
            mStringeeCall.setSpeakerphoneOn(isSpeakerPhoneOn);
        }
    }

    /**
     * Plays a horizontal flip on the local preview around the camera swap. The view shrinks to
     * zero width over 800 ms while the SDK switches cameras. When the switch reports done, the
     * helper waits 200 ms, cancels the shrink and grows the view back over 800 ms. Calls made
     * while a switch is under way are ignored.
     */
    public void switchCamera() {
        if(isSwitchingCamera){
            return;
        }
        ObjectAnimator shrinkAnimator =
                ObjectAnimator.ofFloat(mStringeeCall.getLocalView(), "scaleX", 1.0f, 0.0f);
        ObjectAnimator growAnimator =
                ObjectAnimator.ofFloat(mStringeeCall.getLocalView(), "scaleX", 0f, 1.0f);
        shrinkAnimator.setInterpolator(new DecelerateInterpolator());

        growAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        growAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isSwitchingCamera = false;
            }
        });
        shrinkAnimator.setDuration(800);
        growAnimator.setDuration(800);
        shrinkAnimator.start();
        // Stays set until growAnimator's end listener clears it.
        isSwitchingCamera = true;
        if (mStringeeCall != null) {
            mStringeeCall.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    // Waits 200 ms before reversing the flip, then moves to the UI thread, where
                    // the animators are driven.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancelling freezes the shrink wherever it is; the grow still
                                    // starts from scale 0 because its start value is explicit.
                                    shrinkAnimator.cancel();
                                    growAnimator.start();
                                }
                            });
                        }
                    }, 200);
                }

                @Override
                public void onCameraSwitchError(String error) {
                    // Reverses the flip so the preview returns; the grow's end listener clears
                    // the in-progress flag.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shrinkAnimator.cancel();
                            growAnimator.start();
                        }
                    });
                }
            });
        }
    }

    public boolean isSpeakerPhoneOn() {
        return isSpeakerPhoneOn;
    }

    /**
     * Flips the video flag and enables or disables local video to match. If the call was created
     * as voice-only, a cameraRequest is sent to the peer first on every toggle, including when
     * video is turned off.
     */
    public void enableOrDisableVideo() {
        isVideoOn = !isVideoOn;
        if (mStringeeCall != null) {
            if (!mStringeeCall.isVideoCall()) {
                //gửi message request bật camera
                JSONObject object = new JSONObject();
                try {
                    object.put("type", "cameraRequest");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mStringeeCall.sendCallInfo(object);
            }
            mStringeeCall.enableVideo(isVideoOn);
        }
    }

    public boolean isVideoOn() {
        return isVideoOn;
    }

    /**
     * Asks the call each time instead of caching, so callers get the renderer the call holds now.
     */
    public SurfaceViewRenderer getLocalView() {
        return mStringeeCall.getLocalView();
    }

    /**
     * Each SDK callback moves to the activity's UI thread before it touches the listener.
     * mListener is read inside the posted runnable, so a listener set before the runnable runs
     * gets the event.
     */
    private void setStringeeListener() {
        mStringeeCall.setCallListener(new StringeeCall.StringeeCallListener() {
            @Override
            public void onSignalingStateChange(StringeeCall stringeeCall, final StringeeCall.SignalingState signalingState, String reason, int sipCode, String sipReason) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onSignalingStateChange(signalingState);
                        }
                    }
                });
            }

            @Override
            public void onError(StringeeCall stringeeCall, int code, final String description) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onError(description);
                        }
                    }
                });
            }

            @Override
            public void onHandledOnAnotherDevice(StringeeCall stringeeCall, StringeeCall.SignalingState signalingState, String description) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onMediaStateChange(StringeeCall stringeeCall, StringeeCall.MediaState mediaState) {
                mActivity.runOnUiThread(() -> {
                    // Media changes reach the listener only when the media state is CONNECTED and
                    // the call's signaling state is ANSWERED; all other media states are dropped.
                    if (mediaState == StringeeCall.MediaState.CONNECTED) {
                        if ((stringeeCall.getState() == StringeeCall.SignalingState.ANSWERED)) {
                            if (mListener != null) {
                                mListener.onMediaChange(mediaState);
                            }
                        }
                    }
                });
            }

            @Override
            public void onLocalStream(StringeeCall stringeeCall) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Streams are forwarded only while the call reports isVideoCall(), so a
                        // voice call that later turns on video does not reach the listener here.
                        if (stringeeCall.isVideoCall()) {
                            if (mListener != null) {
                                mListener.onLocalStream(stringeeCall);
                            }
                        }
                    }
                });
            }

            @Override
            public void onRemoteStream(StringeeCall stringeeCall) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (stringeeCall.isVideoCall()) {
                            if (mListener != null) {
                                mListener.onRemoteStream(stringeeCall);
                            }
                        }
                    }
                });
            }

            @Override
            public void onCallInfo(StringeeCall stringeeCall, JSONObject jsonObject) {
                // Parsing runs on the SDK's callback thread. A message with no string type throws
                // JSONException, which is only printed, and an unknown type falls through with no
                // action.
                try {
                    String type = jsonObject.getString("type");
                    if (type.equals("cameraRequest")) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCameraRequestDialog();
                            }
                        });
                    } else if (type.equals("answerCameraRequest")) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    boolean accept = jsonObject.getBoolean("accept");
                                    if (accept) {
                                        Toast.makeText(mActivity, "Your camera request is accepted.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(mActivity, "Your camera request is rejected.", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets video on instead of toggling it, so isVideoOn and the call agree whatever the flag was
     * before.
     */
    public void acceptCameraRequest() {
        isVideoOn = true;
        mStringeeCall.enableVideo(true);
    }

    /**
     * Shown when the peer sends cameraRequest, and built on the UI thread by the onCallInfo
     * handler.
     */
    private void showCameraRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(mActivity.getResources().getString(R.string.dialog_check_camera_permission));
        // Declining sends answerCameraRequest with accept=false and changes nothing locally.
        builder.setNegativeButton(mActivity.getResources().getString(R.string.cm_btn_no), (dialog, which) -> {
            dialog.dismiss();
            JSONObject object = new JSONObject();
            try {
                object.put("type", "answerCameraRequest");
                object.put("accept", false);
                mStringeeCall.sendCallInfo(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
        // The acceptance is sent to the peer before any permission check, so the peer is told yes
        // even if the camera permission is then still missing.
        builder.setPositiveButton(mActivity.getResources().getString(R.string.cm_btn_ok), (dialog, which) -> {
            JSONObject object = new JSONObject();
            try {
                object.put("type", "answerCameraRequest");
                object.put("accept", true);
                mStringeeCall.sendCallInfo(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runtime permissions exist only from API 23; below that, video is enabled straight
            // away.
            if (Build.VERSION.SDK_INT >= 23) {
                int checkCamera = ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.CAMERA);
                if (checkCamera != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions={
                            Manifest.permission.CAMERA};
                    // Asks for CAMERA with request code 3 and returns, leaving video off for now.
                    ActivityCompat.requestPermissions(mActivity, permissions, PermissionUtils.REQUEST_PERMISSION_CAMERA_WHEN_ANSWER);
                    return;
                }
            }
            acceptCameraRequest();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Events arrive on the activity's UI thread. onMediaChange fires only for CONNECTED media on
     * an answered call, and the stream callbacks fire only for video calls.
     */
    public interface StringeeCallListener {

        void onSignalingStateChange(StringeeCall.SignalingState signalingState);

        void onError(String description);

        void onMediaChange(StringeeCall.MediaState mediaState);

        void onLocalStream(StringeeCall stringeeCall);

        void onRemoteStream(StringeeCall stringeeCall);
    }
}
