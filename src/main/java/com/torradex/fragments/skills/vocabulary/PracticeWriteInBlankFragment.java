/*
 * Shows a word's meaning and a title with an audio button, and lets the learner type the English
 * word into an EditText that is graded when the host asks. A TextWatcher mirrors the typed text
 * into mAnswer, trims doubled trailing spaces, and tells the host whether its check button should
 * show. playAudio is the entry point when the page is presented. It focuses the field, installs a
 * layout listener that slides the root view up when the keyboard leaves little room, plays the
 * word after 500 ms and forces the keyboard open. isRight hides the keyboard and compares mAnswer
 * with the word.
 */
package com.torradex.fragments.skills.vocabulary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 단어를 보고 힌트를 보고 답을 작성하는 형식 : Dạng nhìn vào từ và hint để viết đáp án
 */
public class PracticeWriteInBlankFragment extends Fragment {

    private VocabularyQuestion mQuestion;
    private OnShowBtnCheckListener mListener;
    private Context mContext;

    private EditText edtAnswer;
    private LayoutMediaPlayer2 lyMediaPlayer;
    private TextView txtTitle;
    private TextView txtVi;
    /**
     * Must sit inside a FrameLayout, because initEditView casts its layout params to
     * FrameLayout.LayoutParams and animates its top margin.
     */
    LinearLayout rootView;

    //입력한 답(Answer entered)
    private String mAnswer = "";

    //키보드 위쪽 위치(Top position of the keyboard)
    private int mKeyboardPos = 0;

    //키보드 보이는가 아닌가(Keyboard is visible or not)
    private boolean mIskeyboardShowing = false;

    /**
     * Set only when the keyboard listener has shifted rootView up, so the hide branch knows to
     * animate it back.
     */
    private boolean mIsAnimate = false;

    private Handler mPlayHandler;

    private boolean mPlayPending = false;

    private final Runnable mPlayRunnable = () -> {
        mPlayPending = false;
        lyMediaPlayer.playSound();
    };

    public PracticeWriteInBlankFragment() {
        // Required empty public constructor
    }

    public static PracticeWriteInBlankFragment newInstance(VocabularyQuestion question) {

        PracticeWriteInBlankFragment fragment = new PracticeWriteInBlankFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (VocabularyQuestion) getArguments().getSerializable("111");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the fragment is hosted by PracticeVocabularyActivity.
        mListener = (PracticeVocabularyActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_word_practice_see_and_fill,
                container, false);

        initComponents(view);

        return view;
    }

    private void initComponents(View v) {

        edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        lyMediaPlayer = (LayoutMediaPlayer2) v.findViewById(R.id.ly_media_player);
        txtTitle = (TextView)v.findViewById(R.id.txt_title);
        txtVi = (TextView)v.findViewById(R.id.txt_vi);

        txtVi.setText(mQuestion.getVocabulary().getMean());

        txtTitle.setText(mQuestion.getTitle());

        rootView = (LinearLayout)v.findViewById(R.id.root);

        // Must run after lyMediaPlayer is bound above, since initAudio uses it straight away.
        initAudio();

        edtAnswer.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // "." matches any single character except a line terminator. The check button
                // therefore shows once the field holds any such character, a lone space included,
                // and hides when the field is empty.
                Pattern pattern = Pattern.compile(".");
                Matcher matcher = pattern.matcher(s.toString());
                if(!matcher.find()) {
                    if(mListener != null)
                        mListener.onShowBtnCheck(false);
                } else {
                    if(mListener != null)
                        mListener.onShowBtnCheck(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mAnswer always takes the field's full text first, so isRight grades what was
                // last typed.
                mAnswer = s.toString();
                if (mAnswer.length() == 0) {
                    return;
                } else if (mAnswer.length() == 1) {
                    if (mAnswer.substring(0, 1).equals(" ")) {
                        mAnswer = "";
                        return;
                    }
                } else {
                    // Collapse two trailing spaces into one
                    if(mAnswer.substring(mAnswer.length() - 1).equals(" ") && mAnswer.substring(mAnswer.length() - 2, mAnswer.length() - 1).equals(" ")) {
                        // Example: "cat  " loses its last character and becomes "cat ". Writing it
                        // back with setText fires this watcher again, where only one trailing
                        // space remains, so the second pass ends without change. setSelection then
                        // puts the cursor back at the end.
                        mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
                        edtAnswer.setText(mAnswer);
                        edtAnswer.setSelection(mAnswer.length());
                        return;
                    }
                }
            }

        });

