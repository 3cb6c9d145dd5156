/*
 * Settings screen. Its handler methods take a View, which fits onClick attributes set in the
 * layout. onCreate hides the bottom layout when the current profile is a guest. The handlers open
 * two web pages in the app, open the store listing for this package, start ChangePassActivity, or
 * start the logout sync task.
 */
package com.torradex.activities.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.utils.CommonUtils;
import com.torradex.views.threads.SyncDataLogoutAsynTask;

public class SettingActivity extends BaseActivity {

    private LinearLayout lyBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        lyBottom = (LinearLayout) findViewById(R.id.ly_bottom);
        // A missing profile counts as a non-guest, so the bottom layout is visible in that case.
        if (mApp.getProfile() != null && mApp.getProfile().isGuest()) {
            lyBottom.setVisibility(View.GONE);
        } else {
            lyBottom.setVisibility(View.VISIBLE);
        }
    }


    public void introOnclick(View view) {
        CommonUtils.openWebApp(this, "https://social.example/learnapp/");
    }

    public void helpOnclick(View view) {
        CommonUtils.openWebApp(this, "https://social.example/groups/learnapp-help/");
    }

    public void ratingOnclick(View view) {
        // The store listing is found by this app's own package name.
        CommonUtils.linkToStore(this, getApplicationContext().getPackageName());
    }

    public void changePassOnclick(View view) {
        startActivity(new Intent(this, ChangePassActivity.class));
    }


    public void logout(View view) {
        // Logout uses the same SyncDataLogoutAsynTask that ChangePassActivity starts after a
        // password change.
        new SyncDataLogoutAsynTask(this, null);
    }
}
