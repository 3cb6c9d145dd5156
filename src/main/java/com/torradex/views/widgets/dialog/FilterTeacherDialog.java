/*
 * Shows a filter panel for teachers: exclusive teacher-type, region and gender choices, TOEIC and
 * IELTS range bars, and a half-step rating bar, each echoing its value into a text label. Every
 * checkable button routes its changes through one onCheckedChanged, which keeps at most one choice
 * per group checked. The reset icon clears all three groups, and the close icon dismisses the
 * dialog. Creation order matters: onCreateDialog stores the activity context, onCreateView removes
 * the title, applies immersive flags and wires the views, and onResume sizes the window. The back
 * key is swallowed, so the close icon is the only way out.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import bibo.slider.banner.Slider;

import com.torradex.R;
import com.torradex.views.widgets.CustomClick;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FilterTeacherDialog extends DialogFragment implements CustomClick.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Context mContext;
	public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	private RatingCallBackListener listener;
	private Button btnOK;
	private Slider slider;
	private CrystalRangeSeekbar toeicSeekbar, ieltsSeekbar;
	private TextView txtToeicMin, txtToeicMax, txtIeltsMin, txtIeltsMax, txtRating;
	private ImageView imgClose, imgResetFilter;
	private SeekBar seekBarRating;
	private CustomClick customClick;
	private RadioButton rbAllTeacher, rbNatureTeacher, rbVietNameseTeacher, rbStudentTeacher, rbNorth, rbCentral, rbSouth;
	private RadioButton rbMale, rbFemale;

	/**
	 * Each group is kept exclusive by hand: when a button turns on, every button in its group is
	 * unchecked, and then the tapped one is set back on. For example, tapping north while south is
	 * on makes disableAllRegion turn south off, and south's own callback, arriving with false,
	 * just repeats setChecked(false); north is then re-checked. Gender works differently, by
	 * unchecking only the opposite button. Callbacks with false, which those nested
	 * setChecked(false) calls produce, only re-assert the unchecked state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {

			case R.id.rb_all_teacher:
				if (isChecked) {
					disableAllTeacher();
				}
				rbAllTeacher.setChecked(isChecked);
				break;
			case R.id.rb_nature_teacher:
				if (isChecked) {
					disableAllTeacher();
				}
				rbNatureTeacher.setChecked(isChecked);
				break;

			case R.id.rb_vietnamese_teacher:
				if (isChecked) {
					disableAllTeacher();
				}
				rbVietNameseTeacher.setChecked(isChecked);
				break;
			case R.id.rb_student:
				if (isChecked) {
					disableAllTeacher();
				}
				rbStudentTeacher.setChecked(isChecked);
				break;
			case R.id.rb_female:
				rbFemale.setChecked(isChecked);
				if (isChecked) {
					rbMale.setChecked(false);
				}
				break;
			case R.id.rb_male:
				rbMale.setChecked(isChecked);
				if (isChecked) {
					rbFemale.setChecked(false);
				}
				break;
			case R.id.rb_north:
				if (isChecked) {
					disableAllRegion();
				}
				rbNorth.setChecked(isChecked);
				break;
			case R.id.rb_central:
				if (isChecked) {
					disableAllRegion();
				}
				rbCentral.setChecked(isChecked);
				break;
			case R.id.rb_south:
				if (isChecked) {
					disableAllRegion();
				}
				rbSouth.setChecked(isChecked);
				break;
		}
	}

	/**
	 * Clears all four teacher-type buttons, including the one being selected, so the caller must
	 * re-check that one afterwards.
	 */
	private void disableAllTeacher() {
		rbAllTeacher.setChecked(false);
		rbVietNameseTeacher.setChecked(false);
		rbNatureTeacher.setChecked(false);
		rbStudentTeacher.setChecked(false);
	}

	private void disableAllRegion() {
		rbNorth.setChecked(false);
		rbCentral.setChecked(false);
		rbSouth.setChecked(false);
	}

	public interface RatingCallBackListener {
		void onRatingSuccess();
	}

	public void setOnRatingCallBack(RatingCallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * requestFeature has to run before the inflated view becomes the window content. customClick
	 * must exist before initComponents, which registers the two icons with it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		hideNavigation(uiOptions);
		final View view = inflater.inflate(R.layout.dialog_filter_teacher, container);
		customClick = new CustomClick(this);
		initComponents(view);
		return view;
	}

	/**
	 * Applies the flags only above API 19. It re-applies them whenever the system reports a
	 * visibility without the fullscreen bit, so the navigation bar hides again after being
	 * revealed. It needs getDialog() to be non-null, which is why it is called from onCreateView.
	 */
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
		txtToeicMin = view.findViewById(R.id.txt_toeic_min);
		txtToeicMax = view.findViewById(R.id.txt_toeic_max);
		toeicSeekbar = view.findViewById(R.id.seekbar_toeic);
		ieltsSeekbar = view.findViewById(R.id.seekbar_ielts);
		txtIeltsMin = view.findViewById(R.id.txt_ielts_min);
		txtIeltsMax = view.findViewById(R.id.txt_ielts_max);
		seekBarRating = view.findViewById(R.id.seekbar_rating);
		txtRating = view.findViewById(R.id.txt_rating);
		rbMale = view.findViewById(R.id.rb_male);
		rbFemale = view.findViewById(R.id.rb_female);

		imgClose = view.findViewById(R.id.img_close);
		customClick.setView(imgClose);
		rbAllTeacher = view.findViewById(R.id.rb_all_teacher);
		rbVietNameseTeacher = view.findViewById(R.id.rb_vietnamese_teacher);
		rbNatureTeacher = view.findViewById(R.id.rb_nature_teacher);
		rbStudentTeacher = view.findViewById(R.id.rb_student);

		rbNorth = view.findViewById(R.id.rb_north);
		rbCentral = view.findViewById(R.id.rb_central);
		rbSouth = view.findViewById(R.id.rb_south);
		imgResetFilter = view.findViewById(R.id.img_clear_filter);
		customClick.setView(imgResetFilter);

		rbMale.setOnCheckedChangeListener(this);
		rbFemale.setOnCheckedChangeListener(this);


		rbAllTeacher.setOnCheckedChangeListener(this);
		rbVietNameseTeacher.setOnCheckedChangeListener(this);
		rbNatureTeacher.setOnCheckedChangeListener(this);
		rbStudentTeacher.setOnCheckedChangeListener(this);

		rbNorth.setOnCheckedChangeListener(this);
		rbCentral.setOnCheckedChangeListener(this);
		rbSouth.setOnCheckedChangeListener(this);

		// Progress counts half points: progress 7 gives 3.5. The value is shown in txtRating and
		// in a short toast on every change, and the toast relies on the mContext set in
		// onCreateDialog.
		seekBarRating.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				float rate = progress / 2f;
				txtRating.setText(String.valueOf(rate));
				Toast.makeText(mContext, "" + rate, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		ieltsSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
			@Override
			public void valueChanged(Number minValue, Number maxValue) {
				// Locale.US forces a dot as the decimal separator. Pattern #.0 always prints one
				// decimal and drops a zero integer part, so 7 shows as 7.0, 6.5 as 6.5 and 0.5 as
				// .5.
				DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
				format.applyPattern("#.0");
				txtIeltsMin.setText(String.valueOf(format.format(minValue.floatValue())));
				txtIeltsMax.setText(String.valueOf(format.format(maxValue.floatValue())));
			}
		});

		toeicSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
			@Override
			public void valueChanged(Number minValue, Number maxValue) {
				// Shown as whole numbers, because intValue drops any fraction; for example, 455.8
				// becomes 455.
				txtToeicMin.setText(String.valueOf(minValue.intValue()));
				txtToeicMax.setText(String.valueOf(maxValue.intValue()));
			}
		});
	}

	/**
	 * Sizes the dialog to 90% of the display width with content-driven height, centered; for
	 * example, 1080 px gives 972. This is redone on each resume, before the superclass call.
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

	/**
	 * Runs before onCreateView, so mContext is already set when the views and toasts use it. The
	 * empty onBackPressed makes the back key do nothing.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		mContext = getActivity();
		return new Dialog(mContext, getTheme()) {
			@Override
			public void onBackPressed() {
				return;
			}
		};
	}

	/**
	 * Reset unchecks every region, teacher-type and gender button but leaves the TOEIC, IELTS and
	 * rating bars as they are. Close uses dismissAllowingStateLoss, so it also works after the
	 * activity state has been saved.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_clear_filter:
				disableAllRegion();
				disableAllTeacher();
				rbMale.setChecked(false);
				rbFemale.setChecked(false);
				break;
			case R.id.img_close:
				dismissAllowingStateLoss();
				break;
		}
	}
}
