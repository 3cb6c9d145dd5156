/*
 * Shows a listen-and-sort question: each choice becomes a tappable word, and a matching number of
 * underlined slots fill in order as words are tapped. listButton holds every word view by choice
 * index, arrayButtonAnswer holds the words still available, and ordinarily maps placed views to
 * their index. listResult holds the slots, and answerWord holds the placed texts in order.
 * currentPos points at the next empty slot; tapping a filled slot removes it, returns its word and
 * appends a fresh empty slot. When the last slot fills, the host is told to show its check button,
 * and isRight joins the placed words and compares them with the question's sentence.
 */
package com.torradex.fragments.skills.sentence;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.AudioPlayerManager;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment used for practice listen and sort.
 */
public class PracticeListenAndSortFragment extends Fragment implements AudioPlayerManager.AudioPlayManagerListener, CustomClick.OnClickListener {

    /**
     * Host callback, cast from the attaching context in onAttach.
     */
    private OnShowBtnCheckListener mListener;
    private Context mContext;

    /**
     * Set once onEndVideo has stopped the player, so repeated end callbacks stop it once;
     * playAudio clears it.
     */
    private boolean isPause = false;
    private ListenQuestion mQuestion;

    /**
     * View
     */
    private FlowLayout layoutSort, layoutCandidate;
    private LayoutMediaPlayer2 btnPlay;

    /**
     * Variables
     */
    private int currentPos = 0;
    /**
     * Next view id for slot underlines. Each id must be unique because placed words are positioned
     * with RelativeLayout.ABOVE against the underline's id.
     */
    private int id = 1;
    /**
     * Candidate words still available to tap: a word is removed on tap and added back when its
     * slot is cleared.
     */
    private ArrayList<TextView> arrayButtonAnswer = new ArrayList<>();
    /**
     * Every candidate view in choice order, so an index taken from ordinarily finds the original
     * view.
     */
    private ArrayList<TextView> listButton = new ArrayList<>();
    /**
     * Maps each placed candidate view to its choice index; getPositionWord finds and deletes
     * entries by text.
     */
    private HashMap<TextView, Integer> ordinarily = new HashMap<>();
    /**
     * Slots in display order; the slot at index currentPos is the next one to fill.
     */
    private ArrayList<RelativeLayout> listResult = new ArrayList<>();
    /**
     * Placed word texts in placement order, which isRight joins.
     */
    private ArrayList<String> answerWord = new ArrayList<>();

    public PracticeListenAndSortFragment() {
    }

