/*
 * Shows one listening question: its title, an audio player, and a text field where the learner
 * types what they heard. newInstance stores the question in the arguments, onCreate reads it back,
 * and initComponents uses it once the view is inflated. A text watcher keeps mAnswer in step with
 * the field and tells the host activity whether to show its check button. The host later calls
 * isRight, which compares mAnswer with the accepted sentences. showKeyboard focuses the field and
 * adds a layout listener that slides the root view up while the keyboard covers it; the lifecycle
 * callbacks stop the player and, on destroy, release it.
 */
package com.torradex.fragments.skills.sentence;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.mediaplayer.AudioPlayerManager;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment used for practice listen and fill-in-the-blank.
 */
public class PracticeListenAndFillFragment extends Fragment implements AudioPlayerManager.AudioPlayManagerListener {

    /**
     * Host callback, assigned in onAttach by casting the context, so a host that is not a
     * PracticeSentenceActivity throws ClassCastException there.
     */
    private OnShowBtnCheckListener mListener;
    private Context mContext;
    /**
     * variables
     */
    private int mKeyboardPos = 0;
    /**
     * True from a detected keyboard show until the next detected hide, so each change runs its
     * animation once even though global layout fires many times.
     */
    private boolean mIskeyboardShowing = false;
    /**
     * Records whether the show branch actually moved the layout, so the hide branch animates back
     * only when there is an offset to undo.
     */
    private boolean mIsAnimate = false;
    private ListenQuestion mQuestion;
    /**
     * Latest typed answer, updated on every edit; this, not the field, is what isRight checks.
     */
    private String mAnswer = "";
    private EditText edtAnswer;
    /**
     * Set once onEndVideo has stopped the player, so repeated end callbacks stop it only once;
     * playAudio clears it again.
     */
    private boolean isPause = false;
    private RelativeLayout rootView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * Views
     */
    private TextView txtEn;
    private LayoutMediaPlayer2 btnPlay;

    public PracticeListenAndFillFragment() {
    }

    /**
     * Stores the question under the same key that onCreate reads, so the fragment can be rebuilt
     * from its arguments.
     */
    public static PracticeListenAndFillFragment newInstance(ListenQuestion listenQuestion) {

        PracticeListenAndFillFragment fragment = new PracticeListenAndFillFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", listenQuestion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // mContext is set only here, so showKeyboard, hideKeyboard and the layout listener must
        // run after the view is created.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_listen_practice_listen_and_fill, container, false);
        initComponents(view);
        return view;
    }

    /**
     * initialize components of view
     *
     * @param view
     */
    private void initComponents(View view) {
        rootView = view.findViewById(R.id.root);
        edtAnswer = view.findViewById(R.id.edt_answer);
        txtEn = view.findViewById(R.id.txt_en);
        btnPlay = view.findViewById(R.id.layout_media);
        // Without a question, the title and player stay unset, yet the play button still gets a
        // listener; playAudio checks for null itself.
        if (mQuestion != null) {
            txtEn.setText(mQuestion.getTitle());
            initAudio();
        }

        btnPlay.setOnClickListener(view1 -> playAudio());

        edtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pattern matches any single character other than a line terminator, so the
                // check button shows as soon as the field holds one and hides when the field is
                // empty.
                Pattern p = Pattern.compile(".");
                Matcher m = p.matcher(s.toString());
                if (!m.find()) {
                    if (mListener != null) {
                        mListener.onShowBtnCheck(false);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onShowBtnCheck(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAnswer = s.toString();

                if (mAnswer.length() == 0) {
                    return;
                }

                // A lone space clears mAnswer, but the field itself keeps showing the space.
                if (mAnswer.length() == 1) {
                    String lastChar = mAnswer.substring(mAnswer.length() - 1, 1);

                    if (lastChar.equals(" ")) {
                        mAnswer = "";
                    }
                } else {
                    // Collapses a doubled trailing space: "hi" plus two spaces is cut to "hi " and
                    // written back with the cursor at the end. setText fires this watcher again,
                    // but then the last two characters are "i " and it stops.
                    String oneLastChar = mAnswer.substring(mAnswer.length() - 1);
                    String twoLastChar = mAnswer.substring(mAnswer.length() - 2, mAnswer.length() - 1);

                    if (oneLastChar.equals(" ") && twoLastChar.equals(" ")) {
                        mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
                        edtAnswer.setText(mAnswer);
                        edtAnswer.setSelection(mAnswer.length());
                    }
                }
            }
        });
    }

