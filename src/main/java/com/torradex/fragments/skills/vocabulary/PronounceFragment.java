/*
 * Shows one vocabulary card (image, word, spelling, kind, meaning) and lets the learner either
 * play the word's sound or record their own pronunciation and get it scored. The Vocabulary
 * arrives serialized in the arguments, is read in onCreate and is bound to the views in
 * initComponent, so onCreate must run before the view is built. Playback and recognition share the
 * card through refreshLayout, which always stops any running recognizer and re-enables both
 * controls before disabling the one just used. Recognition results are compared with the
 * lowercased word to produce highlighted answer text and a star rating.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.DialogUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.listeners.OnPlayerCompletionListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class PronounceFragment extends Fragment implements OnPlayerCompletionListener, CustomClick.OnClickListener{

    private ImageView imvVocal, lySpeak;
    private TextView txtVocal, txtMean, txtSpelling, txtKind, txtVoiceAnswer;
    private LayoutMediaPlayer2 lyMediaPlayer;
    private Vocabulary mVocal;
    private Context mContext;
    private RecognitionAbs mRecognize;
    private CardView cardView;
    private RatingBar rbRecognize;


    /**
     * Stores the vocabulary under the key "111", which onCreate reads back, so the two keys must
     * stay equal.
     */
    public static PronounceFragment newInstance(Vocabulary mVocal) {
        PronounceFragment fragment = new PronounceFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", mVocal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mVocal stays null, and initComponent then dereferences it, so the
        // fragment must be built through newInstance.
        if (getArguments() != null)
            mVocal = (Vocabulary) getArguments().getSerializable("111");
        // The host Activity; lySpeakOnclick later casts it to Activity to request the microphone
        // permission.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.item_pronounce, container, false);
        initComponent(mView);
        return mView;
    }

    private void initComponent(View mView) {
        cardView = mView.findViewById(R.id.cardView);
        lyMediaPlayer = mView.findViewById(R.id.ly_media_player);
        txtVocal = mView.findViewById(R.id.txt_recognize_word);
        txtSpelling = mView.findViewById(R.id.txt_recognize_pronounce);
        txtKind = mView.findViewById(R.id.txt_recognize_kind);
        txtMean = mView.findViewById(R.id.txt_recognize_mean);
        txtVoiceAnswer = mView.findViewById(R.id.txt_voice_answer);
        lySpeak = mView.findViewById(R.id.imv_recognize_record);
        imvVocal = mView.findViewById(R.id.imv_vocal);
        rbRecognize = mView.findViewById(R.id.rb_recognize);

        CommonUtils.imageLoader(imvVocal, mVocal.getImageUrl());

        // Lets the card rise up to five times its resting elevation; for example, a 4dp card may
        // go up to 20dp.
        cardView.setMaxCardElevation(cardView.getCardElevation() * 5);
        lyMediaPlayer.initMediaplayer(mVocal.getSoundUrl(), mVocal.getWord(),0);
        lyMediaPlayer.setListener(this);

        txtVocal.setText(mVocal.getWord());
        txtSpelling.setText(mVocal.getSpelling());
        txtKind.setText(mVocal.getKind());
        txtMean.setText(mVocal.getMean());

        // Routes taps on the player and on the microphone icon to onClick, which tells them apart
        // by identity.
        CustomClick click = new CustomClick(this);
        click.setView(lyMediaPlayer);
        click.setView(lySpeak);
    }

    @Override
    public void onClick(View v) {
        if (v == lyMediaPlayer)
            lyMediaOnclick();
        if (v == lySpeak)
            lySpeakOnclick();
    }

    /**
     * refreshLayout stops any recognizer and disables the player button while the sound plays;
     * onCompletion re-enables it through refreshLayout(null).
     */
    public void lyMediaOnclick() {
        try {
            refreshLayout(lyMediaPlayer);
            lyMediaPlayer.playSound();
        } catch (Exception e) {
            e.printStackTrace();
            refreshLayout(null);
        }
    }


    private void lySpeakOnclick() {
        // Returns false while the permission is not yet granted; the answer arrives in
        // onRequestPermissionsResult, which calls this method again.
        if (!PermissionUtils.checkAndRequestAudioPermissions((Activity) mContext, mContext.getResources().getString(R.string.cm_permission_micro)))
            return;
        // If this package is missing, a dialog is shown instead and recording does not start.
        if (!CommonUtils.isPackageInstalled(mContext, "com.google.android.googlequicksearchbox")) {
            DialogUtils.dialogCheckInstallGoogleApp(mContext);
            return;
        }
        // Releases any playing sound and switches the microphone to its disabled speaking icon
        // until a result or failure resets it.
        refreshLayout(lySpeak);
        // A new recognizer is made on each tap; refreshLayout has already stopped the previous one
        // before this field is replaced.
        mRecognize = new RecognitionAbs(mContext) {
            @Override
            public void onResult(ArrayList<String> mResult) {
                // The returned text is HTML, hence Html.fromHtml below; both calls compare against
                // the lowercased word.
                String result = CommonProcessUtils.compareRecognizeWord(mContext, mResult, mVocal.getWord().toLowerCase());
                txtVoiceAnswer.setText(Html.fromHtml(result));
                // The returned value is used directly as the number of stars.
                float percent = CommonProcessUtils.processStarRecognizeWord(mContext, mResult, mVocal.getWord().toLowerCase());
                rbRecognize.setRating(percent);
                refreshLayout(null);
            }

            @Override
            public void onFailed(String message) {
                refreshLayout(null);
                Toast.makeText(mContext, "Không nhận diện được giọng nói", Toast.LENGTH_SHORT).show();
            }
        };
        mRecognize.startListening();
    }

    /**
     * Always stops the recognizer first; a null lySpeak means the view is not built yet, so
     * nothing else is touched. Example: view == lySpeak releases the sound and disables the
     * microphone; view == lyMediaPlayer disables only the player; null leaves both enabled with
     * the idle icon.
     */
    private void refreshLayout(View view) {
        if (mRecognize != null)
            mRecognize.stopRecognize();
        if (lySpeak == null) return;
        lySpeak.setEnabled(true);
        lyMediaPlayer.setEnabled(true);
        lySpeak.setImageResource(R.drawable.ic_speak2);
        if (view == lySpeak) {
            lyMediaPlayer.releaseSound();
            lySpeak.setEnabled(false);
            lySpeak.setImageResource(R.drawable.ic_speaking2);
        }else if (view == lyMediaPlayer) {
            lyMediaPlayer.setEnabled(false);
        }
    }

    /**
     * Lets outside code stop recording and reset both controls, by the same path as a finished
     * playback.
     */
    public void clearAudio() {
        refreshLayout(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is taken as the audio request. Any denied entry shows a long toast and nothing is
        // recorded. Otherwise recording is retried; an empty grantResults also reaches the retry,
        // which checks the permission again.
        if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
            if (requestCode == PermissionUtils.REQUEST_PERMISSIONS)
            for (int grantResult : grantResults)
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast1));
                    return;
                }
            lySpeakOnclick();
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public CardView getCardView() {
        return cardView;
    }


    @Override
    public void onCompletion() {
        refreshLayout(null);
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
