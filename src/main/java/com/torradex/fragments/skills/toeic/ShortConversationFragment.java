/*
 * Short-conversation listening screen on BaseToeicFragment. The sentence view is hidden so only
 * the optional picture and audio player show. The player is paused when the fragment pauses and
 * cleared when it is destroyed.
 */
package com.torradex.fragments.skills.toeic;

import android.os.Bundle;
import android.view.View;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;

public class ShortConversationFragment extends BaseToeicFragment {


    public static ShortConversationFragment newInstance(Toeic toeic) {
        ShortConversationFragment fragment = new ShortConversationFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", toeic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must stay first: it creates the handler and delayed-play task that the
        // base onResume posts and onPause removes.
        super.onCreate(savedInstanceState);
        mThis = this;
        if (getArguments() != null) {
            toeic = (Toeic) getArguments().getSerializable("111");
        }
    }

    @Override
    void handleView(View view) {
        txtSentence.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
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
