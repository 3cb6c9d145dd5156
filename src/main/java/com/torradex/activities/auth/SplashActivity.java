/*
 * Launch screen that prepares local storage and the API host, then decides whether to show the
 * start buttons or go straight home. Deep-link intents are examined first: payment success events
 * are logged, and any other app link is saved on the application object. An environment request
 * (101) gates everything else; a positive result starts the token check and, on a background
 * thread, copies the bundled dictionary database. With a stored token the profile is fetched
 * (103). Its boolean result either opens home after posting the push player id or reveals the
 * register and login buttons.
 */
package com.torradex.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.enums.KeyAnalystics;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;
import com.torradex.utils.FileUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.OneSignalConstants;
import com.torradex.views.threads.SyncDataLoginAsynTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements OnGetApiDataListener {

    private SplashActivity mThis;

    private SharePreference mPref;

    private LinearLayout lyLogo, lyStart;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mThis = this;
        mPref = new SharePreference(this);
        CommonUtils.dimensionScreen(this);

        // Runs before the views are looked up, because it only logs analytics or stores a redirect
        // on the application object.
        checkIntentFilter();

        initComponents();
    }

    public void initComponents() {
        lyLogo = findViewById(R.id.ly_logo);
        lyStart = findViewById(R.id.ly_start);
        progressBar = findViewById(R.id.progress_bar);

        // A one-time step guarded by the "57" flag: the saved "POS_LESSON" key is removed once,
        // and the flag is set so later launches skip it.
        if (!mPref.isUpdateVersion("57")) {
            mPref.removeKey("POS_LESSON");
            mPref.saveUpdateVersion("57", true);
        }

        File folder = new File("/data/data/com.torradex.english");
        if (!folder.exists()) {
            folder.mkdir();
        }
        File cache = new File("/data/data/com.torradex.english/Cache");
        // Temporary files under the Cache subfolder are removed on every launch.
        FileUtils.deleteTempFile(cache);

        // The host is set before the first request below, so getEnviroment and every later call
        // use it. The "app.host" setting points runs and tests at another server.
        Constants.HOST = System.getProperty("app.host", "https://app-host.example/api/");

        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        apiProcessUtils.getEnviroment(mThis, mThis, 101);
    }

    /**
     * Takes a View so it can serve as a click handler; it starts the register screen without
     * finishing this one, and loginOnclick does the same for login.
     */
    public void registerOnclick(View view) {
        Intent intent = new Intent(SplashActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    public void loginOnclick(View view) {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
    }

    @Override
    public void onGetApiData(final Object data, final int requestCode) {
        runOnUiThread(() -> {
            if (requestCode == 101) {
                // A non-positive environment result stops here: no token check runs and the start
                // buttons are never revealed.
                int check = (int) data;
                if (check > 0) {
                    checkToken();

                    // Copy the bundled dictionary when it is missing or smaller than 60 MB
                    Runnable runnable = () -> {
                        if (!CommonUtils.checkDbExists(Constants.DATABASE_PATH)) {
                            FileUtils.copyAssets(mThis, "dictionary.db",
                                    Constants.DATABASE_PATH);
                        } else {
                            File dbFile = new File(Constants.DATABASE_PATH);
                            // Dividing by 1048576 gives whole mebibytes, truncated. A file of
                            // 62,914,559 bytes gives 59 and is copied again; one of 62,914,560
                            // bytes gives 60 and is kept.
                            int file_size = Integer.parseInt(String.valueOf(dbFile.length() / 1048576));
                            if (file_size < 60) {
                                FileUtils.copyAssets(mThis, "dictionary.db",
                                        Constants.DATABASE_PATH);
                            }
                        }
                    };
                    // The copy runs on its own thread, so the UI thread is not held while the
                    // database file is written.
                    Thread threacl = new Thread(runnable);
                    threacl.start();
                }
            } else if (requestCode == 102) {
                // A 102 result carries a token string: a non-empty token is stored and followed by
                // a profile fetch, while an empty one shows the start buttons.
                String token = (String) data;
                if (!token.equals("")) {
                    CommonUtils.saveAccessToken(mThis, token);
                    ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                    apiProcessUtils.getProfile(mThis, mThis, 103, false);
                } else {
                    showStart();
                }
            } else if (requestCode == 103) {
                // Only a true result continues to home; false leaves the user on this screen with
                // the register and login buttons shown.
                boolean hasProfile = (boolean) data;
                if (!hasProfile) {
                    showStart();
                    return;
                }

                // The push player id is sent before home opens, and the result of postPlayId is
                // not awaited.
                String playId = OneSignalConstants.getUserId();
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                apiProcessUtils.postPlayId(mThis, playId);
                CommonUtils.startHomeActivity(mThis);

                SyncDataLoginAsynTask syncDataLoginAsynTask = new SyncDataLoginAsynTask(mThis, null);
            }
        });
    }

    private void checkToken() {
        // First-launch work runs once: a Firebase event is logged, a home screen shortcut is
        // added, and the flag is cleared so the next launch skips it.
        if (mPref.isFirstLauncher()) {
            Bundle params = new Bundle();
            params.putString("name", "first_launcher_splash");
            CommonUtils.setFirebaseAnalystic(mThis, KeyAnalystics.register.toString(), params);

            CommonUtils.addShortcutApp(getApplicationContext());

            mPref.saveFirstLauncher(false);
        }

        // An empty stored token means there is no session, so the buttons appear at once without a
        // network call.
        if (mPref.getToken().equals("")) {
            showStart();
        } else {
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.getProfile(this, mThis, 103, false);
        }
    }

    private void showStart() {
        // The start panel grows from zero scale to full size over 500 ms while the logo slides up
        // and the progress bar slides down. Both offsets come from the screen width, not the
        // height: at 1080 px wide the logo moves up 270 px and the progress bar moves down 540 px.
        lyStart.setScaleX(0.0f);
        lyStart.setScaleY(0.0f);
        lyStart.setVisibility(View.VISIBLE);
        lyStart.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500);

        int height = mApp.getWidthScreen() / 4;
        lyLogo.animate().translationY(-height).setDuration(500);

        height = mApp.getWidthScreen() / 2;
        progressBar.animate().translationY(height).setDuration(500);
    }


    private void checkIntentFilter() {
        Intent intent = getIntent();
        if (intent != null) {
            // The whole Intent string is searched, so the deep link matches wherever its data
            // appears in that text.
            String msg = intent.toString();
            // The two payment success links are checked before the general prefix, which would
            // also match them and send them to the redirect branch.
            if (msg.contains("atomicenglish://purchase?status=success")) {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "upgrade_vip");
                String period = getPeriod(msg);
                params.put("period", period);
                CommonUtils.setAppsFlyerAnalystic(mThis, "payment_success", params);
            } else if (msg.contains("atomicenglish://cod?status=success")) {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "upgrade_vip");
                String period = getPeriod(msg);
                params.put("period", period);
                CommonUtils.setAppsFlyerAnalystic(mThis, "payment_cod_code_success", params);

            } else if (msg.contains("atomicenglish://")) { //url redirect
                mApp.setRedictUrl(msg);
            }
        }
    }

    /**
     * Returns the text after "&title=" up to the first space, or to the end when there is none;
     * for example, "...&title=12months flg=..." gives "12months". An exception is swallowed, and
     * the result is then empty.
     */
    private String getPeriod(String msg) {
        String period = "";
        try {
            int index = msg.indexOf("&title=");
            String periodSub = msg.substring(index + 7, msg.length());
            for (int i = 0; i < periodSub.length(); i++) {
                char character = periodSub.charAt(i);
                String c = String.valueOf(character);
                if (c.equals(" "))
                    return period;
                period += c;
            }
        } catch (Exception e) {
        }
        return period;
    }
}
