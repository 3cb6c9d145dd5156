/*
 * On each broadcast, checks the saved login token: with none it opens the login screen, and
 * otherwise it asks the server for the profile and handles the integer status in onGetApiData.
 * Status -1 passes an empty token to CommonUtils.returnAccessToken, 0 opens login, and 1 passes
 * the stored token; any other value does nothing.
 */
package com.torradex.views.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torradex.activities.auth.LoginActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.listeners.OnGetApiDataListener;

public class DictionaryReceiver extends BroadcastReceiver implements OnGetApiDataListener {

    private Intent myIntent;
    private SharePreference mPref;
    /**
     * The context is kept so that the callback from the profile request and startLogin can use it.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mPref = new SharePreference(context);
        if (mPref.getToken().equals("")) {
            startLogin();
        } else {
            new ApiProcessUtils().getProfile2(context, this,
                    101);
        }
    }

    @Override
    public void onGetApiData(Object obj, int requestCode) {
        switch (requestCode) {
            case 101:
                int user = (int) obj;
                switch (user) {
                    case -1:
                        CommonUtils.returnAccessToken(mContext, "");
                        break;
                    case 0:
                        startLogin();
                        break;
                    case 1:
                        String txtEdit = mPref.getToken();
                        CommonUtils.returnAccessToken(mContext, txtEdit);
                        break;
                }
                break;
        }
    }

    private void startLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("112", true);
        // NEW_TASK is required to start an activity from a non-activity context; combined with
        // CLEAR_TASK, the login screen replaces the whole existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

}
