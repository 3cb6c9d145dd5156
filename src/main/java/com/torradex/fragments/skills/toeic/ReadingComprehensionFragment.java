/*
 * Reading-comprehension screen: on top of the shared BaseToeicFragment setup, it renders the
 * Toeic's conversation text as UTF-8 HTML in the sentence view. The image and audio follow the
 * base rules.
 */
package com.torradex.fragments.skills.toeic;

import android.os.Bundle;
import android.view.View;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;

public class ReadingComprehensionFragment extends BaseToeicFragment {


    public static ReadingComprehensionFragment newInstance(Toeic toeic) {
        ReadingComprehensionFragment fragment = new ReadingComprehensionFragment();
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
