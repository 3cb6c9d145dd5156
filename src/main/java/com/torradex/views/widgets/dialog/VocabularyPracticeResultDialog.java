/*
 * Shows the outcome of a vocabulary or sentence practice round. The items the user got wrong are
 * listed in a RecyclerView, or a pass message appears when there are none. onCreateView reads the
 * practice type, the total and the item list from the arguments and builds the failure list;
 * initComponents then picks the adapter and the texts. Button presses go to a
 * ResultCallBackListener for continuing or finishing, and onPause asks the list adapters to clear
 * their audio. The back key does nothing.
 */
package com.torradex.views.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.sentence.SentenceFailurePracticeAdapter;
import com.torradex.views.adapters.skills.vocabulary.WordFailurePracticeAdapter;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.recyclerview.MarginDividerItemDecoration;

import java.util.ArrayList;

public class VocabularyPracticeResultDialog extends DialogFragment 
        implements CustomClick.OnClickListener {
	
	private LinearLayout layoutPass;
	private RelativeLayout layoutWrong;
	private Button btnContinue;
	/**
	 * Items shown as wrong answers: Vocabulary objects for the vocabulary type, and whatever list
	 * the caller serialised otherwise; its size chooses the pass or fail layout and feeds the
	 * counts.
	 */
	private ArrayList<Object> arrayFailure;
	private TextView txtTotal;
	private TextView txtResult;
	private RecyclerView listWrong;
	private WordFailurePracticeAdapter adapterVocabulary;
	private SentenceFailurePracticeAdapter adapterSentence;
	private Context mContext;
	private ResultCallBackListener listener;
	private Button btnOK;
	private Button btnCancel;
	private TextView txtRestudy;
	/**
	 * Total number of items practised, from the "Total" argument; the failure count is subtracted
	 * from it to show the correct count.
	 */
	private int count;

	/**
	 * Layout-hide-navigation lets content lay out as if the navigation bar were absent, so the
	 * layout does not shift when the bar briefly appears.
	 */
	public int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	
	public void setOnResultCallBack(ResultCallBackListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		//remove title dialog
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		hideNavigation(uiOptions);
		// Arguments must be present with "Total" as an int, "112" as the practice type and "111"
		// as a serialised list; the type string must not be null because equals is called on it.
		Bundle bundle = getArguments();
		count = bundle.getInt("Total");

		// For vocabulary, only words not marked as understood become failures, so a list of 10
		// with 3 not understood yields 3 failures.
		if (bundle.getString("112").equals("vocabulary")) {
			arrayFailure = new ArrayList<Object>();

			ArrayList<Vocabulary> array = ((ArrayList<Vocabulary>) bundle.getSerializable("111"));

			for (Vocabulary vocal : array) {
				if (!vocal.isUnderStand()) {
					arrayFailure.add(vocal);
				}
			}

		}
		else {
			// Any other type uses the passed list unchanged as the failures.
			arrayFailure = ((ArrayList<Object>) bundle.getSerializable("111"));
		}

		View rootView = inflater.inflate(R.layout.dialog_vocabulary_practice_result, container);

		initComponents(rootView);

		return rootView;
	}

	public void hideNavigation(int uiOptions) {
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

	private void initComponents (View rootView) {
		layoutPass = rootView.findViewById(R.id.layout_pass);
		layoutWrong = rootView.findViewById(R.id.layout_wrong_word);
		btnContinue = rootView.findViewById(R.id.btn_login);
		btnOK = rootView.findViewById(R.id.btn_ok);
		btnCancel = rootView.findViewById(R.id.btn_cancel);
		
		txtTotal = rootView.findViewById(R.id.txt_total);
		txtResult = rootView.findViewById(R.id.txt_message);
		listWrong = rootView.findViewById(R.id.list_wrong);
		txtRestudy = rootView.findViewById(R.id.txt_restudy);

		listWrong.setHasFixedSize(true);
		
		// mContext is set in onCreateDialog, which the fragment calls before onCreateView, so it
		// already holds the host activity here.
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		MarginDividerItemDecoration layoutDivider = new MarginDividerItemDecoration(
				mContext);

		listWrong.setLayoutManager(layoutManager);
		listWrong.addItemDecoration(layoutDivider);

		// The type is checked again to pick the adapter: "sentence" gets the sentence adapter, and
		// any other non-vocabulary type leaves the list without an adapter while still using the
		// sentence wording below.
		boolean isVocal = false;

		if (getArguments().getString("112").equals("vocabulary")) {

			isVocal = true;

			adapterVocabulary = new WordFailurePracticeAdapter(mContext, arrayFailure);
			listWrong.setAdapter(adapterVocabulary);
		}
		else {
			if (getArguments().getString("112").equals("sentence")) {
				adapterSentence = new SentenceFailurePracticeAdapter(mContext, arrayFailure);
				listWrong.setAdapter(adapterSentence);
			}
		}

		// With no failures the pass layout shows, and the total count appears in the word or
		// sentence wording.
		if (arrayFailure.size() == 0) {
			if (isVocal) {
				txtTotal.setText(getString(R.string.dialog_practice_pass, String.valueOf(count)));
			}
			else {
				txtTotal.setText(getString(R.string.dialog_practice_pass_sentence, String.valueOf(count)));
			}
			
			txtResult.setText(getString(R.string.dialog_practice_pass_message));
			
			layoutWrong.setVisibility(View.GONE);
			layoutPass.setVisibility(View.VISIBLE);
		}
		else {
			// With failures, the message carries the failure count and is parsed as HTML, and the
			// total shows the correct count; for example, 10 practised with 3 wrong shows 3 in the
			// message and 7 in the total.
			if (isVocal) {
				txtResult.setText(Html.fromHtml(getString(R.string.dialog_practice_failure, String.valueOf(arrayFailure.size()))));

				txtTotal.setText(getString(R.string.dialog_practice_total, String.valueOf(count - arrayFailure.size())));

				txtRestudy.setText(getString(R.string.dialog_practice_restudy));
			}
			else {
				txtResult.setText(Html.fromHtml(getString(R.string.dialog_practice_failure_sentence, String.valueOf(arrayFailure.size()))));

				txtTotal.setText(getString(R.string.dialog_practice_total_sentence, String.valueOf(count - arrayFailure.size())));

				txtRestudy.setText(getString(R.string.dialog_practice_restudy_sentence));
			}
			
			
			layoutWrong.setVisibility(View.VISIBLE);
			layoutPass.setVisibility(View.GONE);
		}

        //custom button click
        CustomClick custom = new CustomClick(this);
        custom.setView(btnOK);
        custom.setView(btnCancel);
        custom.setView(btnContinue);
        
        // More than three wrong items fix the list at 200 dp so further rows scroll inside it; the
        // cast requires the list's parent to be a RelativeLayout.
        if (arrayFailure.size() > 3) {
            int height = CommonUtils.convertDpToPx(200,
                    mContext);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listWrong.getLayoutParams();
			params.height = height;
			listWrong.setLayoutParams(params);
        }
	}

    /**
     * At most one adapter is created, depending on the type; each that exists is told to clear its
     * audio when the dialog pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adapterVocabulary!=null) {
			adapterVocabulary.clearAudio();
		}

		if (adapterSentence!=null) {
			adapterSentence.clearAudio();
		}
    }
    
	@Override
	public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        int width = size.x;
        // Truncates to int, so a 1080 px display gives a 1026 px wide dialog.
        width *= 0.95;
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

		super.onResume();
	}

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mContext = getActivity();

        // The empty override swallows back presses, so the dialog closes only through dismiss
        // calls.
        return new Dialog(mContext, getTheme()) {

            @Override
            public void onBackPressed() {
            }
        };
    }
	
	/**
	 * Only OK dismisses, then asks to continue; the continue button (btn_login id) and cancel both
	 * report finish without dismissing the dialog here.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_login:
			
			if (listener!=null) {
				listener.onFinishPractice();
			}
			
			break;
			
		case R.id.btn_ok:

			dismissAllowingStateLoss();
			
			if (listener!=null) {
				listener.onContinuePractice();
			}
			break;
			
		case R.id.btn_cancel:
			if (listener!=null) {
				listener.onFinishPractice();
			}
			
			break;
		}
		
	}

	
	public interface ResultCallBackListener {
		
		void onContinuePractice();
		void onFinishPractice();
	}

}
