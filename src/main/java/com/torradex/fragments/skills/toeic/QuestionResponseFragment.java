/*
 * Question-response screen built on BaseToeicFragment, where the sentence view is hidden so only
 * the audio and an optional picture show. On top of the base scheduling of playback on resume, it
 * toasts on a denied permission for request code 1. The player is paused when the fragment pauses
 * and cleared when it is destroyed.
 */
package com.torradex.fragments.skills.toeic;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;
import com.torradex.utils.CommonUtils;

public class QuestionResponseFragment extends BaseToeicFragment {


    public static QuestionResponseFragment newInstance(Toeic toeic) {
        QuestionResponseFragment fragment = new QuestionResponseFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", toeic);
        
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleView(View view) {
        txtSentence.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (requestCode == 1) {
                    // Returns after the first non-granted entry so only one toast shows; an empty
                    // array shows none.
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast1));
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The base onPause runs first, cancelling the delayed playback and stopping the player,
        // before pauseAudio is called.
        super.onPause();
        if (mediaPlayerLayout != null) {
            mediaPlayerLayout.pauseAudio();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayerLayout != null) {
            mediaPlayerLayout.clearAudio();
        }
    }
    @Override
    int getLayoutId() {
        return R.layout.fragment_toeic_type_complex;
    }

}
