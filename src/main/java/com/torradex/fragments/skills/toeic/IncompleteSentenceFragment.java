/*
 * Incomplete-sentence screen: it hands a Toeic to BaseToeicFragment through the arguments and,
 * once the shared views are bound, renders the Toeic's title as UTF-8 HTML in the sentence view,
 * keeping the base image, audio and title handling.
 */
package com.torradex.fragments.skills.toeic;

import android.os.Bundle;
import android.view.View;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;

public class IncompleteSentenceFragment extends BaseToeicFragment {


    public static IncompleteSentenceFragment newInstance(Toeic toeic) {
        IncompleteSentenceFragment fragment = new IncompleteSentenceFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", toeic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleView(View view) {
        txtSentence.loadData(toeic.getTitle(), "text/html; charset=utf-8", "utf-8");
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_toeic_type_complex;
    }
}
