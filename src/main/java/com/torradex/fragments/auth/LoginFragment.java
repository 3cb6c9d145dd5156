/*
 * Signs the user in by email and password, Facebook or Google, then runs one shared follow-up
 * chain. Each path ends in an ApiProcessUtils login call with request id 101, and its token string
 * arrives in onGetApiData. A non-empty token is saved and starts a profile fetch with id 102. When
 * that completes, the push user id is posted, the progress dialog closes, the host is told through
 * onStartActivity and a data sync starts. Google and Facebook results return through
 * onActivityResult, which tells them apart by request code 201.
 */
package com.torradex.fragments.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.OneSignalConstants;
import com.torradex.views.threads.SyncDataLoginAsynTask;
import com.torradex.views.widgets.CustomClick;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements CustomClick.OnClickListener, OnGetApiDataListener,
        SyncDataLoginAsynTask.OnSyncDataListener {
    private Context mContext;

    private TextView txtLostPassword, txtRegister;
    private EditText edtEmail, edtPass;
    private Button btnFacebook, btnGoogle, btnLogin;
    private ImageView imvMessage, imvCall, imvClose;

    private LoginFragment mThis;

    private LoginFragmentListener mListener;
    /**
     * Shown when a sign-in request starts, and dismissed on each failure branch and after the
     * profile step; it cannot be cancelled, which blocks input while the chain runs.
     */
    private ProgressDialog dialog;

    // Google
    private GoogleSignInClient mGoogleSignInClient;

    // Facebook
    private CallbackManager callbackManager;

    /**
     * The host activity must implement this, because onAttach casts the context to it.
     */
    public interface LoginFragmentListener {
        void onRegister();

        void onLossPassword();

        void onStartActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mThis = LoginFragment.this;

        View v = inflater.inflate(R.layout.fragment_login, container, false);
        initComponents(v);

        return v;
    }


    private void initComponents(View v) {
        txtLostPassword = (TextView) v.findViewById(R.id.txt_lost_password);
        txtRegister = (TextView) v.findViewById(R.id.txt_register);
        btnFacebook = (Button) v.findViewById(R.id.btn_facebook);
        btnGoogle = (Button) v.findViewById(R.id.btn_google);
        btnLogin = (Button) v.findViewById(R.id.btn_login);
        edtEmail = (EditText) v.findViewById(R.id.edt_email);
        edtPass = (EditText) v.findViewById(R.id.edt_pass);
        imvMessage = (ImageView) v.findViewById(R.id.imv_message);
        imvCall = (ImageView) v.findViewById(R.id.imv_call);
        imvClose = (ImageView) v.findViewById(R.id.imv_close);

        // OR-ing the flag adds the underline while keeping the text's existing paint flags.
        txtLostPassword.setPaintFlags(txtLostPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtRegister.setPaintFlags(txtRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnFacebook);
        customClick.setView(btnGoogle);
        customClick.setView(txtLostPassword);
        customClick.setView(txtRegister);
        customClick.setView(btnLogin);
        customClick.setView(imvMessage);
        customClick.setView(imvCall);
        customClick.setView(imvClose);

        initGoogleAuth();
        initFacebookAuth();
        initDialog();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (LoginFragmentListener) context;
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
        // Dispatches by view id; only the views registered with CustomClick in initComponents
        // arrive here.
        switch (v.getId()) {
            case R.id.txt_lost_password:
                if (mListener != null) mListener.onLossPassword();
                break;

            case R.id.txt_register:
                if (mListener != null) mListener.onRegister();
                break;

            case R.id.btn_facebook:
                signInFacebook();
                break;

            case R.id.btn_google:
                signInGoogle();
                break;

            case R.id.btn_login:
                signInAccount();
                break;

            case R.id.imv_message:
                Uri uri = Uri.parse("fb-messenger://user/shop.example");
                Intent it = new Intent(Intent.ACTION_SEND, uri);
                try {
                    // If no app handles the messenger URI, startActivity throws and the web link
                    // below is opened instead.
                    startActivity(it);
                } catch (Exception ex) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.me/shop.example"));
                    startActivity(intent);
                }
                break;

            case R.id.imv_call:
                // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                // permission is needed.
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse("tel:0900000000"));
                startActivity(intentCall);
                break;

            // mContext is the host activity captured in onCreateView, so this closes the whole
            // screen.
            case R.id.imv_close:
                ((Activity) mContext).finish();
                break;
        }
    }

    public void signInAccount() {
        // The dialog is shown before the fields are checked and dismissed again in the blank
        // branch, so a blank form never leaves it open.
        if (dialog != null) dialog.show();
        String email = edtEmail.getText().toString().trim();
        String pass = edtPass.getText().toString().trim();
        // Both values are trimmed, so a field holding only spaces counts as empty.
        if (!email.equals("") && !pass.equals("")) {
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            // The result returns to onGetApiData through mThis with request id 101.
            apiProcessUtils.loginByEmail(mContext, mThis, email, pass, 101);
        } else {
            CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast8));
            if (dialog != null) dialog.dismiss();
        }
    }

    public void signInFacebook() {
        // Login facebook
        LoginManager.getInstance().logOut(); // Clear cache, enable insert other account
        // Only the email permission is requested; the result reaches the callback from
        // initFacebookAuth through callbackManager in onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    public void signInGoogle() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        // If a Google session already exists, it is signed out and signInGoogle runs again from
        // the sign-out callback. The account is then null and the account picker opens, so the
        // user can choose an account every time.
        if (account != null) {
            account.getIdToken();
            signOut();
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // Request code 201 is how onActivityResult tells the Google result apart from
            // Facebook's.
            mThis.startActivityForResult(signInIntent, 201);
        }
    }

    private void signOut() {
        // The sign-out task's result is not checked; completion alone re-enters signInGoogle.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(task -> signInGoogle());
    }

    private void initFacebookAuth() {
        // The callback manager must exist before onActivityResult forwards to it; it is created
        // from onCreateView through initComponents.
        callbackManager = CallbackManager.Factory.create();
        // Facebook
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login first fetches the profile; the server login waits
                // for that response.
                graphRequest(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(mContext, "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(mContext, exception.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void graphRequest(AccessToken token) {
        if (dialog != null) dialog.show();
        // The callback gets the returned profile object and the original access token for
        // parseFacebookProfile.
        GraphRequest graphRequest = GraphRequest.newMeRequest(token, (object, response) -> parseFacebookProfile(object, token));
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email,name");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    private void parseFacebookProfile(JSONObject object, AccessToken token) {

        try {
            if (object == null) {
                throw new JSONException("No profile");
            }
            // The profile must contain an email field; getString throws when it is missing, which
            // dismisses the dialog and shows an error instead of logging in.
            String email = object.getString("email");

            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            // The server login is sent the Facebook access token string, not the profile fields.
            apiProcessUtils.loginFacebook(mContext, mThis, token.getToken(), 101);

        } catch (JSONException e) {
            if (dialog != null) dialog.dismiss();
            CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast12));
            e.printStackTrace();
        }
    }


    private void initGoogleAuth() {
        // Requesting an ID token with the server client id makes the returned account carry the
        // token that handleSignInResult sends to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail() // Get email, default
                .requestProfile() // For get name, nick name, avatar, ...
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. The catch only
            // logs it, and the dialog has not been shown yet on that path.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (dialog != null) dialog.show();

            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.loginGoogle(mContext, mThis, account.getIdToken(), 101);

        } catch (Exception e) {
            Log.e("Google login", e.toString());
        }
    }


    // Revoke access of google account
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        signInGoogle();
                    }
                });
    }

    private void initDialog() {
        // Needs mContext, which onCreateView sets before initComponents calls this.
        dialog = new ProgressDialog(mContext);
        dialog.setMessage(mContext.getResources().getString(R.string.dialog_progress_content));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Parse data to check login google or login facebook true or false.
        if (requestCode == 201) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // Any request code other than 201 is forwarded to the Facebook callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGetApiData(Object object, int requestId) {
        // Posting to the main looper with zero delay runs the handling on the UI thread, whatever
        // thread the callback came on, because the dialog and listener calls below touch the UI.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (requestId == 101) {
                // For id 101 the result is the access token string; an empty string means the
                // login failed, and only the dialog is dismissed.
                String token = (String) object;
                if (!token.equals("")) {
                    // Save access token on login success
                    CommonUtils.saveAccessToken(mContext, token);

                    // Get profile
                    ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                    apiProcessUtils.getProfile(mContext, mThis, 102, false);
                } else {
                    if (dialog != null) dialog.dismiss();
                }
            } else if (requestId == 102) {
                // Id 102 means the profile has loaded. The push user id is sent and the dialog
                // closes, then the host is told to move on before the sync task starts.
                String playId = OneSignalConstants.getUserId();
                // Post play id on login success
                ApiProcessUtils api = new ApiProcessUtils();
                api.postPlayId(mContext, playId);
                if (dialog != null) dialog.dismiss();

                if (mListener != null) mListener.onStartActivity();

                // Synchronize data from server to local
                new SyncDataLoginAsynTask(mContext, mThis);
            }
        }, 0L);
    }

    @Override
    public void onSyncDataComplete() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Both fields, including the password, are cleared whenever the screen pauses.
        edtEmail.setText("");
        edtPass.setText("");
    }
}
