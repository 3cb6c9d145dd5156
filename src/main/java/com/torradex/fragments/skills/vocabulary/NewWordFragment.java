/*
 * Lists vocabulary words in a RecyclerView with sticky headers, using the lesson type and post id
 * passed as arguments; the words themselves arrive later through setData. Each item click checks
 * whether any word is selected and slides the exercise button in or out, growing or shrinking the
 * list's bottom margin to match. haveWordSelected records which of the two states the screen is
 * in, so animations run only when that state changes. The exercise button sends the selected words
 * to DowloadAudioActivity for a result, the next button calls the host's onNextStep, and onPause
 * stops the adapter's audio.
 */
package com.torradex.fragments.skills.vocabulary;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.activities.unuse.read.PreviewReadActivity;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.learnplay.NewWordAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.CustomClick;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

public class NewWordFragment extends Fragment implements CustomClick.OnClickListener,OnItemClickListener {

	/**
	 * Always equals this; it is passed to the adapter as the item click listener.
	 */
	private NewWordFragment mThis;
	private Context mContext;
	/**
	 * Set only when the host is PreviewListenActivity or PreviewReadActivity. Otherwise it stays
	 * null and the next button does nothing.
	 */
	private OnNextStepListener mListener;

	private Button btnDoExercise;
	private Button btnNext;
	private RecyclerView rvNewWord;

	/**
	 * True while the exercise button is shown and the list has its 50 dp bottom margin; false
	 * while the button is hidden and the margin is 0.
	 */
	private boolean haveWordSelected;

	private ValueAnimator mGrowAnimator;

	/**
	 * Starts as the list handed to the adapter. setData replaces it, and onItemClick scans this
	 * field for selected words.
	 */
	private ArrayList<Vocabulary> mListVoca;
	private LessonType mLessonType;
	private String mPostId;

	private NewWordAdapter mNewWordAdapter;

	/**
	 * The keys "111" and "112" are read back in initComponents. lessonType must be the exact name
	 * of a LessonType constant, or valueOf there throws.
	 */
	public static NewWordFragment newInstance(String lessonType, String postId) {
		NewWordFragment fragment = new NewWordFragment();
		Bundle bundle = new Bundle();
		bundle.putString("111", lessonType);
		bundle.putString("112", postId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_word, container,
				false);
		mThis = this;
		initComponents(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The two checks are independent, so the host's type alone decides the listener.
		if (context instanceof PreviewListenActivity) {
			mListener = (PreviewListenActivity) context;
		}
		if (context instanceof PreviewReadActivity) {
			mListener = (PreviewReadActivity) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Called from onCreateView, so getActivity is attached and the arguments set by newInstance
	 * are present.
	 */
	private void initComponents(View view) {
		mContext = getActivity();
		btnDoExercise = (Button) view.findViewById(R.id.btn_do_exercise);
		btnNext = (Button) view.findViewById(R.id.btn_next);
		rvNewWord = (RecyclerView) view.findViewById(R.id.rv_vocabulary);
		// The exercise button starts 60 dp below its place, hidden until a word is selected.
		btnDoExercise.setTranslationY(CommonUtils.convertDpToPx(60, mContext));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvNewWord
				.getLayoutParams();
		// A 0 margin matches the hidden-button state that haveWordSelected false describes.
		lp.bottomMargin = CommonUtils.convertDpToPx(0, mContext);
		rvNewWord.setLayoutParams(lp);
		CustomClick customClick = new CustomClick(this);
		customClick.setView(btnDoExercise);
		customClick.setView(btnNext);

		mLessonType = LessonType.valueOf(getArguments().getString(
				"111"));
		mPostId = getArguments().getString("112");
		mListVoca = new ArrayList<>();
		// The adapter starts empty until setData supplies the words.
		mNewWordAdapter = new NewWordAdapter(mContext, mListVoca, mLessonType);
		rvNewWord.setAdapter(mNewWordAdapter);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		LayoutAnimationController controller = AnimationUtils
				.loadLayoutAnimation(mContext,
						R.anim.layout_animation_fall_down);
		rvNewWord.setLayoutAnimation(controller);
		StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(
				mNewWordAdapter);
		rvNewWord.addItemDecoration(headersDecor);
		rvNewWord.setLayoutManager(mLayoutManager);
		rvNewWord.setNestedScrollingEnabled(false);
		mNewWordAdapter.setOnItemClickListener(mThis);
	}

	/**
	 * The argument must be an ArrayList of Vocabulary. The adapter is refreshed with the same list
	 * object that is kept in the field.
	 */
	public void setData(Object mListVoca) {
		this.mListVoca = (ArrayList<Vocabulary>) mListVoca;
		mNewWordAdapter.refreshList(this.mListVoca);
	}

	public void setShowBtnNext(boolean show) {
		if (show) {
			btnNext.setVisibility(View.VISIBLE);
		} else {
			btnNext.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnDoExercise) {
			ArrayList<Vocabulary> listSelected = new ArrayList<>();
			if (mNewWordAdapter != null) {
				// The selection is read from the adapter's own list.
				for (Vocabulary temp : mNewWordAdapter.getListVocal()) {
					if (temp.isSelect()) {
						listSelected.add(temp);
					}
				}
			}
			// With nothing selected, it shows a toast and does not navigate.
			if (listSelected.size() < 1) {
				CommonUtils.toastShort(mContext,
						mContext.getResources().getString(R.string.toast7));
				return;
			}
			// Before leaving it hides the button, shrinks the margin from 50 dp to 0 over 300 ms
			// and clears the flag, exactly as deselecting the last word does.
			if (haveWordSelected) {
				if (mGrowAnimator != null) {
					mGrowAnimator.cancel();
				}
				ValueAnimator slideAnimator = ValueAnimator.ofFloat(
						CommonUtils.convertDpToPx(50, mContext), 0);
				slideAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								Float value = (Float) animation
										.getAnimatedValue();
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvNewWord
										.getLayoutParams();
								lp.bottomMargin = value.intValue();
								rvNewWord.setLayoutParams(lp);
								rvNewWord.requestLayout();
							}
						});
				slideAnimator.setDuration(300);
				slideAnimator.start();

				AnimUtils.slideDown(btnDoExercise,
						CommonUtils.convertDpToPx(60, mContext));

				haveWordSelected = false;
			}
			// The words travel as the "112" extra alongside the post id and lesson type. Request
			// code 10 sends the result to the host activity's onActivityResult.
			Intent intent = new Intent(mContext, DowloadAudioActivity.class);
			intent.putExtra("999", DowloadType.VOCABULARY);
			intent.putExtra("111", mPostId);
			intent.putExtra("112", listSelected);
			intent.putExtra("113", mLessonType);
			((Activity) mContext).startActivityForResult(intent, 10);
		}
		if (v == btnNext) {
			if (mListener != null) {
				mListener.onNextStep();
			}
		}
	}

