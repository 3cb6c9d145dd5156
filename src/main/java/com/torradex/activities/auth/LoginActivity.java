/*
 * Signs a user in through Facebook or Google, or hands off to the email login screen. It then
 * turns the provider credential into an app access token and loads the profile. Facebook results
 * arrive through the LoginManager callback and a Graph "me" request. Google results come back in
 * onActivityResult under request code 201. Both paths call ApiProcessUtils with code 101, and
 * onGetApiData chains 101 (token) to 102 (profile), after which the push player id is posted and
 * the screen either hands back the stored token or opens home.
 */
package com.torradex.activities.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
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

public class LoginActivity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener {

    /**
     * Shared by every sign-in path and created last in initComponent, so the null checks only
     * guard calls made before it exists.
     */
    private ProgressDialog mDialog;
    private LoginActivity mThis;
    private View lyFacebook;
    private View lyGoogle;
    private View lyEmail;
    /**
     * Read from the launching intent's boolean extra "112", and false when that extra is absent.
     * After the profile loads, it decides whether the screen returns the stored token and finishes
     * or opens home.
     */
    private boolean isOpenDictionary;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mThis = this;

        Intent intent = getIntent();
        isOpenDictionary = intent.getBooleanExtra("112", false);
        initComponent();
    }

    private void initComponent() {
        lyFacebook = findViewById(R.id.ly_facebook);
        lyGoogle = findViewById(R.id.ly_google);
        lyEmail = findViewById(R.id.ly_email);

        setBackOnclick(findViewById(R.id.imv_back));

        // CustomClick routes clicks from each registered view to onClick below, so views not
        // registered here never reach it.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(lyFacebook);
        customClick.setView(lyGoogle);
        customClick.setView(lyEmail);

        // Both clients must exist before any click, because signInGoogle and onActivityResult use
        // mGoogleSignInClient and mCallbackManager without null checks.
        initGoogleAuth();
        initFacebookAuth();
        initDialog();
    }

    @Override
    public void onClick(View view) {
        if (view == lyFacebook) {
            signInFacebook();
        }

        if (view == lyGoogle) {
            signInGoogle();
        }
        if (view == lyEmail) {
            startActivity(new Intent(mThis, LoginByEmailActivity.class));
        }
    }

    // ---------------------------------------------------------------
    // Facebook Callback API

    public void signInFacebook() {
        // Logging out first drops any cached Facebook session, so each tap starts a fresh
        // read-permission request for email.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    // ---------------------------------------------------------------
    // Google sign in API

    public void signInGoogle() {

        // With a cached Google account the method signs out and re-enters itself from the sign-out
        // callback. On that second pass the account is null, so the tap ends at the sign-in
        // picker.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mThis);

        if (account != null) {
            account.getIdToken();

            signOut();

        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // 201 is the request code onActivityResult matches to pass the result to
            // handleSignInResult.
            startActivityForResult(signInIntent, 201);
        }
    }

    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(task -> signInGoogle());
    }

    private void initFacebookAuth() {
        mCallbackManager = CallbackManager.Factory.create();
        // These callbacks fire only after onActivityResult forwards a non-201 result into
        // mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login is not sent straight to the server; the profile is fetched
                // first so its email can be checked.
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
     * Shows the dialog, then asks the Graph API in the background for only the email and name
     * fields. The callback hands the JSON and the same token to parseFacebookProfile.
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

    private void parseFacebookProfile(JSONObject object, AccessToken accessToken) {
        try {
            if (object == null) {
                throw new JSONException("No profile");
            }
            // Fails when the profile has no email
            object.getString("email");

            // The email value is only a gate and is not sent; the Facebook access token goes to
            // the server, and code 101 routes the reply to the token branch of onGetApiData.
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.loginFacebook(mThis, mThis, accessToken.getToken(),
                    101);

        } catch (JSONException e) {

            // This failure path leaves the user on this screen with the dialog closed and toast12
            // shown, and no server call made.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast12));
            e.printStackTrace();
        }
    }

    private void initGoogleAuth() {

        // Requesting an ID token for this server client id is what makes account.getIdToken usable
        // in handleSignInResult, so requestIdToken must stay in the options.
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
            // that case is only logged and leaves no spinner open.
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

        // The Google result is consumed here and never reaches the Facebook callback manager.
        // Every other request code is passed on so Facebook login can deliver onSuccess, onCancel
        // or onError.
        if (requestCode == 201) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);
            return;
        }

        mCallbackManager.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onGetApiData(Object obj, final int code) {
        // Reposting to the main looper with zero delay runs the dialog, toast and navigation work
        // on the main thread, whatever thread delivered the API reply.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            // Code 101 carries the server access token as a String. An empty string ends the chain
            // with only the dialog closed and no message.
            if (code == 101) {
                String accessToken = (String) obj;

                if (!accessToken.equals("")) {
                    // The token is saved before the profile request. That request uses code 102 so
                    // its reply comes back to the branch below.
                    CommonUtils.saveAccessToken(mThis, accessToken);

                    ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                    apiProcessUtils.getProfile(mThis, mThis, 102, false);
                } else {

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            } else if (code == 102) {
                String playeId = OneSignalConstants.getUserId();

                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                // The player id is posted without waiting for a reply, and the dialog is closed
                // before leaving the screen.
                apiProcessUtils.postPlayId(mThis, playeId);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // When extra "112" was set, the token is read from SharePreference, handed back
                // through returnAccessToken, and the activity finishes. Otherwise home is opened
                // and a login sync task is created.
                if (isOpenDictionary) {
                    SharePreference pref = new SharePreference(mThis);
                    String tokenUser = pref.getToken();
                    CommonUtils.returnAccessToken(mThis, tokenUser);
                    finishActivity();
                } else {
                    CommonUtils.startHomeActivity(mThis);
                    new SyncDataLoginAsynTask(mThis, null);
                }

            }

        }, 0);
    }
}
