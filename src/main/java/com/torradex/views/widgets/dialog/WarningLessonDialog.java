/*
 * Warns about a lesson: newInstance stores the Lesson as the "111" argument, and onCreateView
 * reads it back and wires an OK button and a close control. OK forwards to the
 * SelectionCallBackListener without closing the dialog, while close dismisses it. Immersive flags
 * keep the navigation bar hidden while the dialog shows.
 */
package com.torradex.views.widgets.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.models.lesson.Lesson;

public class WarningLessonDialog extends DialogFragment {

    private TextView txtContent;
    private FrameLayout btnClose;
    private Button btnOk;
    private Lesson mFindLesson;
    private SelectionCallBackListener mListener;
    public int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Use this factory rather than the constructor so the lesson travels in the arguments bundle,
     * which the fragment framework keeps when it recreates the fragment.
     */
    public static WarningLessonDialog newInstance(Lesson findLesson) {
        WarningLessonDialog dialog  = new WarningLessonDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("111", findLesson);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //remove title dialog
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        hideNavigation(uiOptions);
        View rootView = inflater.inflate(R.layout.dialog_warning_lesson, container);
        // Needs the arguments set by newInstance; read after inflating and before the buttons are
        // wired.
        mFindLesson = (Lesson) getArguments().getSerializable("111");
        initComponents(rootView);

        return rootView;
    }

    private void initComponents(View rootView) {
        btnClose = rootView.findViewById(R.id.img_close);
        btnOk = rootView.findViewById(R.id.btn_ok);

        // Does not dismiss; with no listener registered, pressing OK does nothing.
        btnOk.setOnClickListener(v -> {
            if (mListener!=null) {
                mListener.onPositive();
            }
        });

        // Close is a FrameLayout used as a button; it dismisses without calling the listener.
        btnClose.setOnClickListener(v -> {
            dismissAllowingStateLoss();
        });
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

    public interface SelectionCallBackListener {
        void onPositive();
    }

    /**
     * The OK click reads mListener when pressed, so a listener set any time before the press is
     * the one notified.
     */
    public void setCallBack(SelectionCallBackListener listener) {
        mListener = listener;
    }
}
