/*
 * Shows one Vocabulary entry: word, kind, spelling and meaning as text, a tappable player for its
 * sound, and a HighLightFragment for the word hosted as a child fragment. The entry comes from the
 * "111" argument and is read in initComponents during onCreateView. The back key is ignored, so
 * the OK button closes it.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torradex.R;
import com.torradex.fragments.highlight.HighLightFragment;
import com.torradex.models.Vocabulary;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

public class VocalHighLightDialog extends DialogFragment 
        implements CustomClick.OnClickListener {
	
	private Context mContext;
	/**
	 * Created for each view and placed into fg_seeking through the child fragment manager, so its
	 * lifecycle follows this dialog's.
	 */
	private HighLightFragment mHighLightFragment;
	private TextView txtWord;
	private TextView txtType;
	private TextView txtSpelling;
	private TextView txtMeaning;
	private Button btnOK;
	private Vocabulary mVocal;
	private LayoutMediaPlayer2 lyMediaPlayer;

	public int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//remove title dialog
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		hideNavigation(uiOptions);

		View rootView = inflater.inflate(R.layout.dialog_vocal_highlight, container);
		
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
		// Arguments must hold a Vocabulary under "111"; every field set below reads from it.
		mVocal = (Vocabulary) getArguments().getSerializable("111");
		lyMediaPlayer = rootView.findViewById(R.id.ly_media_player);
		txtWord = rootView.findViewById(R.id.txt_word);
		txtType = rootView.findViewById(R.id.txt_type);
		txtSpelling = rootView.findViewById(R.id.txt_spelling);
		txtMeaning = rootView.findViewById(R.id.txt_meaning);
		btnOK = rootView.findViewById(R.id.btn_ok);
		
        //custom button click
        CustomClick custom = new CustomClick(this);
        // Both the player layout and OK route through CustomClick into onClick, where the player's
        // id plays the sound.
        custom.setView(lyMediaPlayer);
        custom.setView(btnOK);
        
        // The same sound URL is passed for both URL parameters.
        lyMediaPlayer.initMediaplayer(mVocal.getSoundUrl(), mVocal.getSoundUrl(),
				2);
		txtWord.setText(mVocal.getWord());
		// Kind is wrapped in parentheses, so a kind of noun shows as "(noun)".
		txtType.setText("(" + mVocal.getKind() + ")");
		txtSpelling.setText(mVocal.getSpelling());
		txtMeaning.setText(mVocal.getMean());
        
        mHighLightFragment = new HighLightFragment();
        mHighLightFragment = HighLightFragment.newInstance(mVocal.getWord(),
                "vocal");
        
        // The child fragment manager ties the highlight fragment to this dialog rather than to the
        // activity; replace removes whatever fragment is already in the container.
        FragmentManager fmManager = getChildFragmentManager();
        FragmentTransaction ft = fmManager.beginTransaction();

        ft.replace(R.id.fg_seeking, mHighLightFragment);
        ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ly_media_player:
			lyMediaPlayer.playSound();
			break;

		case R.id.btn_ok:
			// Closes the underlying Dialog directly rather than calling the fragment's own
			// dismiss.
			getDialog().dismiss();
			break;

		default:
			break;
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
		return new Dialog(mContext, getTheme()) {

			@Override
			public void onBackPressed() {
			}
		};
	}
}
