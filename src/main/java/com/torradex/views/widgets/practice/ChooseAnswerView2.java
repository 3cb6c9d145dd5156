/*
 * Shows up to four answer choices as square cells sized from the screen width and reports the text
 * of the tapped choice to a ChooseAnswerListener. Construction inflates the cells, sizes them,
 * hides them and routes their taps to onClick; setChoices then fills and reveals them in order.
 * Each tap goes to selectAnswer, which restyles all four cells so that only the tapped one is
 * highlighted, and then calls the listener. The view keeps no chosen index or list of choices; the
 * selection exists only in the cells' colours.
 */
package com.torradex.views.widgets.practice;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torradex.R;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class ChooseAnswerView2 extends LinearLayout implements CustomClick.OnClickListener {

    /**
     * Receives the text of the tapped cell exactly as it is shown.
     */
    public interface ChooseAnswerListener {
        void onChoose(String answer);
    }

    private Context mContext;
    private FrameLayout lyAnswerA, lyAnswerB, lyAnswerC, lyAnswerD;
    private TextView txtAnswerA, txtAnswerB, txtAnswerC, txtAnswerD;
    private ChooseAnswerListener mListener;

    public ChooseAnswerView2(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChooseAnswerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setOnItemClickListener(ChooseAnswerListener listener) {
        this.mListener = listener;
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_selection_practice, this, true);
        initComponents(view);
    }

    private void initComponents(View view) {
        lyAnswerA = view.findViewById(R.id.layout_answer_a);
        lyAnswerB = view.findViewById(R.id.layout_answer_b);
        lyAnswerC = view.findViewById(R.id.layout_answer_c);
        lyAnswerD = view.findViewById(R.id.layout_answer_d);

        txtAnswerA = view.findViewById(R.id.txt_answer_a);
        txtAnswerB = view.findViewById(R.id.txt_answer_b);
        txtAnswerC = view.findViewById(R.id.txt_answer_c);
        txtAnswerD = view.findViewById(R.id.txt_answer_d);

        // Sizing happens only once, during construction, so a later change in screen width takes
        // effect only when the view is built again.
        calculateAnswerViewSize(lyAnswerA);
        calculateAnswerViewSize(lyAnswerB);
        calculateAnswerViewSize(lyAnswerC);
        calculateAnswerViewSize(lyAnswerD);

        lyAnswerA.setVisibility(View.GONE);
        lyAnswerB.setVisibility(View.GONE);
        lyAnswerC.setVisibility(View.GONE);
        lyAnswerD.setVisibility(View.GONE);

        // Only the four cell layouts are registered with the CustomClick, whose listener is this
        // view.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(lyAnswerA);
        customClick.setView(lyAnswerB);
        customClick.setView(lyAnswerC);
        customClick.setView(lyAnswerD);
    }

    /**
     * Makes the cell square, with a side of half the screen width after a 60 dp margin converted
     * by CommonUtils is taken off. For a 1080 px wide display where 60 dp comes to 180 px, each
     * side is (1080 - 180) / 2 = 450 px. The cast needs the view to be built with an Activity
     * context; any other context throws ClassCastException. From API 17, getRealMetrics gives the
     * full display size including system bars, and older versions use getMetrics.
     */
    private void calculateAnswerViewSize(View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        int space = CommonUtils.convertDpToPx(60, mContext);
        int screenWidth = metrics.widthPixels - space;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = screenWidth / 2;
        layoutParams.width = screenWidth / 2;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Indexes 0 to 3 fill cells A to D and make them visible; extra entries are ignored and the
     * list is not kept. Cells beyond the list's size keep their current visibility.
     */
    public void setChoices(ArrayList<String> listAnswers) {
        for (int i = 0; i < listAnswers.size(); i++) {
            switch (i) {
                case 0:
                    txtAnswerA.setText(listAnswers.get(0));
                    lyAnswerA.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    txtAnswerB.setText(listAnswers.get(1));
                    lyAnswerB.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    txtAnswerC.setText(listAnswers.get(2));
                    lyAnswerC.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    txtAnswerD.setText(listAnswers.get(3));
                    lyAnswerD.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each cell id to its index from 0 to 3; the radio-button ids share those cases.
        switch (v.getId()) {
            case R.id.layout_answer_a:
            case R.id.rdb_answer_a:
                selectAnswer(0);
                break;
            case R.id.layout_answer_b:
            case R.id.rdb_answer_b:
                selectAnswer(1);
                break;
            case R.id.layout_answer_c:
            case R.id.rdb_answer_c:
                selectAnswer(2);
                break;
            case R.id.layout_answer_d:
            case R.id.rdb_answer_d:
                selectAnswer(3);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four cells to grey text on a white tint, then gives the tapped cell
     * primary-coloured text on a blue_100 tint and reads its text as the answer. Resetting first
     * is why a second tap moves the highlight instead of adding another one. Every cell is first
     * set to a 3 dp elevation, and the tapped cell is then lowered to zero.
     */
    private void selectAnswer(int which) {
        txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));

        lyAnswerA.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.white));
        lyAnswerB.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.white));
        lyAnswerC.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.white));
        lyAnswerD.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.white));

        lyAnswerA.setElevation(CommonUtils.convertDpToPx(3, mContext));
        lyAnswerB.setElevation(CommonUtils.convertDpToPx(3, mContext));
        lyAnswerC.setElevation(CommonUtils.convertDpToPx(3, mContext));
        lyAnswerD.setElevation(CommonUtils.convertDpToPx(3, mContext));

        String answer = "";
        switch (which) {
            case 0:
                txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                lyAnswerA.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.blue_100));
                lyAnswerA.setElevation(CommonUtils.convertDpToPx(0, mContext));
                answer = txtAnswerA.getText().toString();
                break;
            case 1:
                txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                lyAnswerB.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.blue_100));
                lyAnswerB.setElevation(CommonUtils.convertDpToPx(0, mContext));
                answer = txtAnswerB.getText().toString();
                break;
            case 2:
                txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                lyAnswerC.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.blue_100));
                lyAnswerC.setElevation(CommonUtils.convertDpToPx(0, mContext));
                answer = txtAnswerC.getText().toString();
                break;
            case 3:
                txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                lyAnswerD.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.blue_100));
                lyAnswerD.setElevation(CommonUtils.convertDpToPx(0, mContext));
                answer = txtAnswerD.getText().toString();
                break;
        }

        // Called after the restyle, so the listener sees the new highlight already applied; with
        // no listener, a tap only changes the look.
        if (mListener != null)
            mListener.onChoose(answer);
    }
}
