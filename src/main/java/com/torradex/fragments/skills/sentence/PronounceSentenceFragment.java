/*
 * Runs a sentence pronunciation exercise for one ListenPreview that arrives in the fragment
 * arguments. It shows the preview's two texts and image, plays the reference audio through
 * AudioPlayerManager, and offers three actions. Speak runs speech recognition and scores the
 * result, Record saves the user's voice to a file, and Listen plays that file back before resuming
 * the reference audio or asking the host to play video. Every action goes through refreshLayout
 * first, which stops any recognizer, recorder or player and resets the icons, so only one audio
 * source is active at a time.
 */
package com.torradex.fragments.skills.sentence;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torradex.R;
import com.torradex.models.ListenPreview;
import com.torradex.models.SentenceRecognize;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.DialogUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.AudioPlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;
import com.torradex.views.widgets.mediaplayer.Recorder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Listens to its own clicks through CustomClick and to AudioPlayerManager playback events, and
 * passes video control to the host through OnControlVideoListener.
 */
public class PronounceSentenceFragment extends Fragment implements CustomClick.OnClickListener, AudioPlayerManager.AudioPlayManagerListener {
    private LinearLayout lyHeader, lySpeak, lyRecord, lyListen;
    private ImageView imvGrammar, imvVocal, imvSpeak, imvRecord, imvListen;
    private TextView txtEn, txtVi, txtListen;
    private RatingBar rbRecognize;
    private PlayPauseView btnPlay;

    private RecognitionAbs mRecognize;
    private MediaPlayer mMpListen;
    private ListenPreview mPreview;
    private Context mContext;
    private Recorder mRecorder;
    private AudioPlayerManager mPlayer;
    /**
     * Set false by playAudio and true by onEndVideo, so onEndVideo pauses the player only once per
     * playback.
     */
    private boolean mIsPause = false;
    private float mFactor = 3.0f;
    /**
     * Stays 0 until the probe MediaPlayer in initAudio finishes preparing asynchronously.
     */
    private int mDuration = 0;
    /**
     * An empty string means nothing has been recorded yet; refreshLayout greys out Listen and
     * lyListenOnclick does nothing while it is empty.
     */
    private String mAudioUri = "";

    /**
     * Records which action asked for the microphone, so onRequestPermissionsResult can repeat that
     * action once permission is granted.
     */
    private boolean isCheckPermissionRecord;
    private PronounceSentenceFragment mThis;

    /**
     * Optional; every use is null-checked, so the fragment also works without a host listener.
     */
    private OnControlVideoListener mListener;

    public void setListener(OnControlVideoListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The preview is stored under the key "111", which onCreate reads back. Both places must use
     * the same key.
     */
    public static PronounceSentenceFragment newInstance(ListenPreview mPreview) {
        PronounceSentenceFragment fragment = new PronounceSentenceFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", mPreview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPreview = (ListenPreview) getArguments().getSerializable("111");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mThis = this;
        // The hosting activity is later cast to FragmentActivity and Activity, so the fragment
        // must be attached to a FragmentActivity.
        mContext = getActivity();
        View mView = inflater.inflate(R.layout.fragment_sentence_pronunciation, container, false);
        initComponents(mView);
        return mView;
    }

    private void initComponents(View mView) {
        lyHeader = mView.findViewById(R.id.ly_header);
        lySpeak = mView.findViewById(R.id.ly_speak);
        lyRecord = mView.findViewById(R.id.ly_record);
        lyListen = mView.findViewById(R.id.ly_listen);
        imvGrammar = mView.findViewById(R.id.imv_grammar);
        imvVocal = mView.findViewById(R.id.imv_vocabulary);
        imvSpeak = mView.findViewById(R.id.imv_speak);
        imvRecord = mView.findViewById(R.id.imv_record);
        imvListen = mView.findViewById(R.id.imv_listen);
        txtEn = mView.findViewById(R.id.txt_en);
        txtVi = mView.findViewById(R.id.txt_vi);
        txtListen = mView.findViewById(R.id.txt_listen);
        rbRecognize = mView.findViewById(R.id.rb_recognize);
        btnPlay = mView.findViewById(R.id.btn_play);

        // The image is 300dp tall on screens where is189Screen returns true and 200dp tall on all
        // others.
        LinearLayout.LayoutParams layoutParams = CommonUtils.is189Screen(mContext) ?
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.convertDpToPx(300, mContext))
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.convertDpToPx(200, mContext));
        imvVocal.setLayoutParams(layoutParams);

        // Routes taps on these four views to onClick, which tells them apart by identity.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(lySpeak);
        customClick.setView(lyRecord);
        customClick.setView(lyListen);
        customClick.setView(imvGrammar);

        if (mPreview.getGrammar().equals("")) {
            imvGrammar.setVisibility(View.GONE);
        } else {
            imvGrammar.setVisibility(View.VISIBLE);
            CommonUtils.showToolTipCircle(mContext, imvGrammar,
                    mContext.getResources().getString(R.string.tool_tip_2), "tool_tip_2", null);
        }

