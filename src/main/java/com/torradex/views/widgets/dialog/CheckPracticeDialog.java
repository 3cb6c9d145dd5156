/*
 * Bottom sheet that reports whether a practice answer was right or wrong. The Builder collects
 * texts, an optional sound, correctness and a confirm listener. Its show() stores them in static
 * fields and adds a new dialog to the activity's fragment manager. setupDialog inflates the
 * layout, and initComponents fills the texts and picks teal or red styling with a half-speed GIF.
 * Confirm calls the listener, releases the sound and dismisses, and a tap on the player plays the
 * sound. Every instance reads the builder from the most recent create call, including at click
 * time.
 */
package com.torradex.views.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torradex.R;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CheckPracticeDialog extends BottomSheetDialogFragment implements CustomClick.OnClickListener {

    public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Set by create and used for colour lookups in initComponents; it is shared by all instances.
     */
    private static Context mContext;
    private TextView txtVi;
    private TextView txtEn;
    private TextView txtNotice;
    private Button btnNext;
    private GifImageView imvIcon;
    private LinearLayout layoutBackground;
    private static Builder builder;
    private static CheckPracticeDialog dialog;
    private LayoutMediaPlayer2 lyMediaPlayer;

    public static CheckPracticeDialog create(FragmentActivity context, Builder builder) {
        mContext = context;
        CheckPracticeDialog.builder = builder;
        dialog = new CheckPracticeDialog();
        // Not cancelable, so back presses and outside taps leave it open, and only the confirm
        // button closes it.
        dialog.setCancelable(false);
        // Goes through the overridden show below, which commits allowing state loss.
        dialog.show(context.getSupportFragmentManager(), "Custom Bottom Sheet");
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // A sheet that the system restores in a new process has no builder: it is closed.
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }

        hideNavigation(uiOptions);
        // The animation style is written into the window attributes before content is set, so it
        // applies to the sheet's entry and exit.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.bottomSheetDialogAnimation;
        View view = View.inflate(getContext(), R.layout.dialog_check_practice, null);
        // setContentView puts the view inside the sheet's frame, so view.getParent() below is that
        // frame; it is made transparent so the layout's own background shows.
        dialog.setContentView(view);

        initComponents(view);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void initComponents(View view) {
        txtEn = (TextView) view.findViewById(R.id.txt_en);
        txtVi = (TextView) view.findViewById(R.id.txt_vi);
        txtNotice = (TextView) view.findViewById(R.id.txt_notice);
        imvIcon = (GifImageView) view.findViewById(R.id.imv_notice);
        btnNext = (Button) view.findViewById(R.id.btn_confirm);
        layoutBackground = (LinearLayout) view.findViewById(R.id.bg);
        lyMediaPlayer = (LayoutMediaPlayer2) view.findViewById(R.id.ly_media_player);

        // Null texts leave the views empty.
        txtVi.setText(builder.vietnamese);
        txtEn.setText(builder.english);

        // A sound counts as present only when it is non-null and non-empty; otherwise the player
        // is hidden and cannot be tapped.
        if (builder.textSound != null && !builder.textSound.equals("")) {
            lyMediaPlayer.setVisibility(View.VISIBLE);
            lyMediaPlayer.initMediaplayer(builder.textSound, builder.english, 0);
            lyMediaPlayer.setTintColor(true);
        } else {
            lyMediaPlayer.setVisibility(View.GONE);
        }

        // CustomClick sends taps on both views back to onClick.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnNext);
        customClick.setView(lyMediaPlayer);

        // Correct gives teal colours, the correct GIF and the first notice string; wrong gives
        // red, the wrong GIF and the second string.
        if (builder.correct) {
            layoutBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.teal_A800));
            btnNext.setTextColor(ContextCompat.getColor(mContext, R.color.teal_A800));
            try {
                GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.practice_answer_correct);
                // A speed of 0.5 plays the GIF at half its normal rate.
                gifFromResource.setSpeed(0.5f);
                imvIcon.setImageDrawable(gifFromResource);
                txtNotice.setText(getResources().getString(R.string.dialog_practice_check_txt1));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            layoutBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_A150));
            btnNext.setTextColor(ContextCompat.getColor(mContext, R.color.red_A150));
            try {
                GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.practice_answer_wrong);
                gifFromResource.setSpeed(0.5f);
                imvIcon.setImageDrawable(gifFromResource);
                txtNotice.setText(getResources().getString(R.string.dialog_practice_check_txt2));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the sound is released and the sheet dismissed, so it sees the
        // dialog still attached.
        if (v == btnNext) {
            if (builder.listener != null) {
                builder.listener.onConfirm();
            }
            if (lyMediaPlayer != null) {
                lyMediaPlayer.releaseSound();
            }
            dismiss();
        }

        // A separate check rather than else, since a view can only match one branch anyway.
        if (v == lyMediaPlayer) {
            lyMediaPlayer.playSound();
        }
    }

    public static class Builder {

        private FragmentActivity activity;
        private String title;
        private String english;
        private String vietnamese;
        private String textSound;
        private boolean correct;
        private CheckDialogConfirmListener listener;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setEnglish(String english) {
            this.english = english;
            return this;
        }

        public Builder setVietnamese(String vietnamese) {
            this.vietnamese = vietnamese;
            return this;
        }

        public Builder setSound(String textSound) {
            this.textSound = textSound;
            return this;
        }

        public Builder setCorrect(boolean correct) {
            this.correct = correct;
            return this;
        }

        public Builder setOnConfirmListener(CheckDialogConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Building and showing happen in one step; this Builder becomes the static one that every
         * instance reads.
         */
        public CheckPracticeDialog show() {
            return create(this.activity, this);
        }

    }

    public interface CheckDialogConfirmListener {
        void onConfirm();
    }

    public void hideNavigation(int uioptions) {
        if (Build.VERSION.SDK_INT > 19) {
            // Same immersive handling as in the advertisement dialog: it needs API 20 and above
            // and re-applies the flags when the fullscreen bit clears.
            final View decorView = getDialog().getWindow().getDecorView();
            decorView.setSystemUiVisibility(uioptions);
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && Build.VERSION.SDK_INT > 19) {
                    decorView.setSystemUiVisibility(uioptions);
                }
            });
        }
    }

    /**
     * Clears fitsSystemWindows on the container view so system bar insets do not pad the sheet.
     * The null checks cover a fragment started without a dialog or window.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().findViewById(R.id.container).setFitsSystemWindows(false);
            }
        }
    }
}
