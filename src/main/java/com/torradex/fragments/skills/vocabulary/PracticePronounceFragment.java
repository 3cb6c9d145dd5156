/*
 * Runs a pronunciation exercise for one vocabulary word. It shows the meaning and an image, plays
 * the reference audio, and records the learner with speech recognition. Recognised phrases are
 * compared with the lowercased word to build an HTML rendering and a star rating. When that markup
 * has no closing font tag, the host activity is asked to show its check button. refreshLayout is
 * the one place that switches between idle, playing and recording: it stops any running
 * recognition, re-enables both controls, then disables whichever one is active.
 */
package com.torradex.fragments.skills.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.models.question.VocabularyQuestion;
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

    private VocabularyQuestion mQuestion;
    private Context mContext;
    private OnShowBtnCheckListener mListener;
    private TextView txtTitle;
    private TextView txtEn;
    private TextView txtVi;
    private LayoutMediaPlayer2 lyMediaPlayer;
    private ImageView imvSpeak;
    private ImageView imvVocal;
    private RatingBar rbRecognize;
    /**
     * A new recognition session is created on each tap of the speak button. It is null until the
     * first tap and is stopped by refreshLayout and removeListener.
     */
    private RecognitionAbs mRecognize;

    public PracticePronounceFragment() {
    }

    public static PracticePronounceFragment newInstance(VocabularyQuestion objects) {
        PracticePronounceFragment fragment = new PracticePronounceFragment();
        Bundle agrs = new Bundle();
        agrs.putSerializable("111", objects);
        fragment.setArguments(agrs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (VocabularyQuestion) getArguments().getSerializable("111");
        }

        // Kept from onCreate and used for resources, toasts, the permission request and the
        // install-check dialog; the permission call casts it to Activity.
        mContext = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (PracticeVocabularyActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mContentView = inflater.inflate(R.layout.fragment_word_practice_pronounce, container, false);
        initComponent(mContentView);
        return mContentView;
    }

    private void initComponent(View mContentView) {
        this.txtTitle = mContentView.findViewById(R.id.txt_title);
        this.txtEn = mContentView.findViewById(R.id.txt_en);
        this.txtVi = mContentView.findViewById(R.id.txt_vi);
        this.lyMediaPlayer = mContentView.findViewById(R.id.ly_media_player);
        this.imvSpeak = mContentView.findViewById(R.id.imv_recognize_record);
        this.imvVocal = mContentView.findViewById(R.id.imv_vocal);
        this.rbRecognize = mContentView.findViewById(R.id.rb_recognize);

        this.txtTitle.setText(mQuestion.getTitle());
        this.txtVi.setText(mQuestion.getVocabulary().getMean());

        LinearLayout.LayoutParams parms;
        // Screens that CommonUtils reports through is189Screen get a 300dp image area instead of
        // 200dp, converted to pixels for the current density.
        if (CommonUtils.is189Screen(mContext)) {
            parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.convertDpToPx(300, mContext));
        } else {
            parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.convertDpToPx(200, mContext));
        }
        imvVocal.setLayoutParams(parms);
        CommonUtils.imageLoader(imvVocal, mQuestion.getVocabulary().getImageUrl());


        lyMediaPlayer.initMediaplayer(
                mQuestion.getVocabulary().getSoundUrl(),
                mQuestion.getVocabulary().getWord(),
                0
        );
        lyMediaPlayer.setListener(this);


        // One CustomClick routes taps on both the player and the speak button into onClick below.
        CustomClick click = new CustomClick(this);
        click.setView(lyMediaPlayer);
        click.setView(imvSpeak);
    }

    @Override
    public void onClick(View view) {
        if (view == lyMediaPlayer) {
            playAudio();
        }
        if (view == imvSpeak) {
            lySpeakOnclick();
        }
    }

    public void playAudio() {
        refreshLayout(lyMediaPlayer);
        lyMediaPlayer.playSound();
    }

    /**
     * After this call, recognition results still update the text and rating but no longer reach
     * the host, because onResult checks mListener first.
     */
    public void removeListener() {
        if (mRecognize != null) {
            mRecognize.stopRecognize();
        }
        mListener = null;
    }

    private void lySpeakOnclick() {
        // If permission is not granted yet, the method returns here. onRequestPermissionsResult
        // calls it again once every requested result is granted.
        boolean isPermission = PermissionUtils.checkAndRequestAudioPermissions((Activity) mContext, mContext.getResources().getString(R.string.cm_permission_micro));
        if (!isPermission) return;

        // Recognition starts only when this Google app package is installed; otherwise a dialog is
        // shown and nothing is recorded.
        boolean isInstallGoogleApp = CommonUtils.isPackageInstalled(mContext, "com.google.android.googlequicksearchbox");
        if (!isInstallGoogleApp) {
            DialogUtils.dialogCheckInstallGoogleApp(mContext);
            return;
        }

        // Switches to the recording state before listening: playback is released, and the speak
        // button is disabled and shows the speaking icon.
        refreshLayout(imvSpeak);
        mRecognize = new RecognitionAbs(mContext) {
            @Override
            public void onResult(ArrayList<String> voiceResults) {
                // The stored word is lowercased before both comparisons, and the text and the star
                // count come from the same list of recognised phrases.
                String strRecognize = CommonProcessUtils.compareRecognizeWord(
                        mContext,
                        voiceResults,
                        mQuestion.getVocabulary().getWord().toLowerCase()
                );
                txtEn.setText(Html.fromHtml(strRecognize));

                int star = CommonProcessUtils.processStarRecognizeWord(
                        mContext,
                        voiceResults,
                        mQuestion.getVocabulary().getWord().toLowerCase()
                );
                rbRecognize.setRating(star);
                // Returns to idle so the learner can record again or replay the word.
                refreshLayout(null);

                if (mListener != null) {
                    // The check button is offered only when the returned markup contains no
                    // closing font tag; otherwise a toast is shown and the learner can try again.
                    if (!strRecognize.contains("</font>")) {
                        if (mListener != null) {
                            mListener.onShowBtnCheck(true);
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast9), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                // On failure the controls are restored before the toast, so another attempt can
                // start right away.
                refreshLayout(null);
                Toast.makeText(mContext, "Không nhận diện được giọng nói", Toast.LENGTH_SHORT).show();
            }
        };
        mRecognize.startListening();
    }

    private void refreshLayout(View view) {
        if (mRecognize != null) {
            mRecognize.stopRecognize();
        }

        // Both controls are re-enabled first so that only the branch below decides which one stays
        // disabled; a null view leaves both enabled and idle.
        imvSpeak.setEnabled(true);
        lyMediaPlayer.setEnabled(true);

        imvSpeak.setImageResource(R.drawable.ic_speak2);

        if (view == imvSpeak) {
            // Recording and playback never overlap, because starting a recording releases the
            // player.
            lyMediaPlayer.releaseSound();
            imvSpeak.setEnabled(false);
            imvSpeak.setImageResource(R.drawable.ic_speaking2);
        } else if (view == lyMediaPlayer) {
            lyMediaPlayer.setEnabled(false);
        }
    }

    public void clearAudio() {
        refreshLayout(null);
        lyMediaPlayer.releaseSound();
    }

    @Override
    public void onDestroy() {
        if (lyMediaPlayer != null) {
            lyMediaPlayer.releaseSound();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
            // Any denied result shows a long toast and stops. If the results array is empty, the
            // loop does not run and lySpeakOnclick is retried.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast1));
                    return;
                }
            }
            lySpeakOnclick();
        }
    }

    @Override
    public void onCompletion() {
        // Playback has finished, so the player button is re-enabled through the idle state.
        refreshLayout(null);
    }
}
