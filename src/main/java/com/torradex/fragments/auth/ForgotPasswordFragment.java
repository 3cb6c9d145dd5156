/*
 * Shows an email field with reset and back controls for requesting a password reset. The host
 * activity receives the back action and must implement ResetPasswordFragmentListener, because
 * onAttach casts to it. The reset button sends a non-empty email to
 * ApiProcessUtils.forgotPassword. The field is cleared whenever the fragment pauses.
 */
package com.torradex.fragments.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.CustomClick;

public class ForgotPasswordFragment extends Fragment implements CustomClick.OnClickListener {
    private Context mContext;

    private EditText edtEmail;
    private Button btnReset;
    private ImageView imvBack;

    private ResetPasswordFragmentListener listener;

    /**
     * onAttach casts the host context to this interface, so attaching to an activity that does not
     * implement it throws ClassCastException.
     */
    public interface ResetPasswordFragmentListener {
        public void onResetPassWordBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_reset_password, container, false);
        initComponents(v);

        return v;
    }

    private void initComponents(View v) {
        mContext = getActivity();

        edtEmail = (EditText) v.findViewById(R.id.edt_email);
        btnReset = (Button) v.findViewById(R.id.btn_reset);
        imvBack = (ImageView) v.findViewById(R.id.imv_back_reset);

        // CustomClick routes clicks on both registered views to onClick; views not registered here
        // never reach it.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnReset);
        customClick.setView(imvBack);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ResetPasswordFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) { // Perform action on click
        if (v == imvBack) {
            if (listener != null) {
                listener.onResetPassWordBack();
            }
        }

        if (v == btnReset) {
            String email = edtEmail.getText().toString();
            // Only the exact empty string is rejected; the text is not trimmed, so an email of
            // spaces is sent.
            if (email.equals("")) {
                CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast18));
                return;
            }

            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            // No listener is passed, so this fragment receives no result from the request and
            // shows no progress.
            apiProcessUtils.forgotPassword(mContext, email);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing on pause means a typed email is not kept when the user leaves and returns.
        edtEmail.setText("");
    }
}
