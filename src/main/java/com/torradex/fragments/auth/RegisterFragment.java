/*
 * Collects a name, email, phone and password to register a new account, then runs the same
 * token-then-profile chain as login. register sends request id 101, and a non-empty token from
 * onGetApiData is saved and starts a profile fetch with id 102. When that completes, the push user
 * id is posted, a register_success analytics event is logged and the host is told through
 * onStartActivity. The host activity must implement RegisterFragmentListener, and every field is
 * cleared on pause.
 */
package com.torradex.fragments.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.OneSignalConstants;
import com.torradex.views.threads.SyncDataLoginAsynTask;
import com.torradex.views.widgets.CustomClick;

public class RegisterFragment extends Fragment implements CustomClick.OnClickListener, OnGetApiDataListener,
        SyncDataLoginAsynTask.OnSyncDataListener {
    private Context mContext;

    private EditText edtName, edtEmail, edtPhone, edtPass;
    private Button btnRegister;
    private ImageView imvBack;

    private RegisterFragment mThis;
    private RegisterFragmentListener mListener;
    private ProgressDialog dialog;


    /**
     * onAttach casts the host context to this interface, so the host activity must implement it or
     * attaching throws ClassCastException.
     */
    public interface RegisterFragmentListener {
        void onRegisterBack();

        void onStartActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mThis = RegisterFragment.this;

        View v = inflater.inflate(R.layout.fragment_register, container, false);
        initComponents(v);

        return v;
    }

    private void initComponents(View v) {
        edtName = (EditText) v.findViewById(R.id.edt_name);
        edtEmail = (EditText) v.findViewById(R.id.edt_email);
        edtPhone = (EditText) v.findViewById(R.id.edt_phone);
        edtPass = (EditText) v.findViewById(R.id.edt_pass);
        btnRegister = (Button) v.findViewById(R.id.btn_register);
        imvBack = (ImageView) v.findViewById(R.id.imv_back);

        // Only these two views are routed to onClick, which compares the clicked view by identity.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnRegister);
        customClick.setView(imvBack);

        initProgessDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (RegisterFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    @Override
    public void onClick(View v) {
        if (v == imvBack) {
            if (mListener != null) mListener.onRegisterBack();
        }

        if (v == btnRegister) {
            register();
        }
    }

    private void register() {
        // The dialog is shown before validation and dismissed again in the blank branch, so it is
        // never left open by an incomplete form.
        if (dialog != null) dialog.show();
        String name = edtName.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        String phone = edtPhone.getText().toString().trim();
        String pass = edtPass.getText().toString().trim();
        // All four trimmed fields must be non-empty; a field of spaces counts as blank and shows
        // the same toast the login form uses.
        if (!name.equals("") && !email.equals("") && !phone.equals("") && !pass.equals("")) {
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            // The result returns to onGetApiData through mThis with request id 101.
            apiProcessUtils.register(mContext, mThis, 101, name, email, phone, pass, "");
            // This event is logged when the request is sent, before the server has answered.
            CommonUtils.setAppsFlyerAnalystic(mContext, "register_click");
        } else {
            CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast8));
            if (dialog != null) dialog.dismiss();
        }

    }

    private void initProgessDialog() {
        dialog = new ProgressDialog(mContext);
        dialog.setMessage(mContext.getResources().getString(R.string.dialog_progress_content));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onGetApiData(Object object, int requestId) {
        // Posting to the main looper with zero delay runs the dialog and listener calls on the UI
        // thread, whatever thread the callback came on.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (requestId == 101) {
                String token = (String) object;
                // An empty token means registration failed; only the dialog is dismissed, and the
                // user stays on the form.
                if (!token.equals("")) {
                    // Save access token on register success
                    CommonUtils.saveAccessToken(mContext, token);

                    // Get profile
                    ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                    apiProcessUtils.getProfile(mContext, mThis, 102, false);
                } else {
                    if (dialog != null) dialog.dismiss();
                }
            } else if (requestId == 102) {
                // Id 102 means the profile has loaded after registration, so the push user id is
                // posted before the host is told to continue.
                String playId = OneSignalConstants.getUserId();
                // Post play id on register success
                ApiProcessUtils api = new ApiProcessUtils();
                api.postPlayId(mContext, playId);
                if (dialog != null) dialog.dismiss();

                // Analystic
                CommonUtils.setAppsFlyerAnalystic(mContext, "register_success");

                if (mListener != null) mListener.onStartActivity();
            }
        }, 0L);
    }


    @Override
    public void onSyncDataComplete() {

    }


    @Override
    public void onPause() {
        super.onPause();
        // Every field, including the password, is cleared whenever the screen pauses.
        edtName.setText("");
        edtEmail.setText("");
        edtPhone.setText("");
        edtPass.setText("");
    }
}
