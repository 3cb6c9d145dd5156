/*
 * Collects an email address and reports it, or a close request, to a FindPassDialogCallBack. The
 * dialog never dismisses itself, so the listener decides what happens next. While shown, it
 * removes the title bar and keeps the navigation bar hidden.
 */
package com.torradex.views.widgets.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;

public class FindPassDialog extends DialogFragment {
	private Context mContext;
	public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	private Button btnUpgrade;
	private EditText edtEmail;
	private FrameLayout btnClose;
	private FindPassDialogCallBack mListener;

	public static FindPassDialog newInstance() {
		return new FindPassDialog();
	}

	public interface FindPassDialogCallBack {
		void onDismiss();

		void onSend(String email);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mContext = getActivity();
		hideNavigation(uiOptions);
		final View view = inflater.inflate(R.layout.dialog_find_pass, container);
		initComponents(view);
		return view;
	}

	/**
	 * Sets the immersive flags above API 19 and restores them whenever the reported visibility
	 * lacks the fullscreen bit.
	 */
	public void hideNavigation(int uiOptions) {
		if (Build.VERSION.SDK_INT > 19) {
			final View decorView = getDialog().getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
			decorView.setOnSystemUiVisibilityChangeListener(i -> {
				if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					if (Build.VERSION.SDK_INT > 19) {
						decorView.setSystemUiVisibility(uiOptions);
					}
				}
			});
		}
	}

	private void initComponents(View view) {
		btnClose = view.findViewById(R.id.img_close);
		btnUpgrade = view.findViewById(R.id.btn_upgrade);
		edtEmail = view.findViewById(R.id.edt_email);
		// The email is trimmed but not otherwise checked, so an empty string can reach onSend.
		// Both buttons do nothing when no listener is set.
		btnUpgrade.setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onSend(edtEmail.getText().toString().trim());
			}
		});
		btnClose.setOnClickListener(view1 -> {
			if (mListener != null) {
				mListener.onDismiss();
			}
		});
	}

	/**
	 * The listener can be set before or after the view is created, because the click handlers read
	 * mListener only when a click happens.
	 */
	public void setOnSendDialogListener(FindPassDialogCallBack listener) {
		this.mListener = listener;
	}
}