        // Lets the learner replay the word at any time.
        lyMediaPlayer.setOnClickListener(v1 -> lyMediaPlayer.playSound());
    }

    public void initAudio() {
        lyMediaPlayer.initMediaplayer(mQuestion.getVocabulary().getSoundUrl(), mQuestion.getVocabulary().getWord(), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayPending && mPlayHandler != null) {
            mPlayHandler.postDelayed(mPlayRunnable, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacks(mPlayRunnable);
        }
        if(lyMediaPlayer != null) {
            lyMediaPlayer.stopSound();
        }
    }

    public void initEditView() {

        edtAnswer.setFocusable(true);
        // Focus goes to the field so the keyboard forced open in playAudio types into it.
        edtAnswer.requestFocus();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            // The keyboard height is taken as the part of the root not inside the visible display
            // frame. For example, with a 1920 px root and a 1100 px visible frame it is 820 px,
            // above 1920 / 3 = 640, so the keyboard counts as shown.
            int keyBHeight = rootView.getRootView().getHeight() - (rect.bottom - rect.top);
            int rootH = rootView.getRootView().getHeight();
            if (keyBHeight > rootH / 3) {
                if (!mIskeyboardShowing) {
                    mIskeyboardShowing = true;
                    // mKeyboardPos starts at 0, so the first show captures the visible height
                    // (1100 in the example). Later shows keep that value unless it was under 100
                    // px.
                    if (mKeyboardPos < 100) {
                        mKeyboardPos = rootH - keyBHeight;
                    }
                    // The layout shifts only when the space above the keyboard is under 90 dp. h
                    // is the missing distance; for example, with 90 dp = 270 px and a position of
                    // 200 px, h = 70, and topMargin animates from 0 to -70 over 300 ms.
                    if (mKeyboardPos < CommonUtils.convertDpToPx(90, mContext)) {
                        mIsAnimate = true;
                        int h = CommonUtils.convertDpToPx(90, mContext) - mKeyboardPos;

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        valueAnimator.addUpdateListener(animation -> {
                            float factor = (Float) animation.getAnimatedValue();
                            lp.topMargin = (int) (-h * factor);

                            rootView.setLayoutParams(lp);
                        });
                        valueAnimator.setDuration(300);
                        valueAnimator.start();
                    }
                }
            } else {
                if (mIskeyboardShowing) {
                    if (mIsAnimate) {

                        int h = CommonUtils.convertDpToPx(90, mContext) - mKeyboardPos;

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                        // Runs the factor from -1 to 0, so topMargin goes from -h back to 0. h is
                        // recomputed from the unchanged mKeyboardPos, so it matches the shift
                        // applied on show.
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-1.0f, 0.0f);
                        valueAnimator.addUpdateListener(animation -> {
                            float factor = (Float) animation.getAnimatedValue();
                            lp.topMargin = (int) (h * factor);

                            rootView.setLayoutParams(lp);
                        });
                        valueAnimator.setDuration(300);
                        valueAnimator.start();

                        mIsAnimate = false;
                    }

                    // Cleared so the next keyboard show is detected again.
                    mIskeyboardShowing = false;
                }
            }
        });

        if (mPlayHandler == null) {
            mPlayHandler = new Handler();
        }
        mPlayHandler.removeCallbacks(mPlayRunnable);
        mPlayPending = true;
        // The word's sound starts 500 ms later on the calling thread's looper.
        mPlayHandler.postDelayed(mPlayRunnable, 500);
    }

    public void playAudio() {

        initEditView();

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the input method service is unavailable; otherwise the soft keyboard is
        // toggled with SHOW_FORCED.
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // edtAnswer is null before onCreateView, so the call is skipped then.
        if (inputMethodManager != null && edtAnswer != null) {
            inputMethodManager.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(lyMediaPlayer != null) {
            lyMediaPlayer.stopSound();
        }
    }

    public void clearAudio() {
        mPlayPending = false;
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacks(mPlayRunnable);
        }
        if(lyMediaPlayer != null) {
            lyMediaPlayer.releaseSound();
        }
    }

    @Override
    public void onDestroy() {
        mPlayPending = false;
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacks(mPlayRunnable);
        }
        if(lyMediaPlayer != null) {
            lyMediaPlayer.releaseSound();
        }
        super.onDestroy();
    }

    public boolean isRight() {

        // Grading always closes the keyboard first.
        hideKeyboard();

        // Graded against the English word, not the meaning shown on screen.
        return CommonProcessUtils.checkMatchingSentence(mQuestion.getVocabulary().getWord(), mAnswer);
    }
}
