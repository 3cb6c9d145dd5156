/*
 * Shows one vocabulary word and lets the learner hear its sample audio, say the word to a speech
 * recognizer, record an attempt and play that recording back. The Vocabulary comes in through the
 * argument bundle built by newInstance and is read in onCreate. initComponents binds the views,
 * routes all four controls to onClick and measures the sample to set the recording length. Each
 * action calls refreshLayout with its own control to show a busy state that disables every
 * control. Its completion path then calls refreshLayout(null) to enable them again, and audioUri
 * links recording, playback and the look of the listen control.
 */
package com.torradex.fragments.skills.speaking;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.Vocabulary;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.DialogUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.torradex.views.widgets.mediaplayer.Recorder;

import java.util.ArrayList;

public class PracticeSpeakingRecognizeFragment extends Fragment implements CustomClick.OnClickListener {
    private Context mContext;

    private Vocabulary mVocal;

    private UILApplication mApp;

    /**
     * Multiplier applied to the sample's length, so a 2000 ms sample gives mDuration = 2000 * 1.5
     * = 3000 ms.
     */
    private float mFactor = 1.5f;
    /**
     * Recording limit in milliseconds passed to Recorder; it stays 0 until the measuring
     * MediaPlayer in initComponents reports prepared, so a recording started earlier receives 0.
     */
    private int mDuration = 0;
    /**
     * Path of the last completed recording; empty means nothing was recorded, which
     * lyListenOnclick treats as nothing to play and refreshLayout(null) shows as the grey listen
     * state.
     */
    private String audioUri = "";

    private LayoutMediaPlayer2 lyMediaPlayer;
    private LinearLayout lySpeak;
    private LinearLayout lyRecord;
    private LinearLayout lyListen;
    private RelativeLayout lyHeader;

    private TextView txtEn;
    private TextView txtSpelling;
    private TextView txtVi;
    private TextView txtResult;
    private TextView txtListen;

    private ImageView imvSpeak;
    private ImageView imvRecord;
    private ImageView imvListen;

    private Recorder recorder;

    /**
     * The bundle key written here must match the one read in onCreate, because the fragment
     * rebuilds its word from these arguments.
     */
    public static PracticeSpeakingRecognizeFragment newInstance(Vocabulary mVocabulary) {
        PracticeSpeakingRecognizeFragment fragment = new PracticeSpeakingRecognizeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("111",mVocabulary);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the host activity, which the casts to Activity in lyRecordOnclick depend on.
        mContext = getActivity();
        mApp = (UILApplication) mContext.getApplicationContext();
        if (getArguments() != null) {
            mVocal = (Vocabulary) getArguments().getSerializable("111");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice_speaking_recognize,
                container, false);
        initComponents(view);
        return view;
    }

