/*
 * Shows one link-column vocabulary question, which reaches the fragment serialized under argument
 * key "111". The title is shown, and LinkColumnView is filled from the question's inputs with this
 * fragment as its completion listener. Each completion report goes to the host so it can show or
 * hide its check button, and the host later asks getResult for the answer.
 */
package com.torradex.fragments.skills.vocabulary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.practice.LinkColumnView;

public class PracticeLinkColumnFragment extends Fragment implements LinkColumnView.OnCompleteListener {

	private TextView txtTitle;
	private Context mContext;
	private LinkColumnView linkColumnView;

	private OnShowBtnCheckListener mListener;
	private VocabularyQuestion mQuestion;

	public static PracticeLinkColumnFragment newInstance(VocabularyQuestion data) {
		PracticeLinkColumnFragment fragment = new PracticeLinkColumnFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("111", data);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a PracticeVocabularyActivity; any other host makes this cast throw
		// ClassCastException.
		mListener = (PracticeVocabularyActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mQuestion = (VocabularyQuestion) getArguments()
					.getSerializable("111");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(
				R.layout.fragment_word_practice_link_column, container, false);
		initComponents(view);
		return view;
	}

	private void initComponents(View view) {
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		linkColumnView = (LinkColumnView) view
				.findViewById(R.id.link_column_view);

		txtTitle.setText(mQuestion.getTitle());
		initPractice();
	}

	private void initPractice() {
		// Passing this lets the view call onComplete whenever its completion state changes.
		linkColumnView.initList(this, mQuestion.getLcInputs());
	}

	public boolean getResult() {
		return linkColumnView.getResult();
	}

	@Override
	public void onComplete(boolean isFinish) {
		// The view's isFinish flag is passed to the host unchanged.
		mListener.onShowBtnCheck(isFinish);
	}
}
