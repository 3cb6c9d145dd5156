/*
 * Switches a search box between a collapsed bar and an expanded text field by cross-fading two
 * child views and animating this layout's own margins. Margins shrink toward zero on expand, so
 * the expanded box fills the space they left, and grow back on collapse. onFinishInflate caches
 * the child views and the margins the layout was placed with, then wires the click, focus and text
 * listeners that call expand and collapse and report to a SearchTextCallback. All margin
 * animations share the one mAnimator field. The filterMode and haveWordSelected flags steer the
 * listeners and choose which right margin setMargins scales.
 */
package com.torradex.views.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torradex.R;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;

public class SearchEditTextLayout extends FrameLayout {
    private static final int ANIMATION_DURATION = 200;

    /**
     * Animated expand starts the margins at this fraction of their cached size rather than at full
     * size; with mTopMargin 20 the top margin jumps to 16 and then animates to 0.
     */
    private static final float EXPAND_MARGIN_FRACTION_START = 0.8f;

    /**
     * Base margins that setMargins scales; onFinishInflate fills them from the layout params, and
     * setMargin can replace them later.
     */
    private int mTopMargin;
    private int mBottomMargin;
    private int mLeftMargin;
    private int mRightMargin;
    /**
     * Used by setMargins in place of mRightMargin whenever haveWordSelected is true.
     */
    private int mRightMarginHaveWord;

    /**
     * Set at the end of expand and collapse, before any animation they start has finished.
     */
    protected boolean mIsExpanded = false;
    protected boolean mIsFadedOut = false;

    private View mExpanded;
    private View mCollapsed;
    private View mBackButtonView;
    private View mClearButtonView;
    private EditText mSearchView;
    private View mEdtSearch;
    private View mExpandedSearchBox;

    private float mCollapsedElevation;

    private ValueAnimator mAnimator;
    private SearchTextCallback mCallback;
    private View.OnKeyListener mPreImeKeyListener;
    /**
     * True only after showFilterTitle; clicks on mEdtSearch and the back button clear it. While
     * true, the clear button collapses instead of clearing, and the flag is passed along with each
     * text change.
     */
    private boolean filterMode = false;
    private boolean haveWordSelected = false;

    private Context mContext;

    public SearchEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private void initComponents() {
        inflate(getContext(), R.layout.search_edittext, this);
    }

    public void setPreImeKeyListener(View.OnKeyListener listener) {
        mPreImeKeyListener = listener;
    }

    public void setCallback(SearchTextCallback callback) {
        mCallback = callback;
    }

