/*
 * Builds a configurable two-choice dialog. Callers set title, message, button labels, icon,
 * checkbox row and close icon through setters before it is shown, and initComponents applies them
 * when the view is created; values left null or zero keep whatever the layout defines. Clicks on
 * both buttons and the close icon go through CustomClick to onClick, which dismisses the dialog
 * and reports the choice to an optional SelectionCallBackListener. The back key does nothing, so
 * the user must pick a button or the close icon.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.CustomClick;

public class SelectionDialog extends DialogFragment implements CustomClick.OnClickListener {

    private String positive;
    private String negative;
    private Button btnPositive;
    private Button btnNegative;
    private TextView txtTitle, txtMessage;
    private ImageView imgClose, icon;
    private Context mContext;
    private CheckBox checkBox;

    /**
     * Public, so a caller can change it before the view is created; onCreateView hands it to
     * hideNavigation, which applies it and reapplies it after the fullscreen flag is cleared.
     */
    public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private String title;
    private String message;
    private int drawable;
    private Boolean isShowCheckBox = false;
    private SelectionCallBackListener listener;
    /**
     * Set only by setEmptyMessage; nothing resets it on the same instance.
     */
    private boolean isEmptyMessage = false;
    private boolean showCloseIcon = false;
    private TableRow lyNotRepeat;

    /**
     * These setters only store values and are read in initComponents, so calling them after the
     * view is created has no visible effect until the view is built again.
     */
    public void setPositiveButton(String s) {
        positive = s;
    }

    public void setNegativeButton(String s) {
        negative = s;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setCheckBox(boolean b) {
        isShowCheckBox = b;
    }

    /**
     * Returns false before the view exists, since checkBox is assigned only in initComponents;
     * afterwards it reports the box state even when its row is hidden.
     */
    public boolean getCheckBox() {
        return checkBox != null && checkBox.isChecked();
    }

    public void setMessage(String s) {
        message = s;
    }

    public void setEmptyMessage() {
        isEmptyMessage = true;
    }

    /**
     * Zero means no icon: initComponents then leaves the image defined by the layout.
     */
    public void setIcon(int id) {
        drawable = id;
    }

    public void setOnCancelCallBack(SelectionCallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        // The title feature has to be requested before content is added to the window, so this
        // precedes the inflate.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        hideNavigation(uiOptions);

        View view = inflater.inflate(R.layout.dialog_selection, container);
        initComponents(view);

        return view;
    }

    /**
     * Only on SDK versions above 19: the flags are set once, and a listener restores them whenever
     * a visibility change reports the fullscreen flag cleared.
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
        btnPositive = view.findViewById(R.id.btn_positive);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtMessage = view.findViewById(R.id.message);
        icon = view.findViewById(R.id.icon);

        btnNegative = (Button) view.findViewById(R.id.btn_negative);
        checkBox = view.findViewById(R.id.checkbox);
        lyNotRepeat = view.findViewById(R.id.ly_not_repeat);

        imgClose = view.findViewById(R.id.img_close);

        // All three views are registered here so their clicks arrive in onClick below.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnNegative);
        customClick.setView(btnPositive);
        customClick.setView(imgClose);

        if (title != null) {
            txtTitle.setText(title);
        }

        if (message != null) {
            txtMessage.setText(message);
        }

        if (positive != null) {
            btnPositive.setText(positive);
        }

        if (negative != null) {
            btnNegative.setText(negative);
        }

        if (drawable != 0) {
            icon.setImageResource(drawable);
        }

        // With the message hidden, the title gets a 30 dp bottom margin converted to pixels for
        // the screen density. mContext is already set because onCreateDialog runs before
        // onCreateView. The cast requires the title's parent to be a LinearLayout.
        if (isEmptyMessage) {
            txtMessage.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
            params.bottomMargin = CommonUtils.convertDpToPx(30, mContext);
            txtTitle.setLayoutParams(params);

        } else
            txtMessage.setVisibility(View.VISIBLE);

        // The checkbox row appears only after setCheckBox(true); otherwise it is GONE and takes no
        // space.
        if (isShowCheckBox)
            lyNotRepeat.setVisibility(View.VISIBLE);
        else
            lyNotRepeat.setVisibility(View.GONE);

        if (showCloseIcon)
            imgClose.setVisibility(View.VISIBLE);
        else
            imgClose.setVisibility(View.GONE);
    }

    /**
     * Like the setters, this only takes effect if called before the view is created, since
     * initComponents reads the flag.
     */
    public void showImageClose() {
        showCloseIcon = true;
    }

    @Override
    public void onResume() {
        final Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Set the width of the dialog proportional to 95% of the screen width
        window.setLayout((int) (size.x * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        return new Dialog(mContext, getTheme()) {
            // The empty body makes the back key neither dismiss the dialog nor notify the
            // listener.
            @Override
            public void onBackPressed() {
            }
        };
    }

    /**
     * Every path dismisses with state loss allowed, so a click that arrives after the activity
     * saved its state does not throw; the listener is called once the dismissal has been
     * requested.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_negative:
                dismissAllowingStateLoss();
                if (listener != null)
                    listener.onNegative();
                // falls through: a negative answer is also reported as cancelled
            case R.id.img_close:
                if (listener != null)
                    listener.onCancelled();
                dismissAllowingStateLoss();
                break;
            // The positive path never reaches onCancelled.
            case R.id.btn_positive:
                dismissAllowingStateLoss();
                if (listener != null)
                    listener.onPositive();
                break;
        }
    }

    /**
     * onCancelled has an empty default, so implementers need only handle the two buttons; it fires
     * for the close icon and, through the fall-through, right after onNegative.
     */
    public interface SelectionCallBackListener {

        void onPositive();

        void onNegative();

        default void onCancelled() {
        }
    }
}
