/*
 * Text-completion screen: it relies on BaseToeicFragment for the arguments, image, audio and
 * title. Once the shared views are bound, it renders the Toeic's conversation text as UTF-8 HTML
 * in the sentence view.
 */
package com.torradex.fragments.skills.toeic;

import android.os.Bundle;
import android.view.View;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;

public class TextCompletionFragment extends BaseToeicFragment {

    public static TextCompletionFragment newInstance(Toeic toeic) {
        TextCompletionFragment fragment = new TextCompletionFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", toeic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void handleView(View view) {
        txtSentence.loadData(toeic.getConversation(), "text/html; charset=utf-8", "utf-8");
    }


    @Override
    int getLayoutId() {
        return R.layout.fragment_toeic_type_complex;
    }
}
