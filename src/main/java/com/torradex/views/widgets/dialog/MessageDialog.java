/*
 * Shows a one-button notice whose title, HTML message, button text and icon are supplied through
 * setters before display. initComponents reads those fields once while the view is built, so
 * values set later do not change a dialog already shown. OK dismisses the dialog and then notifies
 * the optional MessageDialogCallBack; the back key is ignored.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.CustomClick;

public class MessageDialog extends DialogFragment implements CustomClick.OnClickListener {
	private Context mContext;
	public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	private MessageDialogCallBack listener;
	private Button btnOK;
	private String message, command, title;
	private ImageView imgIcon;
	private TextView txtPercent, txtResult;
	/**
	 * Zero means no icon was given, which leaves the layout's own image in place.
	 */
	private int icon;
	/**
	 * When true, the message line is hidden and the title gets extra bottom spacing instead.
	 */
	private boolean isEmptyMessage = false;

	public interface MessageDialogCallBack {
		void onDismiss();
	}

	public void setOnDismissDialogListener(MessageDialogCallBack listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		hideNavigation(uiOptions);
		final View view = inflater.inflate(R.layout.dialog_practice_result, container);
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
		txtPercent = view.findViewById(R.id.txt_percent);
		txtResult = view.findViewById(R.id.txt_message);
		imgIcon = view.findViewById(R.id.imv_notice);
		CustomClick customClick = new CustomClick(this);
		customClick.setView(btnOK);
		// Each null or zero field keeps whatever the layout defines for that view.
		if (title != null) {
			txtPercent.setText(title);
		}
		if (message != null) {
			// The message is parsed as HTML, so markup such as bold tags is rendered rather than
			// shown as text.
			txtResult.setText(Html.fromHtml(message));
		}
		if (command != null) {
			btnOK.setText(command);
		}
		if (icon != 0) {
			imgIcon.setImageResource(icon);
		}
		if (isEmptyMessage) {
			txtResult.setVisibility(View.GONE);
			// The cast requires txtPercent to sit in a LinearLayout. The 30 dp bottom margin is
			// converted to pixels for the current screen density.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtPercent.getLayoutParams();
			params.bottomMargin = CommonUtils.convertDpToPx(30, mContext);
			txtPercent.setLayoutParams(params);
		} else {
			txtResult.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Nothing sets the flag back to false, so once called on an instance, the message line stays
	 * hidden.
	 */
	public void setEmptyMessage() {
		this.isEmptyMessage = true;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * Wider than the other dialogs at 95% of the display width; for example, 1080 px gives 1026.
	 */
	@Override
	public void onResume() {
		Window window = getDialog().getWindow();
		Point size = new Point();
		Display display = window.getWindowManager().getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		window.setLayout((int) (width * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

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
	 * Dismissal comes first and allows state loss, and then the listener runs, so the callback
	 * fires even if the activity state was already saved.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_ok) {
			dismissAllowingStateLoss();
			if (listener != null) {
				listener.onDismiss();
			}
		}
	}
}
