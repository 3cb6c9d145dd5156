/*
 * Lets a user create an account with Facebook, Google or a device-bound guest id, with links to
 * email registration and to login. Every path sends a credential to the server under code 101.
 * onGetApiData then applies the stored localized id if there is one (code 102), loads the profile
 * (code 103) and calls complete, which posts the push player id and routes on whether the profile
 * phone is valid. Facebook results flow through the LoginManager callback and a Graph "me"
 * request, and Google results through onActivityResult with request code 201.
 */
package com.torradex.activities.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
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

public class RegisterActivity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener {
    private RegisterActivity mThis;
    //Register SNS
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    /**
     * Created last in initComponent and shown at each network start. It is dismissed on an empty
     * token, on a missing Facebook email, or in complete.
     */
    private ProgressDialog mDialog;
    private View lyFacebook;
    private View lyGoogle;
    private View lyEmail;
    private View txtLogin;
    private View txtSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mThis = this;
        initComponent();
    }

    private void initComponent() {
        lyFacebook = findViewById(R.id.ly_facebook);
        lyGoogle = findViewById(R.id.ly_google);
        lyEmail = findViewById(R.id.ly_email);
        txtLogin = findViewById(R.id.txt_login);
        txtSkip = findViewById(R.id.txt_skip);

        setBackOnclick(findViewById(R.id.imv_back));

        // Only these five views are wired to onClick; the back image is handled separately through
        // setBackOnclick.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(lyFacebook);
        customClick.setView(lyGoogle);
        customClick.setView(lyEmail);
        customClick.setView(txtLogin);
        customClick.setView(txtSkip);

        initGoogleAuth();
        initFacebookAuth();
        initDialog();
    }

    @Override
    public void onClick(View view) {
        // Separate if checks rather than a chain, but a view matches at most one field, so at most
        // one action runs per click.
        if (view == lyFacebook) {
            signInFacebook();
        }

        if (view == lyGoogle) {
            signInGoogle();
        }
        if (view == lyEmail) {
            startActivity(new Intent(mThis, RegisterByEmailActivity.class));
        }
        if (view == txtLogin) {
            startActivity(new Intent(mThis, LoginActivity.class));
        }
        if (view == txtSkip) {
            signInGuest();
        }
    }

    public void signInGuest() {
        // ANDROID_ID identifies the device for the guest account, so repeated skips on the same
        // device send the same id. The reply uses code 101, just like the social logins.
        String android_id = Settings.Secure.getString(mThis.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (mDialog != null) {
            mDialog.show();
        }
        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        apiProcessUtils.registerGuest(mThis, mThis, android_id, 101);

    }

    public void signInFacebook() {
        // Clears any cached Facebook session before each login, so a tap starts a fresh
        // read-permission request for email.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));

    }

    // ---------------------------------------------------------------
    // Google sign in API
    public void signInGoogle() {

        // A cached Google account is signed out and the method re-entered from the sign-out
        // callback. There the account is null and the picker opens with request code 201.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mThis);

        if (account != null) {
            account.getIdToken();
            signOut();
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 201);
        }
    }

    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(task -> signInGoogle());
    }
    // ---------------------------------------------------------------
    // Facebook Callback API

    private void initFacebookAuth() {
        mCallbackManager = CallbackManager.Factory.create();
        // These callbacks run only when onActivityResult forwards a non-201 result into
        // mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                graphRequest(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(mThis, "Cancel", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(mThis, error.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Fetches just the email and name fields in the background and passes the JSON plus the
     * original token to parseFacebookProfile.
     */
    public void graphRequest(final AccessToken accessToken) {

        if (mDialog != null) {
            mDialog.show();
        }


        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                (object, response) -> parseFacebookProfile(object, accessToken));

        Bundle bundle = new Bundle();
        bundle.putString("fields", "email,name");
        request.setParameters(bundle);
        request.executeAsync();
    }

    // REGISTER SNS
    private void parseFacebookProfile(final JSONObject object, AccessToken accessToken) {
        try {
            if (object == null) {
                throw new JSONException("No profile");
            }
            // Fails when the profile has no email
            object.getString("email");
            // The email value itself is not used; only the Facebook access token goes to the
            // server, and code 101 sends the reply to the token branch of onGetApiData.
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.loginFacebook(mThis, mThis, accessToken.getToken(), 101);
        } catch (JSONException e) {

            // Without an email, registration stops here: the dialog closes, toast12 is shown, and
            // the user stays on this screen.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast12));
            e.printStackTrace();
        }
    }


    private void initGoogleAuth() {
        // Requesting an ID token for this server client id is what lets handleSignInResult pass
        // account.getIdToken to loginGoogle.
        String clientId = getString(R.string.server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestIdToken(clientId)
                .requestEmail()
                .requestProfile()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(mThis, gso);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws for a failed or cancelled sign-in before the dialog is shown, so
            // that case is only logged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (mDialog != null) {
                mDialog.show();
            }

            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.loginGoogle(mThis, mThis, account.getIdToken(), 101);

        } catch (Exception e) {
            Log.e("Google login", e.toString());
        }
    }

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
        // Back presses and outside touches cannot close it; only the code paths that call dismiss
        // do.
        mDialog = new ProgressDialog(mThis);
        mDialog.setMessage(getResources().getString(R.string.dialog_progress_content));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    // GOOGLE LOGIN
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        // Request code 201 belongs to the Google intent started in signInGoogle; anything else is
        // left for the Facebook callback manager.
        if (requestCode == 201) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);
            return;
        }

        mCallbackManager.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onGetApiData(Object obj, final int code) {
        // Reposting with zero delay runs the whole chain on the main thread, whatever thread the
        // API reply came from.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            // With a stored localized id, 101 saves the token and calls setLocalized (102), whose
            // reply requests the profile (103), and then complete runs. Without one, 101 goes
            // straight to getProfile (103) and 102 never happens.
            if (code == 101) {
                String accessToken = (String) obj;

                if (!accessToken.equals("")) {
                    CommonUtils.saveAccessToken(mThis, accessToken);
                    if (mApp.getLocalizedId() != null) {
                        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                        apiProcessUtils.setLocalized(mThis, mThis, 102, mApp.getLocalizedId());
                    } else {
                        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                        apiProcessUtils.getProfile(mThis, mThis, 103, false);
                    }

                } else {

                    // An empty token ends the chain with only the dialog closed; no message is
                    // shown here.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }
            // These are independent if checks, but each post carries a single code, so only one
            // branch runs per reply.
            if (code == 102) {
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                apiProcessUtils.getProfile(mThis, mThis, 103, false);

            }
            if (code == 103) {
                complete();
            }
        }, 0);
    }

    private void complete() {
        // The player id is posted without waiting for a reply, and the dialog closes before
        // navigation.
        String playeId = OneSignalConstants.getUserId();
        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        apiProcessUtils.postPlayId(mThis, playeId);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Reads the phone from mApp.getProfile() after the 103 reply. A phone that fails
        // isValidPhoneNumber sends the user to UpdatePhoneActivity instead of home.
        if (CommonUtils.isValidPhoneNumber(mApp.getProfile().getPhone())) {
            CommonUtils.startHomeActivity(mThis);
        } else {
            startActivity(new Intent(mThis, UpdatePhoneActivity.class));
        }
        // The analytics event and the sync task are created on both routes, after navigation has
        // started.
        CommonUtils.setAppsFlyerAnalystic(mThis, "register_success");
        new SyncDataLoginAsynTask(mThis, null);
    }

}