    public static PracticeListenAndSortFragment newInstance(ListenQuestion listenQuestion) {

        PracticeListenAndSortFragment fragment = new PracticeListenAndSortFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", listenQuestion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context is taken here, before initComponents builds views with it.
        mContext = getActivity();
        if (getArguments() != null) {
            mQuestion = (ListenQuestion) getArguments().getSerializable("111");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (PracticeSentenceActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_practice_listen_and_sort, container, false);
        initComponents(view);
        return view;
    }

    /**
     * initialize components of view
     *
     * @param view
     */
    private void initComponents(View view) {
        layoutSort = view.findViewById(R.id.layout_sort);
        layoutCandidate = view.findViewById(R.id.layout_candidate);

        btnPlay = view.findViewById(R.id.layout_media);
        // Clicks on the player go through CustomClick, which calls back into onClick.
        new CustomClick(this).setView(btnPlay);

        if (mQuestion != null) {
            // Words are built before slots, and both loops use the same choice count, so there is
            // exactly one slot per word.
            setupViewSortQuestion();
            setupResultView();

            // An audio URL containing ".mp4" hides the player and never initializes it.
            if (mQuestion.getAudioUrl().contains(".mp4")) {
                btnPlay.setVisibility(View.GONE);
            } else {
                btnPlay.setVisibility(View.VISIBLE);
                initAudio();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnPlay) {
            playAudio();
        }
    }

    /**
     * initialize answer layout
     */
    private void setupResultView() {
        // Each slot is a 60 dp RelativeLayout whose child 0 is a grey underline, 50 dp wide, at
        // its bottom; updateResult and the remove listener rely on that child order.
        layoutSort.removeAllViews();
        listResult.clear();
        answerWord.clear();
        currentPos = 0;
        for (int i = 0; i < mQuestion.getChoices().size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.convertDpToPx(60, mContext));
            ((LinearLayout.LayoutParams) layoutParams).leftMargin = CommonUtils.convertDpToPx(5, mContext);
            ((LinearLayout.LayoutParams) layoutParams).topMargin = CommonUtils.convertDpToPx(5, mContext);
            relativeLayout.setLayoutParams(layoutParams);
            View view = new View(mContext);
            view.setId(id);
            id++;
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_500));
            relativeLayout.addView(view);
            int widthLine = CommonUtils.convertDpToPx(50, mContext);
            RelativeLayout.LayoutParams layoutParamsLine = new RelativeLayout.LayoutParams(widthLine, CommonUtils.convertDpToPx(1, mContext));
            // The first slot's underline is thicker and darker, marking it as the next to fill.
            if (i == 0) {
                layoutParamsLine.height = CommonUtils.convertDpToPx(2, mContext);
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_700));
            }

            layoutParamsLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(layoutParamsLine);

            layoutSort.addView(relativeLayout);
            listResult.add(relativeLayout);
        }
    }

    /**
     * initialize layout word
     */
    private void setupViewSortQuestion() {
        layoutCandidate.removeAllViews();
        listButton.clear();
        arrayButtonAnswer.clear();
        ordinarily.clear();
        for (int i = 0; i < mQuestion.getChoices().size(); i++) {
            TextView txtContent = new TextView(mContext);
            txtContent.setTextSize(20);
            listButton.add(txtContent);
            txtContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
            txtContent.setGravity(Gravity.CENTER);
            txtContent.setText(mQuestion.getChoices().get(i));
            txtContent.setBackgroundResource(R.drawable.cell_setence);

            int height = CommonUtils.convertDpToPx(50, mContext);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            param.leftMargin = 0;
            param.topMargin = CommonUtils.convertDpToPx(5, mContext);
            param.bottomMargin = CommonUtils.convertDpToPx(5, mContext);
            param.gravity = Gravity.CENTER;
            param.rightMargin = CommonUtils.convertDpToPx(10, mContext);
            txtContent.setLayoutParams(param);
            txtContent.setPadding(CommonUtils.convertDpToPx(10, mContext), 0, CommonUtils.convertDpToPx(10, mContext), 0);

            arrayButtonAnswer.add(txtContent);
            // pos keeps this word's choice index for ordinarily, so a cleared slot can find the
            // matching view in listButton.
            int pos = i;
            txtContent.setOnClickListener(v -> {
                // INVISIBLE rather than GONE keeps the word's space, so the remaining candidates
                // do not reflow.
                txtContent.setVisibility(View.INVISIBLE);
                arrayButtonAnswer.remove(txtContent);

                updateResult(txtContent.getText().toString());
                ordinarily.put(txtContent, pos);
            });
            layoutCandidate.addView(txtContent);
        }
    }


    /**
     * method call sort word
     *
     * @param str
     */
    private void updateResult(String str) {
        // Fills the slot at currentPos with a copy of the tapped word, placed above the slot's
        // underline. The word becomes child 1, which the remove listener reads back.
        final RelativeLayout relativeLayout = listResult.get(currentPos);

        TextView txtContent = new TextView(mContext);
        txtContent.setTextSize(20);
        txtContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_500));
        txtContent.setText(str);
        txtContent.setBackgroundResource(R.drawable.cell_setence);
        txtContent.setGravity(Gravity.CENTER);
        txtContent.setPadding(CommonUtils.convertDpToPx(10, mContext), 0, CommonUtils.convertDpToPx(10, mContext), 0);
        relativeLayout.addView(txtContent);
        RelativeLayout.LayoutParams layoutParamsLine = (RelativeLayout.LayoutParams) txtContent.getLayoutParams();
        layoutParamsLine.addRule(RelativeLayout.ABOVE, relativeLayout.getChildAt(0).getId());
        layoutParamsLine.addRule(RelativeLayout.CENTER_HORIZONTAL);

        txtContent.setLayoutParams(layoutParamsLine);
        answerWord.add(str);

        // measure(0, 0) gives the word's unconstrained width, so the underline can be resized to
        // match it.
        txtContent.measure(0, 0);
        View view = listResult.get(currentPos).getChildAt(0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = CommonUtils.convertDpToPx(1, mContext);
        layoutParams.width = txtContent.getMeasuredWidth();

        layoutParams.setMargins(0, CommonUtils.convertDpToPx(5, mContext), 0, 0);
        view.setLayoutParams(layoutParams);

        // The next slot's underline is thickened to 3 dp and darkened as the new cursor; when no
        // slot follows, every slot is full and the check button is offered.
        if (currentPos + 1 < listResult.size()) {
            View view1 = listResult.get(currentPos + 1).getChildAt(0);
            view1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_700));
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view1.getLayoutParams();
            layoutParams2.height = CommonUtils.convertDpToPx(3, mContext);
            view1.setLayoutParams(layoutParams2);
        } else {
            if (mListener != null) {
                mListener.onShowBtnCheck(true);
            }
        }

        currentPos++;

        setClickToRemoveResult(relativeLayout);
    }

    private void setClickToRemoveResult(final RelativeLayout relativeLayout) {
        // Clearing a slot hides the check button, removes this slot's entry from answerWord and
        // restores its candidate. The slot is then replaced by a new empty one at the end, so the
        // slot count stays equal to the choice count. Example: with A, B and an empty third slot,
        // tapping A leaves B, empty, empty, and currentPos drops from 2 to 1.
        relativeLayout.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onShowBtnCheck(false);
            }

            TextView txtQuestion = (TextView) relativeLayout.getChildAt(1);
            answerWord.remove(listResult.indexOf(relativeLayout));

            int pos = getPositionWord(txtQuestion.getText().toString());

            TextView button = listButton.get(pos);

            arrayButtonAnswer.add(button);
            button.setVisibility(View.VISIBLE);

            layoutSort.removeView(relativeLayout);
            listResult.remove(relativeLayout);

            RelativeLayout relativeLayout2 = new RelativeLayout(mContext);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , CommonUtils.convertDpToPx(60, mContext));
            ((LinearLayout.LayoutParams) layoutParams).leftMargin = CommonUtils.convertDpToPx(5, mContext);
            ((LinearLayout.LayoutParams) layoutParams).topMargin = CommonUtils.convertDpToPx(5, mContext);
            relativeLayout2.setLayoutParams(layoutParams);

            View view1 = new View(mContext);
            view1.setId(id);
            id++;
            view1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_500));
            relativeLayout2.addView(view1);
            int widthLine = CommonUtils.convertDpToPx(50, mContext);
            RelativeLayout.LayoutParams layoutParamsLine = new RelativeLayout.LayoutParams(widthLine
                    , CommonUtils.convertDpToPx(1, mContext));
            layoutParamsLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view1.setLayoutParams(layoutParamsLine);

            layoutSort.addView(relativeLayout2);
            listResult.add(relativeLayout2);

            currentPos--;
        });
    }

    /**
     * methods get position word
     *
     * @param text
     * @return int
     */
    private int getPositionWord(String text) {
        // Finds a placed word by its text and removes that entry. With repeated words, the first
        // match in HashMap iteration order is taken, which may be any of them. If nothing matches,
        // pos stays -1 and removing the null key leaves the map unchanged.
        TextView button = null;
        int pos = -1;

        for (Map.Entry<TextView, Integer> entry : ordinarily.entrySet()) {
            if (entry.getKey().getText().toString().equals(text)) {
                button = entry.getKey();
                pos = entry.getValue();
                break;
            }
        }
        ordinarily.remove(button);
        return pos;
    }

    /**
     * method initialize file audio sources link
     */
    public void initAudio() {
        // Called only when mQuestion is set and its URL does not contain ".mp4".
        btnPlay.initMediaplayer(mQuestion.getAudioUrl(), mQuestion.getAudioUrl(), 1);
    }

    /**
     * methods play audio
     */
    public void playAudio() {
        if (mQuestion != null) {
            // Clearing isPause lets the next onEndVideo stop the player again.
            isPause = false;
            btnPlay.playSound();
        }
    }

    /**
     * methods clear audio
     */
    public void clearAudio() {
        if (btnPlay != null) {
            btnPlay.releaseSound();
        }
    }

    @Override
    public void onPositionChange(long currentPosition) {

    }

    @Override
    public void onStartVideo() {

    }

    @Override
    public void onEndVideo() {
        if (!isPause) {
            isPause = true;
            btnPlay.stopSound();
        }
    }

    @Override
    public void onResetVideo() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground; the player is released only in
        // onDestroy.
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

    /**
     * check answer
     *
     * @return boolean
     */
    public boolean isRight() {
        // Joins the placed words with single spaces in placement order: A, B, C gives "A B C".
        // With nothing placed, the string stays empty and that is what gets compared with
        // getEnText.
        String answer = "";

        for (String str : answerWord) {
            if (answer.equals("")) {
                answer = str;
            } else {
                answer += " " + str;
            }
        }

        return CommonProcessUtils.checkMatchingSentence(mQuestion.getEnText(), answer);
    }
}
