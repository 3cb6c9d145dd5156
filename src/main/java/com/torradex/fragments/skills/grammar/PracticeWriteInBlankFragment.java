/*
 * Shows a grammar fill-in-the-blank question and grades what the user types. The question arrives
 * through the arguments and supplies the type title, the English text and the accepted answers.
 * Each edit updates the listener: the check button is shown while the field holds a character and
 * hidden when it is empty. afterTextChanged copies the text into mAnswer, which isRight later
 * compares with every accepted answer. showKeyboard focuses the field and installs a layout
 * listener that slides the root view up when the space left above the keyboard is under 90dp.
 * hideKeyboard runs on pause and before grading.
 */
package com.torradex.fragments.skills.grammar;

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

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.question.GrammarQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;

import java.util.regex.Pattern;

public class PracticeWriteInBlankFragment extends Fragment {

    /**
     * Set only in onCreate from the arguments, and initComponents reads it without a null check,
     * so the fragment has to be created through newInstance.
     */
    private GrammarQuestion mQuestion;

    private TextView txtTitle;
    private TextView txtEn;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Uses the same key that newInstance writes, so the question it stored is the one read
            // back here.
            mQuestion = (GrammarQuestion) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_grammar_practice_fill_word, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard when the fragment leaves the foreground so it does not stay
        // over whatever is shown next.
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        if (mLayoutListener != null && rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Root layout whose top margin is animated while the keyboard is up. Its layout params are
     * cast to FrameLayout.LayoutParams, so it must sit inside a FrameLayout.
     */
    RelativeLayout rootView;
    private EditText edtAnswer;

    private void initComponents(View view) {
        rootView = view.findViewById(R.id.root);
        edtAnswer = view.findViewById(R.id.edt_answer);
        txtTitle = view.findViewById(R.id.txt_title);
        txtEn = view.findViewById(R.id.txt_en);
        txtTitle.setText(mQuestion.getTypeTitle());
        txtEn.setText(mQuestion.getEnText());
        edtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // "." matches any single character except a line terminator. Text "a" therefore
                // shows the check button, and an empty field hides it.
                Pattern r = Pattern.compile(".");
                if (r.matcher(charSequence.toString()).find()){
                    if (mListener != null){
                        mListener.onShowBtnCheck(true);
                    }
                }else{
                    if (mListener != null){
                        mListener.onShowBtnCheck(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // mAnswer is the string isRight grades, and it can differ from the field: a lone
                // space is stored as empty.
                mAnswer = editable.toString();
                if (mAnswer.length() == 0){
                    return;
                }
                // Example: the text " " leaves the field showing a space but stores mAnswer as "",
                // so grading sees no answer.
                if (mAnswer.length() == 1){
                    if (mAnswer.substring(0, 1).equals(" ")){
                        mAnswer = "";
                    }
                }else {
                    // collapse a doubled trailing space
                    if (mAnswer.substring(mAnswer.length() - 1).equals(" ") &&
                            mAnswer.substring(mAnswer.length() - 2, mAnswer.length() - 1).equals(" ")) {
                        // Example: "went  " becomes "went ". setText fires this watcher again, but
                        // that pass sees only one trailing space and changes nothing, so the
                        // recursion stops. setSelection puts the caret back at the end, because
                        // setText moves it.
                        mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
                        edtAnswer.setText(mAnswer);
                        edtAnswer.setSelection(mAnswer.length());
                    }
                }
            }
        });

    }

    /**
     * Focus and the layout listener are set up before the keyboard is forced open, so the layout
     * pass that the keyboard causes is seen. Each call replaces the previous listener.
     */
    public void showKeyboard(){
        initEditView();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && edtAnswer != null) {
            imm.hideSoftInputFromWindow(edtAnswer.getWindowToken(), 0);
        }
    }

    /**
     * Height of the visible area above the keyboard, in pixels. It is measured only while it is
     * below 100, so the first real value is reused on later openings.
     */
    private int mKeyboardPos = 0;
    /**
     * Tracks whether the keyboard is up, so repeated layout passes in the same state do nothing.
     */
    private boolean mIskeyboardShowing = false;
    /**
     * True only while the root is shifted, so closing the keyboard undoes a shift that actually
     * happened.
     */
    private boolean mIsAnimate = false;
    private String mAnswer = "";
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    private void initEditView(){
        edtAnswer.setFocusable(true);
        edtAnswer.requestFocus();
        if (mLayoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mLayoutListener = () -> {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            // Example: root height 2000 and visible frame 1200 give keypadHeight 800. That is over
            // 2000/3 = 666, so the keyboard counts as shown.
            int keypadHeight = rootView.getRootView().getHeight() - (rect.bottom - rect.top);
            int heigh = rootView.getRootView().getHeight();
            if (keypadHeight > heigh/3) {
                //show key
                if (!mIskeyboardShowing) {
                    mIskeyboardShowing = true;
                    if (mKeyboardPos < 100){
                        mKeyboardPos = heigh - keypadHeight;
                    }

                    // Example: if 90dp converts to 270 px and mKeyboardPos is 200, then saveTop is
                    // 70. The top margin is animated from 0 to -70 over 300 ms.
                    if (mKeyboardPos < CommonUtils.convertDpToPx(90,mContext)) {
                        mIsAnimate = true;

                        int saveTop = CommonUtils.convertDpToPx(90,mContext) - mKeyboardPos;
                        FrameLayout.LayoutParams rootParam = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        animator.addUpdateListener(animation -> {
                            float value = (float) animation.getAnimatedValue();
                            rootParam.topMargin = (int) (-saveTop * value);
                            rootView.setLayoutParams(rootParam);
                        });
                        animator.setDuration(300);
                        animator.start();
                    }
                }
            } else {
                // hide key
                if (mIskeyboardShowing) {
                    if (mIsAnimate){
                        int saveTop = CommonUtils.convertDpToPx(90,mContext) - mKeyboardPos;
                        FrameLayout.LayoutParams rootParam = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                        // Animating from -1 to 0 moves the margin from -saveTop back to 0. saveTop
                        // is recomputed from the same mKeyboardPos, so it matches the earlier
                        // shift.
                        ValueAnimator animator = ValueAnimator.ofFloat(-1.0f, 0.0f);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                rootParam.topMargin = (int)(saveTop * value);
                                rootView.setLayoutParams(rootParam);
                            }
                        });
                        animator.setDuration(300);
                        animator.start();
                        mIsAnimate = false;
                    }
                    mIskeyboardShowing = false;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    private OnShowBtnCheckListener mListener;

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "111";

    public static PracticeWriteInBlankFragment newInstance(GrammarQuestion question) {
        PracticeWriteInBlankFragment fragment = new PracticeWriteInBlankFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, question);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnShowBtnCheckListener listener) {
        mListener = listener;
    }

    /**
     * Closes the keyboard, then grades mAnswer. If getCorrects has entries, any match returns
     * true. Otherwise the single getCorrect value decides.
     */
    public boolean isRight(){
        hideKeyboard();
        if (mQuestion.getCorrects().size() > 0){

            for (String correct : mQuestion.getCorrects()) {

                if (CommonProcessUtils.checkMatchingSentence(correct, mAnswer)){
                    return true;
                }
            }
        }else {
            if (CommonProcessUtils.checkMatchingSentence(mQuestion.getCorrect(), mAnswer)) {
                return true;
            } else {
                return false;
            }
        }
        // Reached only when the list was non-empty and none of its entries matched.
        return false;
    }
}
