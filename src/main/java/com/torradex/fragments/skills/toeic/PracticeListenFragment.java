/*
 * Listening-practice screen for one Toeic item shared by several questions. It shows a numbered
 * title, an optional image, an audio player and a transcript, and lists the questions through
 * ToeicQuestionAdapter. Each item click comes back through onItemClick, which tells the host
 * activity whether every question's getLast() is non-null. The host can switch the adapter to
 * review mode with refreshData and drive audio with playAudio and pauseAudio. The player is paused
 * in onPause and cleared in onDestroy.
 */
package com.torradex.fragments.skills.toeic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.course.toeic.ToeicRoom2Activity;
import com.torradex.activities.skills.PracticeListenToeicActivity;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.toeic.ToeicQuestionAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.listeners.OnShowBtnCheckListener;

public class PracticeListenFragment extends Fragment implements OnItemClickListener {
    private ImageView imvContent;
    private TextView txtTitle;
    private ToeicMediaPlayerLayout lyMediaPlayer;
    private RecyclerView rvQuestion;

    private Toeic mToeic;
    private ToeicQuestionAdapter mAdapter;
    private Context mContext;
    private WebView wvSentence;
    /**
     * Set in onAttach only when the host is one of the two known activities; otherwise it stays
     * null, and onItemClick needs it.
     */
    private OnShowBtnCheckListener mListener;

    public PracticeListenFragment() {
        // Required empty public constructor
    }


    public static PracticeListenFragment newInstance(Toeic toeic) {
        PracticeListenFragment fragment = new PracticeListenFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", toeic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;

        // The two checks are independent; assigning through the activity types compiles because
        // both implement OnShowBtnCheckListener.
        if (context instanceof PracticeListenToeicActivity) {
            mListener = (PracticeListenToeicActivity) context;
        }

        if (context instanceof ToeicRoom2Activity) {
            mListener = (ToeicRoom2Activity) context;
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mToeic = (Toeic) getArguments().getSerializable("111");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toeic_practice_listen, container, false);
        initComponents(view);
        return view;
    }

    private void initComponents(View view) {
        txtTitle = view.findViewById(R.id.txt_title);
        imvContent = view.findViewById(R.id.imv_content);
        lyMediaPlayer = view.findViewById(R.id.ly_media_player);
        rvQuestion = view.findViewById(R.id.rv_question);
        wvSentence = view.findViewById(R.id.txt_sentence);

        // With a null packageTitle the title is just the question label; otherwise it is the
        // label, a colon and a space, then the package title.
        txtTitle.setText(mToeic.getPackageTitle() == null ? getQuestion() : getQuestion() + ": " + mToeic.getPackageTitle());
        if (mToeic.getImageUrl() != null && !mToeic.getImageUrl().equals("")) {
            imvContent.setVisibility(View.VISIBLE);
            CommonUtils.imageLoader(imvContent, mToeic.getImageUrl());
        } else imvContent.setVisibility(View.GONE);

        if (mToeic.getAudioUrl() != null && !mToeic.getAudioUrl().equals("")) {
            lyMediaPlayer.setVisibility(View.VISIBLE);
            lyMediaPlayer.setAudioUrl(mToeic.getAudioUrl());
        } else lyMediaPlayer.setVisibility(View.GONE);

        // The adapter receives the Toeic's question list and starts in the review state that the
        // Toeic carries.
        mAdapter = new ToeicQuestionAdapter(mContext, rvQuestion, mToeic.getListQuestion(), false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.refreshData(mToeic.isReview());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvQuestion.setLayoutManager(layoutManager);
        rvQuestion.setAdapter(mAdapter);

        // Hidden by default, so it appears only when initWebview loads text; a non-null
        // conversation wins over the title.
        wvSentence.setVisibility(View.GONE);
        // Packages 3 and 4 show no text
        if (mToeic.getPackageId() != 3 && mToeic.getPackageId() != 4) {
            if (mToeic.getConversation() != null) {
                initWebview(mToeic.getConversation());
            } else if (mToeic.getTitle() != null) {
                initWebview(mToeic.getTitle());
            }
        }
    }

    /**
     * Enables zoom with built-in gestures but no on-screen controls, shows the view and loads the
     * string as UTF-8 HTML.
     */
    private void initWebview(String string) {
        wvSentence.getSettings().setSupportZoom(true);
        wvSentence.getSettings().setBuiltInZoomControls(true);
        wvSentence.getSettings().setDisplayZoomControls(false);
        wvSentence.setVisibility(View.VISIBLE);
        wvSentence.loadData(string, "text/html; charset=utf-8", "utf-8");
    }

    /**
     * Needs at least one question. With several, it formats the range from the first to the last
     * index, so questions indexed 32, 33 and 34 give the range string with 32 and 34. With one, it
     * formats that single index. An empty list throws on get(-1).
     */
    private String getQuestion() {
        if (mToeic.getListQuestion().size() > 1) {
            int questionIndexFirst = mToeic.getListQuestion().get(0).getQuestionIndex();
            int questionIndexLast = mToeic.getListQuestion().get(mToeic.getListQuestion().size() - 1).getQuestionIndex();
            return getString(R.string.toeic_question_range, questionIndexFirst, questionIndexLast);
        } else {
            int questionIndex = mToeic.getListQuestion().get(mToeic.getListQuestion().size() - 1).getQuestionIndex();
            return getString(R.string.toeic_question, questionIndex);
        }
    }

    /**
     * Valid only after onCreateView, since mAdapter is created there.
     */
    public void refreshData(boolean isReview) {
        mAdapter.refreshData(isReview);
    }

    public Toeic getToeic() {
        return mToeic;
    }

    @Override
    public void onItemClick(Object item) {
        // isShow stays true only when no question has a null getLast(), so three questions with
        // one null give false. An empty list leaves it true. The clicked question is passed on
        // either way.
        ToeicQuestion mToeicQuestion = (ToeicQuestion) item;
        boolean isShow = true;
        for (ToeicQuestion toeicQuestion : mToeic.getListQuestion()) {
            if (toeicQuestion.getLast() == null) {
                isShow = false;
            }
        }
        mListener.onShowBtnCheck(isShow, mToeicQuestion);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAudio();
    }

    /**
     * Both audio methods do nothing when the player was hidden for lack of an audio URL or before
     * the view exists.
     */
    public void playAudio() {
        if (lyMediaPlayer != null && lyMediaPlayer.getVisibility() == View.VISIBLE) {
            lyMediaPlayer.playAudio();
        }
    }

    public void pauseAudio() {
        if (lyMediaPlayer != null && lyMediaPlayer.getVisibility() == View.VISIBLE) {
            lyMediaPlayer.stopAudio();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lyMediaPlayer != null) {
            lyMediaPlayer.clearAudio();
        }
    }
}
