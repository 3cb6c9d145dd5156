/*
 * Runs a word-ordering exercise: each choice of the question becomes a tappable word in the
 * candidate area and an empty slot in the answer area. Tapping a word hides it and fills the next
 * empty slot through updateResult. Tapping a filled slot sends its word back and appends a fresh
 * empty slot. currentPos, listResult, answerWord and ordinarily are shared state that keeps the
 * slots, the answer text and the candidate buttons in step. When the last slot fills, the host is
 * told to show its check button, and isRight compares the joined answer with the English sentence.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PracticeSeeAndSortFragment extends Fragment {

	/**
	 * Index in listResult of the first empty slot; slots 0 to currentPos-1 always hold words.
	 */
	private int currentPos = 0;
	/**
	 * Next view id for a slot's underline. Ids must be distinct so a word can be placed ABOVE its
	 * own line by id; the counter starts at 1 and only grows.
	 */
	private int id = 1;
	private Context mContext;
	private FlowLayout layoutSort;
	private FlowLayout layoutCandidate;
	/**
	 * Candidate words still on offer; a word leaves this list when tapped and comes back when its
	 * slot is cleared.
	 */
	private ArrayList<TextView> arrayButtonAnswer = new ArrayList<>();
	/**
	 * All candidate buttons in choice order, so index i is the button for choice i; this list
	 * never shrinks.
	 */
	private ArrayList<TextView> listButton = new ArrayList<>();
	/**
	 * Maps each placed candidate button to its choice index, so a cleared slot can find its button
	 * by text.
	 */
	private HashMap<TextView,Integer> ordinarily =new HashMap<>();
	/**
	 * Answer slots in on-screen order; each holds its underline as child 0 and, once filled, the
	 * word as child 1.
	 */
	private ArrayList<RelativeLayout> listResult = new ArrayList<>();
	private TextView txtSentence;
	private ListenQuestion mQuestion;
	/**
	 * Placed words in slot order, joined by isRight.
	 */
	private ArrayList<String> answerWord = new ArrayList<>();
	private OnShowBtnCheckListener mListener;

	public static PracticeSeeAndSortFragment newInstance(ListenQuestion _question) {
		PracticeSeeAndSortFragment _fragment = new PracticeSeeAndSortFragment();
		Bundle args = new Bundle();
		args.putSerializable("111", _question);
		_fragment.setArguments(args);
		return _fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        	// Without arguments this stays null and initComponents then fails on mQuestion, so
        	// create the fragment through newInstance.
        	mQuestion = (ListenQuestion)getArguments().getSerializable("111");
        }
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be PracticeSentenceActivity; any other host throws
        // ClassCastException here.
        mListener = (PracticeSentenceActivity) context;

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext  = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_sentence_practice_see_and_sort,
				container, false);
		initComponents(rootView);

		return rootView;
	}

	private void initComponents(View rootView) {
        layoutSort = rootView.findViewById(R.id.layout_sort);
		layoutCandidate = rootView.findViewById(R.id.layout_candidate);
        txtSentence = rootView.findViewById(R.id.txt_sentence);
        txtSentence.setText(mQuestion.getViText());

		// Candidates are built before slots, and both loops run once per choice, so there are
		// exactly as many slots as words.
		setupViewSortQuestion();
        setupResultView();
		initAudio();
    }

	private void setupResultView(){
	    layoutSort.removeAllViews();
	    listResult.clear();
	    answerWord.clear();
	    currentPos = 0;
	    for (int i = 0; i < mQuestion.getChoices().size(); i++){
            RelativeLayout resultWord = new RelativeLayout(mContext);
            // Each slot is 60dp tall with 5dp left and top margins; the word sits above an
            // underline at the bottom.
            resultWord.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.convertDpToPx(60, mContext)));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultWord.getLayoutParams();
            params.leftMargin = CommonUtils.convertDpToPx(5, mContext);
            params.topMargin = CommonUtils.convertDpToPx(5, mContext);

            resultWord.setLayoutParams(params);
            View view = new View(mContext);
            view.setId(id);
            id ++;
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_500));
            resultWord.addView(view);
            int width = CommonUtils.convertDpToPx(50, mContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, CommonUtils.convertDpToPx(1, mContext));
            // The first slot starts highlighted with a thicker, darker 2dp line to show where the
            // next word goes.
            if (i == 0){
                layoutParams.height = CommonUtils.convertDpToPx(2, mContext);
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_700));
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(layoutParams);
            layoutSort.addView(resultWord);

            listResult.add(resultWord);
        }
    }

	private void setupViewSortQuestion() {
        layoutCandidate.removeAllViews();
        listButton.clear();
        arrayButtonAnswer.clear();
        ordinarily.clear();
        for (int i = 0; i < mQuestion.getChoices().size(); i++){
			final TextView txtWord = new TextView(mContext);
			txtWord.setTextSize(20);
			listButton.add(txtWord);

			txtWord.setTextColor(ContextCompat.getColor(mContext,R.color.grey_600));
			txtWord.setGravity(Gravity.CENTER);
			txtWord.setText((CharSequence) mQuestion.getChoices().get(i));
			txtWord.setBackgroundResource(R.drawable.cell_setence);
			txtWord.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.white));

			int size = CommonUtils.convertDpToPx(50, mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
			params.leftMargin = 0;
			params.topMargin = CommonUtils.convertDpToPx(5, mContext);
			params.bottomMargin = CommonUtils.convertDpToPx(5, mContext);
			params.gravity = Gravity.CENTER;
			params.rightMargin = CommonUtils.convertDpToPx(10, mContext);
			txtWord.setLayoutParams(params);
			txtWord.setPadding(CommonUtils.convertDpToPx(10, mContext), 0, CommonUtils.convertDpToPx(10, mContext), 0);
			arrayButtonAnswer.add(txtWord);
			// Copied to a final local so the click lambda can record this word's index.
			final int positon = i;

			// A tap hides the word rather than removing it, so the flow layout keeps its place;
			// the tap fills the current slot, then records the index for getPositionWord.
			txtWord.setOnClickListener(view -> {
				txtWord.setVisibility(View.INVISIBLE);
				arrayButtonAnswer.remove(txtWord);
				updateResult(txtWord.getText().toString());
				ordinarily.put(txtWord,positon);
			});

			layoutCandidate.addView(txtWord);
		}
	}

	private void updateResult(String text) {
		// Fills the slot at currentPos. Each candidate can be tapped only once before it is
		// hidden, so the number of taps never exceeds the number of slots and this index stays in
		// range.
		RelativeLayout rLayout = listResult.get(currentPos);
        TextView txtWord = new TextView(mContext);
        txtWord.setTextSize(20);
        txtWord.setTextColor(ContextCompat.getColor(mContext, R.color.grey_500));
        txtWord.setText(text);
        txtWord.setBackgroundResource(R.drawable.cell_setence);
        txtWord.setGravity(Gravity.CENTER);
        txtWord.setPadding(CommonUtils.convertDpToPx(10, mContext), 0, CommonUtils.convertDpToPx(10, mContext), 0);
        // Added after the underline, so the word is child 1 and the line stays child 0;
        // setClickToRemoveResult relies on this order.
        rLayout.addView(txtWord);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtWord.getLayoutParams();
        // Anchors the word above the underline by the line's id and centres it in the slot.
        params.addRule(RelativeLayout.ABOVE, rLayout.getChildAt(0).getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtWord.setLayoutParams(params);

        answerWord.add(text);

        // Measuring with unspecified specs gives the text's natural width, which is used below to
        // fit the underline to the word. For example, a 72px-wide word turns the 50dp line into a
        // 72px-wide, 1dp line.
        txtWord.measure(0, 0);
        View lineResult = listResult.get(currentPos).getChildAt(0);
        RelativeLayout.LayoutParams lineResultParam = (RelativeLayout.LayoutParams) lineResult.getLayoutParams();
        lineResultParam.height = CommonUtils.convertDpToPx(1, mContext);
        lineResultParam.width = txtWord.getMeasuredWidth();
        lineResultParam.setMargins(0, CommonUtils.convertDpToPx(5, mContext), 0, 0);
        lineResult.setLayoutParams(lineResultParam);

        // Moves the highlight to the next slot as a 3dp dark line. When the slot just filled was
        // the last one, every slot is full and the check button is shown instead.
        if (currentPos + 1 < listResult.size()){
            View nextResultLine = listResult.get(currentPos + 1).getChildAt(0);
            nextResultLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_700));
            RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) nextResultLine.getLayoutParams();
            parames.height = CommonUtils.convertDpToPx(3, mContext);
            nextResultLine.setLayoutParams(parames);
        }else {
            if (mListener != null){
                mListener.onShowBtnCheck(true);
            }
        }
        currentPos ++;
        // Only a filled slot gets a click handler, so empty slots ignore taps.
        setClickToRemoveResult(rLayout);
    }

	private void setClickToRemoveResult(RelativeLayout rLayout) {
        // Undoing a word hides the check button first, because the answer is no longer complete.
        rLayout.setOnClickListener(view -> {
			if (mListener != null){
				mListener.onShowBtnCheck(false);
			}
            TextView word = (TextView) rLayout.getChildAt(1);
            // Removes the entry at this slot's position, since filled slots and the answer share
            // the same order.
            answerWord.remove(listResult.indexOf(rLayout));
            // Recovers the choice index, and through it the original button, by matching text in
            // ordinarily.
            int position = getPositionWord(word.getText().toString());
            TextView wordButton = listButton.get(position);
            arrayButtonAnswer.add(wordButton);
            wordButton.setVisibility(View.VISIBLE);

            // The slot is dropped from its place and a blank one is appended at the end. Later
            // filled slots shift left, so the filled slots stay together at the front, and
            // decrementing currentPos then points at the first blank. For example, with 4 slots
            // and 3 filled (currentPos 3), clearing slot 1 leaves 2 filled slots and currentPos 2.
            layoutSort.removeView(rLayout);
            listResult.remove(rLayout);

            RelativeLayout mResultWord = new RelativeLayout(mContext);
            mResultWord.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.convertDpToPx(60, mContext)));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mResultWord.getLayoutParams();
            params.leftMargin = CommonUtils.convertDpToPx(5, mContext);
            params.topMargin = CommonUtils.convertDpToPx(5, mContext);

            mResultWord.setLayoutParams(params);

            View view1 = new View(mContext);
            view1.setId(id);
            id ++;
            view1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_500));
            mResultWord.addView(view1);

            int width = CommonUtils.convertDpToPx(50, mContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, CommonUtils.convertDpToPx(1, mContext));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view1.setLayoutParams(layoutParams);
            layoutSort.addView(mResultWord);

            listResult.add(mResultWord);
            currentPos --;
        });
    }

	/**
	 * Scans ordinarily for the first entry, in the map's iteration order, whose button text equals
	 * s. It removes that entry and returns its index, or returns -1 when nothing matches.
	 */
	private int getPositionWord(String s) {
        int position = -1;
        TextView key = null;
        for (Map.Entry<TextView, Integer> entry : ordinarily.entrySet()) {
            if (entry.getKey().getText().toString().equals(s)) {
                key = entry.getKey();
                position = entry.getValue();
                break;
            }
        }
	    ordinarily.remove(key);
        return position;
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	public void clearAudio() {

	}

	public boolean isRight() {
	    String answer = "";
	    for(String word : answerWord){
	        if (answer.equals("")){
	            answer = word;
            }else {
                answer += " " + word;
            }
        }
        return  CommonProcessUtils.checkMatchingSentence(mQuestion.getEnText(), answer);
    }

	public void initAudio() {

	}


	public void playAudio() {

	}
}
