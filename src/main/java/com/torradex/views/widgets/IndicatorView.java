/*
 * Draws a horizontal step indicator of up to five numbered circles joined by lines, each with a
 * label, plus a close icon. The layout is inflated from a resource and sized in code from the
 * screen width. At first only three steps show, centered in the row. addRecordStep reveals the
 * fifth step and line4 and left-aligns the row; removeRecordStep hides the extra steps again and
 * re-centers. updateStep highlights one circle, bolds its label and records currentPos, which the
 * click handlers read so that a tap on the current step is ignored. Taps go only to the
 * IndicatorSelectListener, and the highlight changes only when the caller then calls updateStep.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.utils.CommonUtils;

public class IndicatorView extends RelativeLayout{

    private Context mContext;
    private RelativeLayout layoutRoot;
    private ImageView imgClose;
    private RelativeLayout indicatorStep1;
    private RelativeLayout indicatorStep2;
    private RelativeLayout indicatorStep3;
    private RelativeLayout indicatorStep4;
    private RelativeLayout indicatorStep5;
    private RelativeLayout layoutText;

    private View line1;
    private View line2;
    private View line3;
    private View line4;

    /**
     * Step number last passed to updateStep, starting at 1; each circle's click handler compares
     * its own number against this so tapping the current step sends no callback.
     */
    private int currentPos;
    private IndicatorSelectListener listener;

    private UILApplication mApp;
    private TextView txtStep1;
    private TextView txtStep2;
    private TextView txtStep3;
    private TextView txtStep4;
    private TextView txtStep5;

    private TextView txtListen;
    private TextView txtSelect;
    private TextView txtRecognize;
    private TextView txtRecord;
    private TextView txtReplay;
    private HorizontalScrollView scrollView;
    /**
     * Horizontal space left over in the three-step layout; half of it becomes the left margin of
     * step 1 so the visible row is centered, and removeRecordStep restores that margin from here.
     */
    private int witdhDefault;
    private int indicatorSize;
    private int paddingLeft;
    private int imgCloseSize;

    public IndicatorView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater factory = LayoutInflater.from(mContext);
        View view = factory.inflate(R.layout.layout_indicator, this, true);
        initComponents(view);
    }

    private void initComponents(View view){

        scrollView = view.findViewById(R.id.root);
        layoutRoot = view.findViewById(R.id.list_indicator);
        indicatorStep1 = view.findViewById(R.id.step_1);
        indicatorStep2 = view.findViewById(R.id.step_2);
        indicatorStep3 = view.findViewById(R.id.step_3);
        indicatorStep4 = view.findViewById(R.id.step_4);
        indicatorStep5 = view.findViewById(R.id.step_5);

        txtListen = view.findViewById(R.id.txt_listen);
        txtSelect = view.findViewById(R.id.txt_select_character);
        txtRecognize = view.findViewById(R.id.txt_recognize);
        txtRecord  = view.findViewById(R.id.txt_record);
        txtReplay  = view.findViewById(R.id.txt_replay);

        txtStep1 = view.findViewById(R.id.txt_step_1);
        txtStep2 = view.findViewById(R.id.txt_step_2);
        txtStep3 = view.findViewById(R.id.txt_step_3);
        txtStep4 = view.findViewById(R.id.txt_step_4);
        txtStep5 = view.findViewById(R.id.txt_step_5);

        line1 = view.findViewById(R.id.line_1);
        line2 = view.findViewById(R.id.line_2);
        line3 = view.findViewById(R.id.line_3);
        line4 = view.findViewById(R.id.line_4);

        imgClose = view.findViewById(R.id.img_close);
        layoutText = view.findViewById(R.id.layout_text);

        currentPos = 1;
        // The close icon never changes state itself; it only reports onStepFinish, and a tap does
        // nothing while no listener is set.
        imgClose.setOnClickListener(v -> {
            if(listener != null){
                listener.onStepFinish();
            }
        });

        mApp = (UILApplication) mContext.getApplicationContext();
        // These pixel sizes are kept in fields because the line-width formula, the centering
        // margin and the label positioning below all reuse them, so changing one dp value shifts
        // every one of those results.
        indicatorSize = CommonUtils.convertDpToPx(25,mContext);
        paddingLeft = CommonUtils.convertDpToPx(13,mContext);
        imgCloseSize = CommonUtils.convertDpToPx(24,mContext);

        // All five circles get the same square size so that the line widths computed below fit
        // between them.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) indicatorStep1.getLayoutParams();
        layoutParams.width = indicatorSize;
        layoutParams.height = indicatorSize;
        indicatorStep1.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) indicatorStep2.getLayoutParams();
        layoutParams.width = indicatorSize;
        layoutParams.height = indicatorSize;
        indicatorStep2.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) indicatorStep3.getLayoutParams();
        layoutParams.width = indicatorSize;
        layoutParams.height = indicatorSize;
        indicatorStep3.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) indicatorStep4.getLayoutParams();
        layoutParams.width = indicatorSize;
        layoutParams.height = indicatorSize;
        indicatorStep4.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) indicatorStep5.getLayoutParams();
        layoutParams.width = indicatorSize;
        layoutParams.height = indicatorSize;
        indicatorStep5.setLayoutParams(layoutParams);

        //Padding
        int paddingTopBottom = CommonUtils.convertDpToPx(10,mContext);
        // The row and the label strip share the same left and right padding so labels stay aligned
        // with their circles horizontally.
        layoutRoot.setPadding(paddingLeft,paddingTopBottom,paddingLeft,paddingTopBottom);
        layoutText.setPadding(paddingLeft,0,paddingLeft,paddingTopBottom);

        layoutParams = (LayoutParams) imgClose.getLayoutParams();
        layoutParams.width = imgCloseSize;
        layoutParams.height = imgCloseSize;
        layoutParams.leftMargin = paddingLeft;
        layoutParams.topMargin = imgCloseSize/2;
        imgClose.setLayoutParams(layoutParams);

        // Splits the width left after the side padding, four circle widths, one more paddingLeft
        // and the close icon among three lines; for example, with a 1080 px screen, indicatorSize
        // 75, paddingLeft 39 and imgCloseSize 72, this gives (1080 - 78 - 300 - 39 - 72) / 3 = 197
        // px.
        int lineWidth = (mApp.getWidthScreen() -
                paddingLeft*2 -
                indicatorSize*4 -
                paddingLeft -
                imgCloseSize) / 3;

        layoutParams = (LayoutParams) line1.getLayoutParams();
        layoutParams.width = lineWidth;
        layoutParams.height = indicatorSize;
        line1.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) line2.getLayoutParams();
        layoutParams.width = lineWidth;
        layoutParams.height = indicatorSize;
        line2.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) line3.getLayoutParams();
        layoutParams.width = lineWidth;
        layoutParams.height = indicatorSize;
        line3.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) line4.getLayoutParams();
        layoutParams.width = lineWidth;
        layoutParams.height = indicatorSize;
        line4.setLayoutParams(layoutParams);

        // Width left after three circles and two lines, the padding and the close icon; with the
        // same numbers, 1080 - 78 - 225 - 39 - 394 - 72 = 272 px, so step 1 gets a 136 px left
        // margin.
        witdhDefault = mApp.getWidthScreen() -
                paddingLeft*2 -
                indicatorSize*3 -
                paddingLeft -
                lineWidth*2 -
                imgCloseSize;
        layoutParams = (LayoutParams) indicatorStep1.getLayoutParams();
        layoutParams.leftMargin = witdhDefault/2;
        indicatorStep1.setLayoutParams(layoutParams);

        //Indicator
        getPositionView(indicatorStep1,txtListen);
        getPositionView(indicatorStep2,txtSelect);
        getPositionView(indicatorStep3,txtRecognize);
        getPositionView(indicatorStep4,txtRecord);
        getPositionView(indicatorStep5,txtReplay);
        // Start in the three-step layout: steps 4 and 5, the lines before them and their labels
        // are set to GONE, so they take no space in the row.
        indicatorStep4.setVisibility(View.GONE);
        indicatorStep5.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line4.setVisibility(View.GONE);
        txtRecord.setVisibility(View.GONE);
        txtReplay.setVisibility(View.GONE);


        // Each circle reports its fixed step number, from 1 to 5; the guard drops taps on the step
        // already stored in currentPos.
        indicatorStep1.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPos == 1) return;
                if(listener != null){
                    listener.onStepSelected(1);
                }
            }
        });

        indicatorStep2.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPos == 2) return;
                if(listener != null){
                    listener.onStepSelected(2);
                }
            }
        });

        indicatorStep3.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPos == 3) return;
                if(listener != null){
                    listener.onStepSelected(3);
                }
            }
        });

        indicatorStep4.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPos == 4) return;
                if(listener != null){
                    listener.onStepSelected(4);
                }
            }
        });

        indicatorStep5.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPos == 5) return;
                if(listener != null){
                    listener.onStepSelected(5);
                }
            }
        });

    }

    public void setOnIndicatorListener(IndicatorSelectListener listener){
        this.listener = listener;
    }

    /**
     * onStepSelected receives the tapped circle's number from 1 to 5, and onStepFinish comes from
     * the close icon.
     */
    public interface IndicatorSelectListener{
        void onStepSelected(int step);
        void onStepFinish();
    }

    /**
     * Each getPositionView call overwrites this with its newly created listener, so it refers only
     * to the most recent one.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    // Centers the label under the step indicator once the indicator has been laid out
    private void getPositionView(View view, TextView imgArrow){
        // Runs on every global layout pass until the circle has a real width, reading the circle's
        // on-screen bounds and the label's natural width.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                Rect bounds = new Rect();
                view.getGlobalVisibleRect(bounds);

                int width = bounds.width();
                int measureWidth = getMeasureOfView(imgArrow) / 2;

                // Offset that centers the label on the circle; for example, a 75 px circle and a
                // 120 px label give 60 - 37 = 23 px.
                int padding = measureWidth - width/2;

                LayoutParams params = (LayoutParams) imgArrow.getLayoutParams();
                // Continuing the example with a circle whose global left is 300, paddingLeft 39
                // and imgCloseSize 72, the label's left margin is 300 - 23 - 78 - 72 = 127 px.
                int leftMargin = bounds.left - padding - paddingLeft*2 - imgCloseSize;
                // Only a changed margin asks for a new layout, so a listener left waiting does not
                // start another pass that would call it again.
                if (params.leftMargin != leftMargin) {
                    params.leftMargin = leftMargin;
                    imgArrow.setLayoutParams(params);
                }

                // While the circle is not yet laid out its visible width is 0, so the listener
                // stays registered and retries on later layout passes; a GONE circle drops it,
                // and showing the circle again registers a new one.
                if (width != 0 || view.getVisibility() == View.GONE)
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }

        };

        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Measuring with an unspecified width spec yields the view's natural content width,
     * independent of the width it currently has in its parent.
     */
    public int getMeasureOfView(View view){
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }

    /**
     * Resets every circle to the disabled background with white numbers and every label to the
     * normal typeface, so updateStep can then highlight exactly one step.
     */
    private void disableAllStep(){
        indicatorStep1.setBackgroundResource(R.drawable.circle_disable);
        txtStep1.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        indicatorStep2.setBackgroundResource(R.drawable.circle_disable);
        txtStep2.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        indicatorStep3.setBackgroundResource(R.drawable.circle_disable);
        txtStep3.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        indicatorStep4.setBackgroundResource(R.drawable.circle_disable);
        txtStep4.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        indicatorStep5.setBackgroundResource(R.drawable.circle_disable);
        txtStep5.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        txtListen.setTypeface(Typeface.DEFAULT);
        txtSelect.setTypeface(Typeface.DEFAULT);
        txtRecognize.setTypeface(Typeface.DEFAULT);
        txtRecord.setTypeface(Typeface.DEFAULT);
        txtReplay.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Pops the circle to 1.5 times its size over 300 ms, then back to normal over 200 ms; the
     * background and number colour change at once, before the animation plays.
     */
    private void enableStep(final RelativeLayout layoutStep, TextView step){

        layoutStep.animate()
            .scaleX(1.5f)
            .scaleY(1.5f)
            .setDuration(300)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    layoutStep.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                }
            });

        layoutStep.setBackgroundResource(R.drawable.circle_selected);
        step.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

    }

    /**
     * Switches to the wider layout: step 1 moves from the centered margin to the plain left
     * padding, and the labels of the steps being shown are repositioned because the circle
     * positions change. indicatorStep4, line3 and txtRecord are left as they are.
     */
    public void addRecordStep(boolean isNextStep){

        LayoutParams layoutParams = (LayoutParams) indicatorStep1.getLayoutParams();
        layoutParams.leftMargin = paddingLeft;
        indicatorStep1.setLayoutParams(layoutParams);

        getPositionView(indicatorStep1,txtListen);
        getPositionView(indicatorStep2,txtSelect);
        getPositionView(indicatorStep3,txtRecognize);
        getPositionView(indicatorStep5,txtReplay);

        indicatorStep5.setVisibility(View.VISIBLE);
        line4.setVisibility(View.VISIBLE);
        txtReplay.setVisibility(View.VISIBLE);

        if(isNextStep) {
            // Scrolls by the elapsed milliseconds, ticking about every 20 ms for 2 s; for example,
            // at 1500 ms remaining the scroll position is 500 px.
            new CountDownTimer(2000, 20) {
                public void onTick(long millisUntilFinished) {
                    long scrollX = 2000 - millisUntilFinished;
                    scrollView.scrollTo((int) (scrollX), 0);
                }

                public void onFinish() {

                }
            }.start();
        }
    }

    /**
     * Returns to the initial three-step layout, restores the centered margin from witdhDefault,
     * then repositions all five labels.
     */
    public void removeRecordStep(boolean isNextStep){

        indicatorStep4.setVisibility(View.GONE);
        indicatorStep5.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line4.setVisibility(View.GONE);
        txtRecord.setVisibility(View.GONE);
        txtReplay.setVisibility(View.GONE);

        LayoutParams layoutParams = (LayoutParams) indicatorStep1.getLayoutParams();
        layoutParams.leftMargin = witdhDefault/2;
        indicatorStep1.setLayoutParams(layoutParams);

        getPositionView(indicatorStep1,txtListen);
        getPositionView(indicatorStep2,txtSelect);
        getPositionView(indicatorStep3,txtRecognize);
        getPositionView(indicatorStep4,txtRecord);
        getPositionView(indicatorStep5,txtReplay);

    }
    /**
     * Positions 1 to 3 highlight the matching circle and bold its label. A value outside 1 to 5
     * leaves every step disabled but is still stored in currentPos, and the click handlers then
     * compare taps against that value.
     */
    public void updateStep(int position){
        disableAllStep();
        switch (position){
            case 1:
                enableStep(indicatorStep1, txtStep1);
                txtListen.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 2:
                enableStep(indicatorStep2, txtStep2);
                txtSelect.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 3:
                enableStep(indicatorStep3, txtStep3);
                txtRecognize.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 4:
                enableStep(indicatorStep5, txtStep5);
                txtReplay.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 5:
                enableStep(indicatorStep5, txtStep5);
                txtReplay.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }

        currentPos = position;
    }

    public int getCurrentPos(){
        return currentPos;
    }

}
