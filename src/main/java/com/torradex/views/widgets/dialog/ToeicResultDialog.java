/*
 * Shows a TOEIC test summary by tallying correct answers from the given Toeic list into a
 * listening row and a reading row, then computing one combined score. It reports the user's choice
 * of review, retest or finish to a registered ToeicResultCallback. The list comes through the
 * constructor and is read once, in initComponents during onCreateView. onCreateDialog runs before
 * that and supplies the host activity as context, and onResume then sizes the window. Immersive
 * flags on the decor view keep the navigation bar hidden while the dialog shows.
 */
package com.torradex.views.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

/***************************************************************************
 * ToeicResultDialog: Toeic test result dialog
 **************************************************************************/

public class ToeicResultDialog extends DialogFragment
		implements CustomClick.OnClickListener {

	private Context mContext;
	
    private TableRow lyListen;
    private TableRow lyRead;
    
    private TextView txtListenCorrectNumber;
    private TextView txtReadCorrectNumber;
    private TextView txtPointNumber;
    
    private Button btnReview;
    private Button btnReTest;
    private Button btnFinish;

	/**
	 * Flags applied to the decor view by hideNavigation; sticky immersive lets a swipe reveal the
	 * bars briefly before they hide again.
	 */
	private int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	
	/**
	 * May be null, in which case both rows stay hidden and every count and the score stay at zero.
	 */
	private ArrayList<Toeic> mListToeic;
	
    /**
     * Optional; each click checks it for null, so the buttons still dismiss the dialog when
     * nothing is registered.
     */
    private ToeicResultCallback callback;
    
    public ToeicResultDialog() {
    }

    public ToeicResultDialog(ArrayList<Toeic> listToeic) {
    	mListToeic = listToeic;
    	Bundle args = new Bundle();
    	args.putSerializable("list toeic", listToeic);
    	setArguments(args);
    }

    public interface ToeicResultCallback {

        void onReview();
        void onFinish();
        void onReTest();
    }

    public void setOnCallback(ToeicResultCallback callback) {

        this.callback = callback;
    }

    
    /**
     * Requests a title-less window before inflating, since window features must be requested
     * before content is attached to the window.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //remove title dialog
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        hideNavigation(uiOptions);
        if (mListToeic == null && getArguments() != null) {
            mListToeic = (ArrayList<Toeic>) getArguments().getSerializable("list toeic");
        }
        View rootView = inflater.inflate(R.layout.dialog_toeic_result,
                container);

        initComponents(rootView);

        return rootView;
    }

    public void hideNavigation(int uiOptions) {
        // Applies the flags only above API 19 and installs a listener that reapplies them whenever
        // a visibility change arrives with the fullscreen bit clear, such as after the bars
        // reappear.
        if (Build.VERSION.SDK_INT > 19) {
            final View decorView = getDialog().getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setOnSystemUiVisibilityChangeListener(
                    visibility -> {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN)
                                == 0) {
                            if (Build.VERSION.SDK_INT > 19) {
                                decorView.setSystemUiVisibility(uiOptions);
                            }
                        }
                    }
            );
        }
    }

    private void initComponents(View rootView) {
    	lyListen = rootView.findViewById(R.id.ly_listen);
    	lyRead = rootView.findViewById(R.id.ly_read);
    	
    	txtListenCorrectNumber = rootView.findViewById(
                R.id.txt_listen_correct_number);
    	txtReadCorrectNumber = rootView.findViewById(
                R.id.txt_read_correct_number);
    	txtPointNumber = rootView.findViewById(
                R.id.txt_point_number);
    	
    	//button
    	btnReview = rootView.findViewById(R.id.btn_review);
    	btnReTest = rootView.findViewById(R.id.btn_retest);
    	btnFinish = rootView.findViewById(R.id.btn_finish);

        //custom button click
        CustomClick custom = new CustomClick(this);
        custom.setView(btnReview);
        custom.setView(btnReTest);
        custom.setView(btnFinish);
        
        // Record whether any listening or reading package was present; they decide both the row
        // visibility and whether that section counts in the score.
        boolean showLY1 = false;
        boolean showLY2 = false;
        
        // Running totals per section: numberRight counts questions answered right, number counts
        // all questions, summed across every package of that section.
        int numberRight1 = 0;
        int number1 = 0;
        int numberRight2 = 0;
        int number2 = 0;
        
        if (mListToeic != null) {
        	for (Toeic toeic : mListToeic) {
				
        		// packages 1-4 are listening parts, 5-7 are reading parts
        		switch (toeic.getPackageId()) {
				case 1:
				case 2:
				case 3:
				case 4:
					showLY1 = true;
					
					// Every question in the package counts toward the total, answered or not;
					// package ids outside 1 to 7 match no case and are ignored.
					for (ToeicQuestion p : toeic.getListQuestion()) {
                        number1 ++;
                        if (p.isAnswerRight()) {
                            numberRight1 ++;
                        }
					}
					break;

				case 5:
				case 6:
				case 7:
					showLY2 = true;
					
					for (ToeicQuestion p : toeic.getListQuestion()) {
                        number2 ++;
                        if (p.isAnswerRight()) {
                            numberRight2 ++;
                        }
					}
					break;

				}
				
			}
        }

        lyListen.setVisibility(showLY1 ? View.VISIBLE : View.GONE);
        lyRead.setVisibility(showLY2 ? View.VISIBLE : View.GONE);
        
        txtListenCorrectNumber.setText(numberRight1 + "/" + number1);
        txtReadCorrectNumber.setText(numberRight2 + "/" + number2);
        
        //caculate point
        int point1 = showLY1 ? (numberRight1 < 2 ? 5 : 5 * (numberRight1 - 1)) : 0;
        int point2 = showLY2 ? (numberRight2 < 2 ? 5 : 5 * (numberRight2 - 1)) : 0;

        // The maximum applies the same rule to the question count, so 10 listening questions give
        // 45; a missing section adds 0 to both the score and the maximum.
        int pointAll = (showLY1 ? (5 * (number1 - 1)) : 0) + (showLY2 ? (5 * (number2 - 1)) : 0);
        
        // For example, listening 7 of 10 and reading 12 of 20 give 30 + 55 over 45 + 95, shown as
        // "85/140".
        txtPointNumber.setText((point1 + point2) + "/" + pointAll);
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        int width = size.x;
        // The compound assignment multiplies as a double and truncates back to int, so a 1080 px
        // wide display gives a 1026 px wide dialog.
        width *= 0.95;
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        
        super.onResume();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        // Pressing back only dismisses; no callback method is called in that case.
        return new Dialog(mContext, getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

	/**
	 * Review dismisses before notifying, while retest and finish notify first and then dismiss;
	 * dismissAllowingStateLoss lets the dismissal go through even after the host's state has been
	 * saved.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_review:
			dismissAllowingStateLoss();
			
			if (callback != null) {
				callback.onReview();
			}
			break;
			
		case R.id.btn_retest:
			if (callback != null) {
				callback.onReTest();
			}
			
			dismissAllowingStateLoss();
			break;
			
		case R.id.btn_finish:
			if (callback != null) {
				callback.onFinish();
			}
			
			dismissAllowingStateLoss();
			break;
		}
		
	}

}
