/*
 * A pronunciation drill. It shows the Vietnamese text of a ListenQuestion, plays its English audio
 * through LayoutMediaPlayer2, and records the learner with a RecognitionAbs speech recognizer.
 * Both the play button and the microphone go through CustomClick into onClick. Every state change
 * goes through refreshLayout, which stops recognition, re-enables both controls and then locks the
 * one in use. A recognition result is scored by CommonProcessUtils: reaching numberStarToPass
 * stars releases the audio and asks the listener to show the check button, and a lower score shows
 * a toast.
 */
package com.torradex.fragments.skills.sentence;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.SentenceRecognize;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.DialogUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.listeners.OnPlayerCompletionListener;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class PracticePronounceFragment extends Fragment implements OnPlayerCompletionListener, CustomClick.OnClickListener {

    private ListenQuestion mQuestion;
    private TextView txtEn;
    private TextView txtVi;
    private ImageView imvSpeak;
    private RatingBar rbRecognize;
    private LayoutMediaPlayer2 btnPlay;


    private Context mContext;
    private PracticePronounceFragment mThis;

    /**
     * Only the latest recognizer is kept; refreshLayout stops it before any other action.
     */
    private RecognitionAbs mRecognize;
    private OnShowBtnCheckListener mListener;


    public PracticePronounceFragment() {
        // Required empty public constructor
    }

    public static PracticePronounceFragment newInstance(ListenQuestion question) {
        PracticePronounceFragment fragment = new PracticePronounceFragment();
        Bundle args = new Bundle();
        // Uses the same "111" key that onCreate reads back.
        args.putSerializable("111", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnShowBtnCheckListener) {
            mListener = (OnShowBtnCheckListener) context;
        } else if (getParentFragment() instanceof OnShowBtnCheckListener) {
            mListener = (OnShowBtnCheckListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (ListenQuestion) getArguments().getSerializable("111");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mThis = this;
        mContext = getActivity();

        View v = inflater.inflate(R.layout.fragment_sentence_practice_pronunciation, container, false);

        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        txtEn = v.findViewById(R.id.txt_en);
        txtVi = v.findViewById(R.id.txt_vi);
        imvSpeak = v.findViewById(R.id.imv_speak);
        rbRecognize = v.findViewById(R.id.rb_recognize);
        btnPlay = v.findViewById(R.id.layout_media);

        final CustomClick customClick = new CustomClick(this);
        customClick.setView(imvSpeak);
        customClick.setView(btnPlay);


        if (mQuestion != null) {
            txtVi.setText(mQuestion.getViText());
            initAudio();
            // An ".mp4" URL hides the play button and skips registering the completion listener.
            // Any other URL shows the button and routes the end of playback to onCompletion.
            if(mQuestion.getAudioUrl().contains(".mp4")){
                btnPlay.setVisibility(View.GONE);
            } else {
                btnPlay.setVisibility(View.VISIBLE);
                initAudio();
                btnPlay.setListener(mThis);
            }

        }
    }

    public void initAudio() {
        btnPlay.initMediaplayer(mQuestion.getAudioUrl(), mQuestion.getEnText(), 0);
    }

    public void playAudio() {
        // Locks the play button during playback; onCompletion unlocks it through
        // refreshLayout(null).
        refreshLayout(btnPlay);
        if (mQuestion != null) {
            btnPlay.playSound();
        }
    }

    public void clearAudio() {
        // Passing null stops recognition and leaves both controls enabled.
        refreshLayout(null);
    }


    public void removeListener() {
        // With the listener cleared, a passing score no longer triggers onShowBtnCheck.
        mListener = null;
    }


    @Override
    public void onClick(View view) {
        if (view == btnPlay) {
            playAudio();
        }

        if (view == imvSpeak) {
            lySpeakOnclick();
        }

    }


    private void lySpeakOnclick() {
        // Without microphone permission this returns. The permission result for request code 1
        // calls this method again once every permission is granted.
        if (!PermissionUtils.checkAndRequestAudioPermissions((Activity) mContext, mContext.getResources().getString(R.string.cm_permission_micro)))
            return;

        // Recognition needs the Google search app; if it is missing, a dialog is shown instead and
        // no listening starts.
        if (!CommonUtils.isPackageInstalled(mContext, "com.google.android.googlequicksearchbox")) {
            DialogUtils.dialogCheckInstallGoogleApp(mContext);
            return;
        }

        // Releases any playing audio and locks the microphone with its speaking icon while
        // listening.
        refreshLayout(imvSpeak);
        mRecognize = new RecognitionAbs(mContext) {
            @Override
            public void onResult(final ArrayList<String> listResult) {
                // Compares the recognizer's candidate strings with the expected English text; the
                // result carries the sentence as HTML and a star rating.
                SentenceRecognize fs = CommonProcessUtils.compareRecognizeSentence(PracticePronounceFragment.this.mContext, listResult, mQuestion.getEnText());
                txtEn.setText(Html.fromHtml(fs.getText()));
                rbRecognize.setRating(fs.getStar());
                refreshLayout(null);
                // A score at or above numberStarToPass passes: the audio is released and the host
                // is told to show its check button.
                if (fs.getStar() >= CommonProcessUtils.numberStarToPass) {
                    btnPlay.releaseSound();
                    if (mListener != null) {
                        mListener.onShowBtnCheck(true);
                    }
                } else {
                    Toast.makeText(PracticePronounceFragment.this.mContext, PracticePronounceFragment.this.mContext.getResources().getString(R.string.toast9), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailed(String message) {
                // A failure unlocks both controls so the learner can try again.
                refreshLayout(null);
                Toast.makeText(PracticePronounceFragment.this.mContext, "Không nhận diện được giọng nói", Toast.LENGTH_SHORT).show();

            }

        };
        mRecognize.startListening();

    }

    /**
     * Always resets both controls first and then disables only the view passed in. imvSpeak also
     * releases the audio and shows the speaking icon, btnPlay is only disabled, and null or any
     * other view leaves both enabled.
     */
    private void refreshLayout(View v) {
        if (mRecognize != null) {
            mRecognize.stopRecognize();
        }

        imvSpeak.setEnabled(true);
        btnPlay.setEnabled(true);
        imvSpeak.setImageResource(R.drawable.ic_speak2);

        if (v == imvSpeak) {
            btnPlay.releaseSound();
            imvSpeak.setEnabled(false);
            imvSpeak.setImageResource(R.drawable.ic_speaking2);
        } else if (v == btnPlay) {
            btnPlay.setEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, any denied permission shows a toast and stops; otherwise the
        // microphone flow starts again.
        switch (requestCode) {
            case PermissionUtils.REQUEST_PERMISSIONS: {
                if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            CommonUtils.toastLong(getActivity(), mContext.getResources().getString(R.string.toast1));
                            return;
                        }
                    }
                    lySpeakOnclick();
                }

                break;
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground; onDestroy later releases the
        // player.
        if (btnPlay != null) {
            btnPlay.stopSound();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (btnPlay != null) {
            btnPlay.stopSound();
        }
    }

    @Override
    public void onDestroy() {
        if (btnPlay != null) {
            btnPlay.releaseSound();
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion() {
        // Playback has finished, so both controls are unlocked.
        refreshLayout(null);
    }
}