	/**
	 * Stops at the first selected word it finds. Selecting a first word with the button hidden
	 * slides it up and grows the margin from 0 to 50 dp over 500 ms. Selecting a second word finds
	 * the flag already true and changes nothing, and deselecting the last word falls through to
	 * the hide branch.
	 */
	@Override
	public void onItemClick(Object item) {
		for (int i = 0; i < mListVoca.size(); i++) {
			if (mListVoca.get(i).isSelect()) {
				if (!haveWordSelected) {
					AnimUtils.slideUp(btnDoExercise, 0);
					ValueAnimator slideAnimator = mGrowAnimator = ValueAnimator.ofFloat(0,
							CommonUtils.convertDpToPx(50, mContext));
					slideAnimator
							.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									Float value = (Float) animation
											.getAnimatedValue();
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvNewWord
											.getLayoutParams();
									// The animated value is in pixels and is applied on every
									// frame; requestLayout makes the list reflow with the new
									// margin.
									lp.bottomMargin = value.intValue();
									rvNewWord.setLayoutParams(lp);
									rvNewWord.requestLayout();
								}
							});
					slideAnimator.setDuration(500);
					slideAnimator.start();
					haveWordSelected = true;
				}
				return;
			}
		}
		// No word is selected: the button is hidden only if it is currently shown.
		if (haveWordSelected) {
			if (mGrowAnimator != null) {
				mGrowAnimator.cancel();
			}
			ValueAnimator slideAnimator = ValueAnimator.ofFloat(
					CommonUtils.convertDpToPx(50, mContext), 0);
			slideAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float value = (Float) animation.getAnimatedValue();
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvNewWord
									.getLayoutParams();
							lp.bottomMargin = value.intValue();
							rvNewWord.setLayoutParams(lp);
							rvNewWord.requestLayout();
						}
					});
			slideAnimator.setDuration(300);
			slideAnimator.start();

			AnimUtils.slideDown(btnDoExercise,
					CommonUtils.convertDpToPx(60, mContext));

			haveWordSelected = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any audio the adapter is playing when the fragment leaves the foreground.
		if (mNewWordAdapter!=null) {
			mNewWordAdapter.clearAudio();
		}
	}
}
