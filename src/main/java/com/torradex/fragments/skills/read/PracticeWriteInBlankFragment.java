/*
 * Shows a reading fill-in-the-blank question, keeps the typed answer and grades it against the
 * question's accepted answers. The question comes from the arguments. Text edits toggle the
 * listener's check button and normalise the answer into mAnswer. showKeyboard focuses the field,
 * installs a layout listener that slides the root up when the space above the keyboard is under
 * 90dp, and forces the keyboard open. hideKeyboard runs on pause and inside isRight, before
 * grading.
 */
package com.torradex.fragments.skills.read;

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
import com.torradex.models.question.ReadQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;

import java.util.regex.Pattern;

public class PracticeWriteInBlankFragment extends Fragment {

    /**
     * Read in onCreate. initComponents uses it without a null check, so creating the fragment
     * through newInstance is required.
     */
    private ReadQuestion mQuestion;

    private TextView txtTitle;
    private TextView txtEn;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Same key that newInstance writes.
            mQuestion = (ReadQuestion) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_read_practice_fill_word, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the fragment is paused.
        hideKeyboard();
    }

    /**
     * Its top margin is animated while the keyboard is up, and its params are cast to
     * FrameLayout.LayoutParams, so its parent must be a FrameLayout.
     */
    RelativeLayout rootView;

    private EditText edtAnswer;

    private void initComponents(View view) {
        rootView = view.findViewById(R.id.root);
        edtAnswer = view.findViewById(R.id.edt_answer);
        txtTitle = view.findViewById(R.id.txt_title);
        txtEn = view.findViewById(R.id.txt_en);
        txtTitle.setText(mQuestion.getTypeTitle());
        // The prompt text here comes from getTitle.
        txtEn.setText(mQuestion.getTitle());
        edtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any character other than a line terminator makes find succeed. "x" shows the
                // check button and an empty field hides it.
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
                // isRight grades this copy of the text, not the field itself.
                mAnswer = editable.toString();
                if (mAnswer.length() == 0){
                    return;
                }
                // A single space is graded as an empty answer. The field still shows the space.
                if (mAnswer.length() == 1){
                    if (mAnswer.substring(0, 1).equals(" ")){
                        mAnswer = "";
                    }
                }else {
                    // collapse a doubled trailing space
                    if (mAnswer.substring(mAnswer.length() - 1).equals(" ") &&
                            mAnswer.substring(mAnswer.length() - 2, mAnswer.length() - 1).equals(" ")) {
                        // Example: "book  " is trimmed to "book ". The setText call re-enters this
                        // watcher, which stops because only one space now trails. The caret is
                        // moved back to the end.
                        mAnswer = mAnswer.substring(0, mAnswer.length() - 1);
                        edtAnswer.setText(mAnswer);
                        edtAnswer.setSelection(mAnswer.length());
                    }
                }
            }
        });

    }

    /**
     * The listener is added before the keyboard opens so the resulting layout change is caught.
     * Each call replaces the listener added by the previous call.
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
     * Visible height above the keyboard in pixels. It is refreshed only while below 100, so the
     * first measurement sticks.
     */
    private int mKeyboardPos = 0;
    private boolean mIskeyboardShowing = false;
    /**
     * Set only when the root was actually shifted, so closing the keyboard reverses only a real
     * shift.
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
            // Example: root 1800 high with a 1000-high visible frame gives keypadHeight 800. That
            // exceeds 600, so the keyboard counts as open.
            int keypadHeight = rootView.getRootView().getHeight() - (rect.bottom - rect.top);
            int heigh = rootView.getRootView().getHeight();
            if (keypadHeight > heigh/3) {
                //show key
                if (!mIskeyboardShowing) {
                    mIskeyboardShowing = true;
                    if (mKeyboardPos < 100){
                        mKeyboardPos = heigh - keypadHeight;
                    }

                    // Example: 90dp at 270 px with mKeyboardPos 250 gives saveTop 20, and the
                    // margin animates from 0 to -20 over 300 ms.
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
                        // Runs from -1 to 0, so the margin goes from -saveTop back to 0 using the
                        // same mKeyboardPos as the opening shift.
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
     * Bundle key used by both newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "111";

    public static PracticeWriteInBlankFragment newInstance(ReadQuestion question) {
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
     * Closes the keyboard first. With a non-empty getCorrects list, any matching entry returns
     * true. With an empty list, getCorrect alone decides.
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
        // Reached when the list had entries but none matched mAnswer.
        return false;
    }
}