        if (mPreview != null) {
            txtEn.setText(mPreview.getEnText());
            txtVi.setText(mPreview.getViText());
            CommonUtils.imageLoader(imvVocal, mPreview.getImageUrl());
            // A URL containing ".mp4" means the host plays video, so the header is hidden. The
            // same check in lyListenOnclick chooses between video and audio.
            if (mPreview.getAudioUrl().contains(".mp4")) {
                lyHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the host. The extra MediaPlayer exists only to read the audio length into
     * mDuration once it is prepared.
     */
    public void initAudio() {
        mPlayer = new AudioPlayerManager(mContext, this);
        mPlayer.init(mContext, mPreview.getAudioUrl(), btnPlay);

        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(mPreview.getAudioUrl());
            mp.prepareAsync();
            mp.setOnPreparedListener(mp1 -> {
                mDuration = mp.getDuration();
                mp.release();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new AudioPlayerManager on every call and clears mIsPause, so onEndVideo can pause
     * this new playback.
     */
    public void playAudio() {
        if (mPreview != null) {
            mIsPause = false;
            mPlayer = new AudioPlayerManager(mContext, this);
            mPlayer.init(mContext, mPreview.getAudioUrl(), btnPlay);
            mPlayer.play();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == lySpeak) {
            lySpeakOnclick();
        }
        if (v == lyRecord) {
            lyRecordOnclick();
        }
        if (v == lyListen) {
            lyListenOnclick();
        }
        if (v == imvGrammar) {
            PronounceGrammarDialog mDialog = PronounceGrammarDialog.newInstance(mPreview.getGrammar());
            mDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
            mDialog.setCancelable(false);
            ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().add(mDialog, "tag").commitAllowingStateLoss();
        }
    }

    /**
     * Checks run in a fixed order: microphone permission first, then the Google search app, and
     * only then is recognition started.
     */
    private void lySpeakOnclick() {
        if (!PermissionUtils.checkAndRequestAudioPermissions(getActivity(), mContext.getResources().getString(R.string.cm_permission_micro))) {
            isCheckPermissionRecord = false;
            return;
        }

        if (!CommonUtils.isPackageInstalled(mContext, "com.google.android.googlequicksearchbox")) {
            DialogUtils.dialogCheckInstallGoogleApp(mContext);
            return;
        }

        refreshLayout(lySpeak);
        // The listening window is twice the sentence span, with a floor of 3000 in the same units.
        // For example, times 1000 to 2200 give 2400, which is raised to 3000, while 0 to 4000
        // gives 8000.
        long mTime = (mPreview.getEndTime() - mPreview.getStartTime()) * 2L;
        if (mTime < 3000) {
            mTime = 3000;
        }
        mRecognize = new RecognitionAbs(mContext, mTime) {
            @Override
            public void onResult(ArrayList<String> list) {
                // Compares the recognized alternatives with the English text. The returned text is
                // HTML markup for the display, and the star count becomes the rating.
                SentenceRecognize response = CommonProcessUtils.compareRecognizeSentence(PronounceSentenceFragment.this.mContext, list, mPreview.getEnText());
                txtEn.setText(Html.fromHtml(response.getText()));
                rbRecognize.setRating(response.getStar());
                refreshLayout(null);
            }

            @Override
            public void onFailed(String errorMessage) {
                refreshLayout(null);
                Toast.makeText(PronounceSentenceFragment.this.mContext, "Không nhận diện được giọng nói", Toast.LENGTH_SHORT).show();
            }
        };
        mRecognize.startListening();
    }

    /**
     * Works as a toggle: a tap while a recorder exists stops it and keeps its file, and a tap with
     * no recorder starts a new recording.
     */
    private void lyRecordOnclick() {
        if (!PermissionUtils.checkAndRequestAudioPermissions((Activity) mContext, mContext.getResources().getString(R.string.cm_permission_micro))) {
            isCheckPermissionRecord = true;
            return;
        }

        if (mRecorder != null) {
            // The file path must be read before stopRecording and releaseRecord, and the recorder
            // is then set to null so the next tap starts a fresh recording.
            mAudioUri = mRecorder.getRecordedFile().getAbsolutePath();
            mRecorder.stopRecording(true);
            mRecorder.releaseRecord();
            mRecorder = null;
            refreshLayout(null);
        } else {
            refreshLayout(lyRecord);
            try {
                // Uses the same doubled span with a 3000 floor as Speak, cast to int for the
                // Recorder.
                long mTime = (mPreview.getEndTime() - mPreview.getStartTime()) * 2L;
                if (mTime < 3000) {
                    mTime = 3000;
                }

                mRecorder = new Recorder((Activity) mContext, (int) mTime);
                mRecorder.setOnRecordCompleteListener(new Recorder.OnRecordCompleteListener() {
                    @Override
                    public void onRecordStop() {
                    }

                    @Override
                    public void onProgress(long duration) {
                    }

                    @Override
                    public void onRecordComplete() {
                        // Covers a recording that ends by itself without a second tap and makes
                        // Listen available.
                        mAudioUri = mRecorder.getRecordedFile().getAbsolutePath();
                        refreshLayout(null);
                    }
                });
                mRecorder.startRecording();
            } catch (Exception e) {
                refreshLayout(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Any denied result shows a toast and stops. If every permission is granted, the action that
     * asked for it is run again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
            if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
                for (int g : grantResults) {
                    if (g != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.toastLong(getActivity(), mContext.getResources().getString(R.string.toast1));
                        return;
                    }
                }
                if (isCheckPermissionRecord) {
                    lyRecordOnclick();
                } else {
                    lySpeakOnclick();
                }
            }
        }
    }

    private void lyListenOnclick() {
        refreshLayout(lyListen);
        // Plays the user's recording with a new MediaPlayer. When playback ends, the reference is
        // resumed, either as host video or through playAudio.
        if (!mAudioUri.equals("")) {
            mMpListen = new MediaPlayer();
            try {
                mMpListen.setDataSource(mAudioUri);
                mMpListen.prepare();
                mMpListen.start();
                mMpListen.setOnCompletionListener(mp -> {
                    refreshLayout(null);
                    if (mPreview.getAudioUrl().contains(".mp4")) {
                        if (mListener != null) {
                            mListener.onPlayVideo();
                        }
                    } else {
                        playAudio();
                    }
                });
            } catch (Exception e) {
                // A recording that cannot be played leaves the buttons back in their idle state
                // instead of stuck on listening.
                refreshLayout(null);
                e.printStackTrace();
            }
        } else {
            refreshLayout(null);
        }
    }

    /**
     * Public reset for the host. Any exception from refreshLayout is discarded.
     */
    public void clearAudio() {
        try {
            refreshLayout(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * v is the control that is becoming active, and null returns everything to idle. The player is
     * paused for every caller except btnPlay, so onStartVideo does not pause the playback that
     * just started.
     */
    private void refreshLayout(View v) {
        if (mRecognize != null) {
            mRecognize.stopRecognize();
        }
        if (mRecorder != null) {
            mRecorder.releaseRecord();
            mRecorder = null;
        }
        if (mPlayer != null && v != btnPlay) {
            mPlayer.pause();
        }
        if (mMpListen != null) {
            mMpListen.release();
        }
        // The host video is paused on every layout change, including the one that starts playback.
        if (mListener != null) {
            mListener.onPauseVideo();
        }

        lySpeak.setEnabled(true);
        lyRecord.setEnabled(true);
        lyListen.setEnabled(true);
        imvRecord.setImageResource(R.drawable.ic_record2);
        imvSpeak.setImageResource(R.drawable.ic_speak2);

        // The Listen colour and icon show whether a recording exists.
        if (mAudioUri.equals("")) {
            txtListen.setTextColor(mContext.getResources().getColor(R.color.grey_500));
            imvListen.setImageResource(R.drawable.ic_not_listen2);
        } else {
            txtListen.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            imvListen.setImageResource(R.drawable.ic_listen2);
        }

        // Speak and Listen are disabled while active, but Record stays enabled so that a second
        // tap can stop it.
        if (v == lySpeak) {
            lySpeak.setEnabled(false);
            imvSpeak.setImageResource(R.drawable.ic_speaking2);
        } else if (v == lyRecord) {
            imvRecord.setImageResource(R.drawable.ic_stop);
        } else if (v == lyListen) {
            lyListen.setEnabled(false);
            imvListen.setImageResource(R.drawable.ic_listening2);
        }
    }

    @Override
    public void onStartVideo() {
        // Playback of the reference audio stops recognition, recording and listening while leaving
        // the player itself running.
        refreshLayout(btnPlay);
    }

    @Override
    public void onEndVideo() {
        if (!mIsPause) {
            mIsPause = true;
            mPlayer.pause();
        }
    }

    /**
     * Intentionally empty; this screen does not react to player resets.
     */
    @Override
    public void onResetVideo() {
    }

    /**
     * Intentionally empty; this screen does not track the playback position.
     */
    @Override
    public void onPositionChange(long position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no player yet, one is created without init, so it has no source until initAudio or
        // playAudio runs.
        if (mPlayer != null) {
            mPlayer.startPlayer();
        } else {
            mPlayer = new AudioPlayerManager(mContext, mThis);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.pause();
            // Stops any active recognition, recording or playback of the recording while the
            // fragment is not visible.
            refreshLayout(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.reset();
        }
    }

    @Override
    public void onDestroy() {
        // The player is released before super.onDestroy.
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Lets the host control its video: onPauseVideo is called by every refreshLayout, and
     * onPlayVideo runs after the recording is played back when the audio URL contains ".mp4".
     */
    public interface OnControlVideoListener {
        void onPlayVideo();

        void onPauseVideo();
    }
}