    /**
     * Only stores new base margins; nothing moves until the next setMargins call, and
     * mRightMarginHaveWord keeps the value derived in onFinishInflate.
     */
    public void setMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        mTopMargin = topMargin;
        mBottomMargin = bottomMargin;
        mLeftMargin = leftMargin;
        mRightMargin = rightMargin;
    }

    @Override
    protected void onFinishInflate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCollapsedElevation = getElevation();
        }

        mCollapsed = findViewById(R.id.search_box_collapsed);
        mExpanded = findViewById(R.id.search_box_expanded);
        mSearchView = (EditText) mExpanded.findViewById(R.id.search_view);
        mBackButtonView = mExpanded.findViewById(R.id.search_back_button);
        mExpandedSearchBox = findViewById(R.id.search_box_expanded);
        mClearButtonView = findViewById(R.id.search_close_button);
        mEdtSearch = findViewById(R.id.edt_search);
        // The cast throws ClassCastException unless the parent supplies MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams(); 
        mTopMargin = params.topMargin;
        mBottomMargin = params.bottomMargin;
        mLeftMargin = params.leftMargin;
        mRightMargin = params.rightMargin;
        // Extra right margin leaves room for the delete button when a word is selected
        mRightMarginHaveWord = mRightMargin + CommonUtils.convertDpToPx(40, getContext());

        // The callback runs first, then any filter-title state from showFilterTitle is undone
        // (left gravity, empty text, editable again) before expanding with the keyboard.
        mEdtSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onSearchExpand();

                filterMode = false;
                mSearchView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Clearing the text fires onTextChanged, which hides the clear button and reports
                // an empty string with filterMode already false.
                mSearchView.setText(null);
                mSearchView.setFocusable(true);
                mSearchView.setFocusableInTouchMode(true);
                mSearchView.setClickable(true);
                expand(true, true);
            }
        });

        mBackButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onSearchCollapse();

                filterMode = false;
                collapse(true);
            }
        });

        // The keyboard follows focus, so requestFocus in expand is what makes it appear.
        mSearchView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showInputMethod(v);
                } else {
                    hideInputMethod(v);
                }
            }
        });

        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text.
                mClearButtonView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (mCallback != null) {
                    mCallback.onTextChange(s.toString(), filterMode);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Outside filter mode it empties the field and re-shows the keyboard 500 ms later. In
        // filter mode it collapses first and notifies afterwards, the reverse of the back button's
        // order.
        mClearButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filterMode) {
                    mSearchView.setText(null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInputMethod(mSearchView);
                        }
                    }, 500);
                } else {
                    collapse(true);
                    if (mCallback != null)
                        mCallback.onSearchCollapse();
                }
            }
        });

        super.onFinishInflate();
    }

    public static void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The pre-IME listener sees keys before the keyboard does, such as back while the keyboard is
     * open; returning true consumes the event.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (mPreImeKeyListener != null &&
                mPreImeKeyListener.onKey(this, event.getKeyCode(), event))
            return true;

        return super.dispatchKeyEventPreIme(event);
    }

    public void fadeOut() {
        fadeOut(null);
    }

    /**
     * mIsFadedOut changes immediately, not when the fade ends.
     */
    public void fadeOut(AnimUtils.AnimationCallback callback) {
        AnimUtils.fadeOut(this, ANIMATION_DURATION, callback);
        mIsFadedOut = true;
    }

    public void fadeIn() {
        AnimUtils.fadeIn(this, ANIMATION_DURATION);
        mIsFadedOut = false;
    }

    /**
     * Applies the faded state instantly, without animation, keeping mIsFadedOut in step.
     */
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            setAlpha(1);
            setVisibility(VISIBLE);
            mIsFadedOut = false;
        } else {
            setAlpha(0);
            setVisibility(GONE);
            mIsFadedOut = true;
        }
    }

    public boolean haveWordSelected() {
        return haveWordSelected;
    }

    public void setWordSelected(boolean haveWordSelected) {
        this.haveWordSelected = haveWordSelected;
    }

    /**
     * Animated, the expanded view fades in while the margins animate from 0.8 to 0 of their cached
     * size over 200 ms; otherwise the margins drop straight to 0. Padding is saved and restored
     * because setBackgroundResource replaces it with the new drawable's padding.
     */
    public void expand(boolean animate, boolean showKeyboard) {
        updateVisibility(true);
        if (animate)  {
            AnimUtils.crossFadeViews(mExpanded, mCollapsed, ANIMATION_DURATION);
            if (mAnimator != null)
                mAnimator.cancel();
            mAnimator = ValueAnimator.ofFloat(EXPAND_MARGIN_FRACTION_START, 0.0f);
            setMargins(EXPAND_MARGIN_FRACTION_START);
            prepareAnimator(true);
        } else {
            mExpanded.setVisibility(VISIBLE);
            mExpanded.setAlpha(1);
            setMargins(0);
            mCollapsed.setVisibility(GONE);
        }

        final int paddingTop = getPaddingTop();
        final int paddingStart = getPaddingStart();
        final int paddingBottom = getPaddingBottom();
        final int paddingEnd = getPaddingEnd();

        setBackgroundResource(R.drawable.bg_white_corner_top);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(0);
        }

        setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        if (showKeyboard) {
            mSearchView.requestFocus();
        }

        mIsExpanded = true;
    }

    /**
     * Animated, the margins grow from 0 back to their full cached size; otherwise they are set to
     * full at once. Elevation returns to the value captured in onFinishInflate.
     */
    public void collapse(boolean animate) {
        updateVisibility(false);

        if (animate) {
            AnimUtils.crossFadeViews(mCollapsed, mExpanded, ANIMATION_DURATION);
            if (mAnimator != null)
                mAnimator.cancel();
            mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            prepareAnimator(false);
        } else {
            mCollapsed.setVisibility(VISIBLE);
            mCollapsed.setAlpha(1);
            setMargins(1);
            mExpanded.setVisibility(GONE);
        }

        mIsExpanded = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(mCollapsedElevation);
        }

        setBackgroundResource(R.drawable.bg_btn_solid_white);
    }

    /**
     * Even in expand mode the clear button stays hidden while the field is empty.
     */
    private void updateVisibility(boolean isExpandMode) {
        final int visibility = isExpandMode ? VISIBLE : GONE;
        mBackButtonView.setVisibility(visibility);
        mSearchView.setVisibility(visibility);

        if (TextUtils.isEmpty(mSearchView.getText()))
            mClearButtonView.setVisibility(GONE);
        else
            mClearButtonView.setVisibility(visibility);
    }

    /**
     * The update listener turns each animated fraction into margins through setMargins, so the
     * range chosen by the caller decides the direction.
     */
    private void prepareAnimator(final boolean removeListenerOnEnd) {
        if (mAnimator != null)
            mAnimator.cancel();

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                setMargins(value);
            }
        });

        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.start();
    }



    /**
     * Animates the right margin from mRightMargin up to mRightMarginHaveWord. Example: margins
     * 16 and 56, so the margin goes from 16 to 56. Without animation only the flag changes, and
     * the margin follows at the next
     * setMargins call.
     */
    public void showDeleteButton (boolean aninmate) {
        this.haveWordSelected = true;
        if (aninmate) {
            if (mAnimator != null)
                mAnimator.cancel();
            mAnimator = ValueAnimator.ofFloat(mRightMargin, mRightMarginHaveWord);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (Float) animation.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams(); 
                    params.rightMargin = (int) value;
                    requestLayout();                }

            });

            mAnimator.setDuration(ANIMATION_DURATION);
            mAnimator.start();
        }
    }

    /**
     * Mirrors showDeleteButton by scaling mRightMarginHaveWord down by the inverse ratio; 56 times
     * 16/56 ends at 16.
     */
    public void hideDeleteButton (boolean aninmate) {
        this.haveWordSelected = false;
        if (aninmate) {
            if (mAnimator != null)
                mAnimator.cancel();
            mAnimator = ValueAnimator.ofFloat(1, (float) mRightMargin / mRightMarginHaveWord);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (Float) animation.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams(); 
                    params.rightMargin = (int) (mRightMarginHaveWord * value);
                    requestLayout();                }
            });

            mAnimator.setDuration(ANIMATION_DURATION);
            mAnimator.start();
        }
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public boolean isFadedOut() {
        return mIsFadedOut;
    }

    /**
     * A value of 0 removes the margins (fully expanded) and 1 restores the cached ones. Results
     * are truncated, so a left margin of 25 at 0.5 becomes 12.
     */
    private void setMargins(float value) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        params.topMargin = (int) (mTopMargin * value);
        params.bottomMargin = (int) (mBottomMargin * value);
        params.leftMargin = (int) (mLeftMargin * value);
        if (haveWordSelected)
            params.rightMargin = (int) (mRightMarginHaveWord * value);
        else
            params.rightMargin = (int) (mRightMargin * value);
        requestLayout();
    }


    /**
     * filterMode is set before setText, so the title reaches onTextChange flagged as a filter. The
     * visibility changes follow expand because its updateVisibility would otherwise show the back
     * button again. INVISIBLE keeps the back button's space, so the centred title does not shift.
     */
    public void showFilterTitle () {
        filterMode = true;
        expand(true, false);
        mClearButtonView.setVisibility(VISIBLE);
        mBackButtonView.setVisibility(INVISIBLE);
        mSearchView.setGravity(Gravity.CENTER);
        mSearchView.setText(mContext.getResources().getString(R.string.my_voca_filter_title));
        mSearchView.setFocusable(false);
        mSearchView.setFocusableInTouchMode(false);
        mSearchView.setClickable(false);
    }

    /**
     * onTextChange fires for every change, including text set by this class itself.
     */
    public interface SearchTextCallback {
        void onSearchExpand();
        void onSearchCollapse();
        void onTextChange(String newText, boolean filterMode);
    }
}