    /**
     * method show keyboard
     */
    public void showKeyboard() {
        // The field is focused before the soft input toggle so that the keyboard targets it.
        initEditView();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * method hide keyboard
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {

            if (edtAnswer!=null) {
                imm.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);
            }
        }
    }

    /**
     * focus the answer field and move the layout up while the soft keyboard is shown, back when it hides
     */
    private void initEditView() {
        edtAnswer.setFocusable(true);
        edtAnswer.requestFocus();
        // Runs on every layout pass; the two flags limit the work to one animation per show or
        // hide.
        if (mLayoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mLayoutListener = () -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // Height hidden from the visible frame: a 1920 px root with a 1100 px visible frame
            // gives 820, which is above 1920 / 3 = 640, so the keyboard counts as shown.
            int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

            int previousHeightDiffrence = rootView.getRootView().getHeight();

            /**
             * if more than a third of the screen height, its probably a keyboard...
             */
            if (heightDiff > previousHeightDiffrence / 3) {
                if (!mIskeyboardShowing) {
                    mIskeyboardShowing = true;
                    // mKeyboardPos is computed only while it is below 100; in the example it
                    // becomes 1920 - 820 = 1100, the visible height.
                    if (mKeyboardPos < 100) {
                        mKeyboardPos = previousHeightDiffrence - heightDiff;
                    }

                    // The layout is lifted only when the visible height is below 90 dp, by the
                    // shortfall. If 90 dp converts to 270 px and mKeyboardPos is 200, the top
                    // margin animates from 0 to -70 px over 300 ms.
                    if (mKeyboardPos < CommonUtils.convertDpToPx(90, mContext)) {
                        mIsAnimate = true;
                        int move = CommonUtils.convertDpToPx(90, mContext) - mKeyboardPos;
                        FrameLayout.LayoutParams layoutParamsFocus = (FrameLayout.LayoutParams) rootView.getLayoutParams();

                        final ValueAnimator valueAnimatorFocus = ValueAnimator.ofFloat(0f, 1f);
                        valueAnimatorFocus.addUpdateListener(valueAnimator -> {
                            float value = (float) valueAnimator.getAnimatedValue();
                            layoutParamsFocus.topMargin = (int) (-1 * move * value);
                            rootView.setLayoutParams(layoutParamsFocus);
                        });
                        valueAnimatorFocus.setDuration(300);
                        valueAnimatorFocus.start();
                    }
                }
            } else {
                if (mIskeyboardShowing) {
                    if (mIsAnimate) {
                        int move = CommonUtils.convertDpToPx(90, mContext) - mKeyboardPos;

                        FrameLayout.LayoutParams layoutParamsFocus = (FrameLayout.LayoutParams) rootView.getLayoutParams();

                        // Scaling move by -1 to 0 takes the top margin from -move back to 0, with
                        // the same move as the show animation because mKeyboardPos has not
                        // changed.
                        final ValueAnimator valueAnimatorFocus = ValueAnimator.ofFloat(-1f, 0f);
                        valueAnimatorFocus.addUpdateListener(valueAnimator -> {
                            float value = (float) valueAnimator.getAnimatedValue();
                            layoutParamsFocus.topMargin = (int) (move * value);
                            rootView.setLayoutParams(layoutParamsFocus);
                        });
                        valueAnimatorFocus.setDuration(300);
                        valueAnimatorFocus.start();
                        mIsAnimate = false;
                    }
                    mIskeyboardShowing = false;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * method initialize file audio
     */
    public void initAudio() {
        // Needs mQuestion to be non-null; initComponents calls this only after checking that.
        btnPlay.initMediaplayer(mQuestion.getAudioUrl(), mQuestion.getEnText(), 1);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // btnPlay is null if the view was never created, so each of these callbacks checks it.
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
     * check answer question
     *
     * @return boolean
     */
    public boolean isRight() {
        // Hides the keyboard first, which needs mContext, so the view must have been created.
        hideKeyboard();

        // A non-empty corrects list wins and any one match is enough; only when the list is empty
        // is the single correct answer used.
        if (mQuestion.getCorrects().size() > 0) {
            for (String corrects : mQuestion.getCorrects()) {
                if (CommonProcessUtils.checkMatchingSentence(corrects, mAnswer)) {
                    return true;
                }
            }
        } else {
            return CommonProcessUtils.checkMatchingSentence(mQuestion.getCorrect(), mAnswer);
        }

        return false;
    }
}
