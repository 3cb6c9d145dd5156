/*
 * Short-talk listening screen on BaseToeicFragment that hides the sentence view. It keeps the base
 * onPause, so leaving the screen cancels the pending delayed playback and stops the player, while
 * onDestroy clears it.
 */
package com.torradex.fragments.skills.toeic;

import android.os.Bundle;
import android.view.View;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;

public class ShortTalkFragment extends BaseToeicFragment {


    public static ShortTalkFragment newInstance(Toeic toeic) {
        ShortTalkFragment fragment = new ShortTalkFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", toeic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void handleView(View view) {
        txtSentence.setVisibility(View.GONE);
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
