/*
 * Shows HTML content in a centred dialog that takes 95% of the screen width and cannot be closed
 * with the back key. newInstance stores the content string in the arguments and initComponents
 * loads it into the WebView. onStart scales and fades the window in over 500 ms, and
 * internalDismiss runs the reverse animation before dismissing. The close icon instead dismisses
 * straight away, with no animation.
 */
package com.torradex.fragments.skills.sentence;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;

public class PronounceGrammarDialog extends DialogFragment {
    private Context mContext;
    private WebView txtContent;
    private ImageView imvClose;

    public static PronounceGrammarDialog newInstance(String content) {
        PronounceGrammarDialog f = new PronounceGrammarDialog();
        Bundle args = new Bundle();
        // The content is stored with putSerializable but read back with getString; this works
        // because the value is a String.
        args.putSerializable("111", content);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_grammar, container);
        initComponents(rootView);
        return rootView;
    }

    private void initComponents(View rootView) {
        txtContent = rootView.findViewById(R.id.txt_content);
        imvClose = rootView.findViewById(R.id.imv_close);
        String content = getArguments().getString("111");
        // The content is loaded as UTF-8 HTML with no base URL, so it is rendered as markup rather
        // than plain text.
        txtContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        imvClose.setOnClickListener(v -> getDialog().dismiss());
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // The width is worked out from the display size each time the dialog resumes; for example,
        // a 1080-pixel-wide display gives 1026 pixels.
        int width = (int) (size.x * 0.95);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        // Back presses are swallowed, so the dialog closes only through the close icon,
        // internalDismiss or dismiss.
        return new Dialog(mContext, getTheme()) {
            @Override
            public void onBackPressed() {
                // back press is ignored
            }
        };
    }

    public void internalDismiss() {
        // The scale and alpha animation runs from 1 down to 0 on the window's decor view, and
        // dismiss runs only in onAnimationEnd, after the animation has finished.
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(getDialog().getWindow().getDecorView(), PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        scaleDown.setDuration(500);
        scaleDown.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mirrors internalDismiss in reverse, running from 0 up to 1, and it runs again every time
        // the fragment starts.
        ObjectAnimator.ofPropertyValuesHolder(getDialog().getWindow().getDecorView(), PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).setDuration(500).start();
    }
}
