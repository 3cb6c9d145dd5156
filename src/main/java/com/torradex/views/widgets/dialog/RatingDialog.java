/*
 * Shows a centered dialog where the user rates a finished call with stars and an optional message,
 * then sends that rating through ApiProcessUtils. The call id, duration text and partner name
 * arrive as fragment arguments and are read while the view is built. The send, later and close
 * controls are all routed through one CustomClick to onClick. Pressing send starts a request with
 * code 101, and the dialog stays open until onGetApiData receives that code, after which it always
 * closes, showing a toast only when the result is true.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;

public class RatingDialog extends DialogFragment implements CustomClick.OnClickListener, OnGetApiDataListener {

    private CustomClick customClick;
    private Context mContext;
    private Button btnSendNow, btnSendLater;
    private ImageView imgClose;

    /**
     * Public, so a caller can change it before the view is created; onCreateView passes it to
     * hideNavigation, which applies it to the window and reapplies it later.
     */
    public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private RatingBar ratingBar;
    private EditText edtMessage;
    private TextView txtTotalTime, txtPartnerName;
    /**
     * Read from the arguments in initComponents and sent unchanged with the rating;
     * Bundle.getString gives null if the key is absent.
     */
    private String callId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        // The title feature must be requested before any content is added to the window, so this
        // runs before the layout is inflated.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        hideNavigation(uiOptions);

        // Must be created before initComponents, which registers the three clickable views on it;
        // moving this line later would leave customClick null there.
        customClick = new CustomClick(this);

        View view = inflater.inflate(R.layout.dialog_rating_teacher, container);
        initComponents(view);

        return view;
    }

    /**
     * On SDK versions above 19 the flags are applied once, and a listener restores them whenever a
     * visibility change reports the fullscreen flag cleared. Lower versions keep the default
     * system UI.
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
        // getArguments must be non-null here, so the caller has to set arguments holding these
        // three keys before showing the dialog.
        callId = getArguments().getString("call bundle");

        txtTotalTime = view.findViewById(R.id.txt_total_time);
        txtPartnerName = view.findViewById(R.id.txt_partner);

        String totalTime = getArguments().getString("time call bundle");
        String partnerName = getArguments().getString("name call bundle");
        txtTotalTime.setText(totalTime);
        txtPartnerName.setText(partnerName);

        imgClose = view.findViewById(R.id.img_close);
        customClick.setView(imgClose);

        btnSendNow = (Button) view.findViewById(R.id.btn_positive);
        customClick.setView(btnSendNow);

        btnSendLater = (Button) view.findViewById(R.id.btn_negative);
        customClick.setView(btnSendLater);

        ratingBar = view.findViewById(R.id.ratingBar);
        edtMessage = view.findViewById(R.id.edt_message);
    }

    @Override
    public void onResume() {
        final Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Set the width of the dialog proportional to 80% of the screen width
        window.setLayout((int) (size.x * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        // The back key closes the dialog through dismiss without sending a rating.
        return new Dialog(mContext, getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    /**
     * The later button and the close icon both just close the dialog; only the positive button
     * sends anything.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_negative:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_positive:
                ratingTeacher();
                break;
            case R.id.img_close:
                dismissAllowingStateLoss();
                break;
        }
    }

    private void ratingTeacher() {
        String message = edtMessage.getText().toString();
        // Fractional ratings are truncated toward zero, so 3.5 stars becomes 3 and is sent as the
        // string "3".
        int stars = (int) ratingBar.getRating();
        new ApiProcessUtils().ratingTeacher(getActivity(), this, 101, callId, String.valueOf(stars), message);
    }

    @Override
    public void onGetApiData(Object obj, int code) {
        // 101 is the request code passed in ratingTeacher; other codes are ignored and leave the
        // dialog open.
        if (code == 101) {
            // The cast assumes the response object for code 101 is a Boolean; the dialog closes
            // below whether it is true or false.
            boolean result = (boolean) obj;

            if (result) {
                Toast.makeText(mContext.getApplicationContext(), "Cảm ơn bạn đã đánh giá", Toast.LENGTH_SHORT).show();
            }
            dismissAllowingStateLoss();
        }
    }
}
