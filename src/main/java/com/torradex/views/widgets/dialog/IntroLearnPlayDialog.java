/*
 * Presents a seven-step illustrated intro in a non-looping image slider, with an OK button and a
 * checkbox. Pressing OK with the checkbox ticked stores a preference through SharePreference to
 * turn the intro off, then closes the dialog. Like the other dialogs, it hides the title and
 * navigation bar, ignores the back key and sizes itself to 90% of the screen width.
 */
package com.torradex.views.widgets.dialog;

import android.app.Activity;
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
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import bibo.slider.banner.Slider;

import com.torradex.R;
import com.torradex.utils.PicassoImageLoadingService;
import com.torradex.utils.SharePreference;
import com.torradex.views.adapters.learnplay.IntroSliderAdapter;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;
import java.util.List;

public class IntroLearnPlayDialog extends DialogFragment implements CustomClick.OnClickListener {
	private Context mContext;
	public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	private RatingCallBackListener listener;
	private Button btnOK;
	private Slider slider;
	private CheckBox checkBox;

	public interface RatingCallBackListener {
		void onRatingSuccess();
	}

	public void setOnRatingCallBack(RatingCallBackListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		hideNavigation(uiOptions);
		final View view = inflater.inflate(R.layout.dialog_intro_learn_play, container);
		initComponents(view);
		return view;
	}

	public void hideNavigation(int uiOptions) {
		if (Build.VERSION.SDK_INT > 19) {
			final View decorView = getDialog().getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						if (Build.VERSION.SDK_INT > 19) {
							decorView.setSystemUiVisibility(uiOptions);
						}
					}
				}
			});
		}
	}

	private void initComponents(View view) {
		btnOK = view.findViewById(R.id.btn_ok);
		slider = view.findViewById(R.id.banner_slider);
		checkBox = view.findViewById(R.id.checkbox);
		CustomClick customClick = new CustomClick(this);
		customClick.setView(btnOK);
		// Slides appear in list order, step1 through step7.
		final List<Integer> list = new ArrayList<>();
		list.add(R.mipmap.image_step1);
		list.add(R.mipmap.image_step2);
		list.add(R.mipmap.image_step3);
		list.add(R.mipmap.image_step4);
		list.add(R.mipmap.image_step5);
		list.add(R.mipmap.image_step6);
		list.add(R.mipmap.image_step7);

		// The image loader must be installed with Slider.init before any adapter is set.
		// onCreateView already runs on the main thread, so runOnUiThread executes the block at
		// once. The cast holds because mContext is the fragment's activity.
		Slider.init(new PicassoImageLoadingService(mContext));
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				slider.setIndicatorStyle(0);
				slider.setAdapter(new IntroSliderAdapter(list));
				slider.requestFocus();
				slider.requestFocusFromTouch();
				// Looping is off, so swiping stops at the last step.
				slider.setLoopSlides(false);
			}
		});
	}

	/**
	 * Width is 90% of the display; for example, 720 px gives 648.
	 */
	@Override
	public void onResume() {
		Window window = getDialog().getWindow();
		Point size = new Point();
		Display display = window.getWindowManager().getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		window.setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		// Set here because onCreateDialog runs before onCreateView, where initComponents needs the
		// context for the image loader.
		mContext = getActivity();
		return new Dialog(mContext, getTheme()) {
			@Override
			public void onBackPressed() {
				return;
			}
		};
	}

	/**
	 * An unticked checkbox writes nothing, so a value saved earlier stays as it is. Closing goes
	 * through the Dialog itself rather than the fragment's dismiss methods.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_ok) {
			if (checkBox.isChecked()) {
				SharePreference sharePreference = new SharePreference(mContext);
				sharePreference.saveDisableIntroLearnPlay(true);
			}
			getDialog().dismiss();
		}
	}
}