    private void initComponents(View view) {
        lyMediaPlayer = (LayoutMediaPlayer2) view.findViewById(R.id.ly_media_player);
        lySpeak = (LinearLayout) view.findViewById(R.id.ly_speak);
        lyRecord = (LinearLayout) view.findViewById(R.id.ly_record);
        lyListen = (LinearLayout) view.findViewById(R.id.ly_listen);
        lyHeader = (RelativeLayout) view.findViewById(R.id.ly_header);

        imvSpeak = (ImageView) view.findViewById(R.id.imv_speak);
        imvRecord = (ImageView) view.findViewById(R.id.imv_record);
        imvListen = (ImageView) view.findViewById(R.id.imv_listen);

        txtEn = (TextView) view.findViewById(R.id.txt_en);
        txtSpelling = (TextView) view.findViewById(R.id.txt_spelling);
        txtVi = (TextView) view.findViewById(R.id.txt_vi);
        txtResult = (TextView) view.findViewById(R.id.txt_result);
        txtListen = (TextView) view.findViewById(R.id.txt_listen);

        // Loads the word's sample into the player control that onClick, playSound and stopSound
        // drive.
        lyMediaPlayer.initMediaplayer(mVocal.getSoundUrl(), mVocal.getWord(), 1);

        // One CustomClick instance forwards clicks from all four controls to onClick.
        CustomClick mClick = new CustomClick(this);
        mClick.setView(lyMediaPlayer);
        mClick.setView(lySpeak);
        mClick.setView(lyRecord);
        mClick.setView(lyListen);

        if (mVocal != null) {
            txtEn.setText(mVocal.getWord());
            // The spelling row is removed from layout when spelling is null or empty, so no blank
            // line is left.
            if (mVocal.getSpelling() != null && !mVocal.getSpelling().equals("")) {
                txtSpelling.setVisibility(View.VISIBLE);
                txtSpelling.setText(mVocal.getSpelling());
            } else {
                txtSpelling.setVisibility(View.GONE);
            }
            txtVi.setText(mVocal.getMean());
        }

        // On screens that CommonUtils.is189Screen accepts, bottom margins lift the header by 300
        // dp and the result text by 200 dp, and the result text also gets 20 dp side margins.
        if (CommonUtils.is189Screen(mContext)) {
            RelativeLayout.LayoutParams lpHeader = (RelativeLayout.LayoutParams) lyHeader.getLayoutParams();
            lpHeader.setMargins(0, 0, 00, CommonUtils.convertDpToPx(300, mContext));
            lyHeader.setLayoutParams(lpHeader);

            RelativeLayout.LayoutParams lpResult = (RelativeLayout.LayoutParams) txtResult.getLayoutParams();
            lpResult.setMargins(CommonUtils.convertDpToPx(20, mContext), 0, CommonUtils.convertDpToPx(20, mContext), CommonUtils.convertDpToPx(200, mContext));
            txtResult.setLayoutParams(lpResult);
        }
        try {
            // This player exists only to measure the sample; prepareAsync returns at once, so
            // mDuration is set later, on the prepared callback.
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mVocal.getSoundUrl());
            mediaPlayer.prepareAsync();

            // Recording length is the sample's duration scaled by mFactor
            mediaPlayer.setOnPreparedListener(mp -> {
                mDuration = (int) (mp.getDuration() * mFactor);
                mp.release();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == lyMediaPlayer) {
            lyMediaPlayer.playSound();
        }
        if (v == lySpeak) {
            refreshLayout(lySpeak);
            lySpeakOnclick();
        }
        // Record gets no refreshLayout call here because lyRecordOnclick may stop at the
        // permission or package check and sets the busy state itself only once recording starts.
        if (v == lyRecord) {
            lyRecordOnclick();
        }
        if (v == lyListen) {
            refreshLayout(lyListen);
            lyListenOnclick();
        }
    }

    private void lySpeakOnclick() {
        // onResult compares the recognizer's candidate strings with the word and shows the
        // returned HTML in txtResult. Both outcomes call refreshLayout(null) to clear the busy
        // state set in onClick.
        new RecognitionAbs(mContext) {
            @Override
            public void onResult(ArrayList<String> results) {
                String resultHTML = CommonProcessUtils.compareRecognizeWord(mContext, results, mVocal.getWord());
                txtResult.setText(Html.fromHtml(resultHTML));
                refreshLayout(null);
            }

            @Override
            public void onFailed(String result) {
                refreshLayout(null);
                Toast.makeText(mContext, "Không nhận diện được giọng nói", Toast.LENGTH_SHORT).show();
            }
        }.startListening();
    }

    private void lyRecordOnclick() {
        // When permission is missing, the method stops here; onRequestPermissionsResult calls it
        // again once every requested permission is granted.
        if (!PermissionUtils.checkAndRequestAudioPermissions((Activity) mContext, mContext.getResources().getString(R.string.cm_permission_micro))) {
            return;
        }
        // A dialog replaces recording when this package is absent.
        if (!CommonUtils.isPackageInstalled(mContext, "com.google.android.googlequicksearchbox")) {
            DialogUtils.dialogCheckInstallGoogleApp(mContext);
            return;
        }
        refreshLayout(lyRecord);
        // Each press creates a new Recorder limited to mDuration milliseconds.
        recorder = new Recorder((Activity) mContext, mDuration);
        recorder.setOnRecordCompleteListener(new Recorder.OnRecordCompleteListener() {
            @Override
            public void onRecordComplete() {
                // Only onRecordComplete stores the file path and enables the controls again; the
                // stop and progress callbacks change nothing.
                audioUri = recorder.getRecordedFile().getAbsolutePath();
                refreshLayout(null);
            }

            @Override
            public void onRecordStop() {

            }

            @Override
            public void onProgress(long millisecondsRecorded) {

            }
        });
        recorder.startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is acted on. If grantResults is empty, flag stays true, so recording
        // is retried.
        switch (requestCode) {
            case PermissionUtils.REQUEST_PERMISSIONS: {
                if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
                    boolean flag = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        lyRecordOnclick();
                    } else {
                        CommonUtils.toastLong(getActivity(), mContext.getResources().getString(R.string.toast1));
                    }
                }
            }
            default:
                break;
        }
    }

    private void lyListenOnclick() {
        // The recording is prepared synchronously and played. Completion, a playback error and an
        // empty path all lead to refreshLayout(null), so the busy state from onClick is cleared in
        // every case.
        if (!audioUri.equals("")) {
            MediaPlayer mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(audioUri);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

                mMediaPlayer.setOnCompletionListener(mp -> {
                    mp.release();
                    refreshLayout(null);
                });

            } catch (Exception e) {
                mMediaPlayer.release();
                refreshLayout(null);
                e.printStackTrace();
            }
        } else {
            refreshLayout(null);
        }

    }

    /**
     * Every non-null branch disables all four controls and sets the icons for the active action.
     * The null branch is the only one that enables the controls again and restores the idle icons.
     */
    private void refreshLayout(View view) {
        if (view == lyMediaPlayer) {
            lyMediaPlayer.setEnabled(false);
            lySpeak.setEnabled(false);
            lyRecord.setEnabled(false);
            lyListen.setEnabled(false);
        } else if (view == lySpeak) {
            imvSpeak.setImageResource(R.drawable.ic_speaking2);
            imvRecord.setImageResource(R.drawable.ic_record2);

            lyMediaPlayer.setEnabled(false);
            lySpeak.setEnabled(false);
            lyRecord.setEnabled(false);
            lyListen.setEnabled(false);
        } else if (view == lyRecord) {
            imvSpeak.setImageResource(R.drawable.ic_speak2);
            imvRecord.setImageResource(R.drawable.ic_recording2);

            lyMediaPlayer.setEnabled(false);
            lySpeak.setEnabled(false);
            lyRecord.setEnabled(false);
            lyListen.setEnabled(false);
        } else if (view == lyListen) {
            imvSpeak.setImageResource(R.drawable.ic_speak2);
            imvRecord.setImageResource(R.drawable.ic_record2);
            // The listening icon stays until the null branch replaces it with the grey or coloured
            // idle icon.
            imvListen.setImageResource(R.drawable.ic_listening2);

            lyMediaPlayer.setEnabled(false);
            lySpeak.setEnabled(false);
            lyRecord.setEnabled(false);
            lyListen.setEnabled(false);
        } else {
            imvSpeak.setImageResource(R.drawable.ic_speak2);
            imvRecord.setImageResource(R.drawable.ic_record2);
            // The listen control's colour and icon show whether audioUri holds a recording.
            if (audioUri.equals("")) {
                txtListen.setTextColor(mContext.getResources().getColor(R.color.grey_500));
                imvListen.setImageResource(R.drawable.ic_not_listen2);
            } else {
                txtListen.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                imvListen.setImageResource(R.drawable.ic_listen2);
            }
            lyMediaPlayer.setEnabled(true);
            lySpeak.setEnabled(true);
            lyRecord.setEnabled(true);
            lyListen.setEnabled(true);
        }
    }

    public void slideUp() {
        lyHeader.getPivotY();
        // Offsets scale with screen width; for a 1080 px width the header moves 360 px and the
        // result text 270 px, over 800 ms.
        AnimUtils.slideUp(lyHeader, mApp.getWidthScreen() / 3, 800);
        AnimUtils.slideUp(txtResult, mApp.getWidthScreen() / 4, 800);
    }

    public void slideDown() {
        // Offset 0 returns both views to their resting positions with the same 800 ms duration.
        AnimUtils.slideDown(lyHeader, 0, 800);
        AnimUtils.slideUp(txtResult, 0, 800);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sample plays automatically each time the fragment resumes.
        playSound();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the sample and resets the controls through stopSound.
        stopSound();
    }


    public void playSound() {
        lyMediaPlayer.playSound();
    }

    public void stopSound() {
        lyMediaPlayer.stopSound();
        // Resets the layout so controls disabled by an unfinished action become usable again.
        refreshLayout(null);
    }

    /**
     * Applies the same offsets as slideUp or slideDown, but with a duration of 0, so the views
     * jump to their positions without animating.
     */
    public void hideVideo(boolean slideUp) {
        if (slideUp) {
            lyHeader.getPivotY();
            AnimUtils.slideUp(lyHeader, mApp.getWidthScreen() / 3, 0);
            AnimUtils.slideUp(txtResult, mApp.getWidthScreen() / 4, 0);
        } else {
            AnimUtils.slideDown(lyHeader, 0, 0);
            AnimUtils.slideUp(txtResult, 0, 0);
        }
    }
}
