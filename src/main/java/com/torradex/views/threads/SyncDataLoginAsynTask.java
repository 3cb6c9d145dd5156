/*
 * Runs the data sync after login as a chain of API calls keyed by result codes. The constructor
 * sends the saved study minutes (101); when that returns, today's stored time is reset to zero and
 * the user info is requested (102). From the returned statistics, the entry that falls on today's
 * date is stored locally and the caller is told the sync is complete.
 */
package com.torradex.views.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torradex.models.databases.dictionary.Dictionary;
import com.torradex.models.databases.dictionary.FavoriteDicHelper;
import com.torradex.models.home.Statics;
import com.torradex.models.profile.UserInfo;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.listeners.OnGetApiDataListener;

import java.util.ArrayList;
import java.util.Calendar;

public class SyncDataLoginAsynTask implements OnGetApiDataListener {

    private OnSyncDataListener mListener;
    private Context mContext;
    /**
     * The lambda in onGetApiData passes this reference back to ApiProcessUtils as the result
     * listener.
     */
    private SyncDataLoginAsynTask mThis;
    private FavoriteDicHelper mFavorHelpler;

    public SyncDataLoginAsynTask(Context context, OnSyncDataListener listener) {
        mListener = listener;
        mContext = context;
        mThis = this;
        mFavorHelpler = new FavoriteDicHelper(mContext);

        //[1] Save duration
        new ApiProcessUtils().saveMinutes(mContext, this, 101);
    }

    @Override
    public void onGetApiData(final Object data, final int resultCode) {

        // Every result is handled on the main thread after a zero delay, whatever thread delivered
        // it.
        Handler resultHandler = new Handler(Looper.getMainLooper());
        resultHandler.postDelayed(() -> {
            switch (resultCode) {
                case 101:
                    // Reset the saved time for today
                    SharePreference sp = new SharePreference(mContext);
                    // The stored time becomes now with 0 seconds, so the server's value can
                    // replace it in step 102.
                    sp.saveTime(Calendar.getInstance().getTimeInMillis(), 0L);

                    Log.e("Statistics", "ResetTime  Date: " + CommonUtils.convertUnixTime(0L) + "   Senconds: 0");
                    //[2] Load duration
                    new ApiProcessUtils().getUserInfo(mContext, mThis, 102, false);
                    break;
                case 102:
                    UserInfo info = (UserInfo) data;
                    ArrayList<Statics> statListSort = info.getStatics();
                    long todayDate = Calendar.getInstance().getTimeInMillis();
                    SharePreference sp2 = new SharePreference(mContext);
                    // Days are matched by comparing formatted date strings, so any time of day
                    // counts as today; each match is saved in turn, in list order.
                    for (Statics s: statListSort) {
                        if(CommonUtils.convertUnixTime(s.getDateUnix()).equals(CommonUtils.convertUnixTime(todayDate))) {
                            sp2.saveTime(s.getDateUnix(), s.getSecond());
                            Log.e("Statistics", "GetTimeServer and SavePref  Date: " + CommonUtils.convertUnixTime(s.getDateUnix()) + "   Senconds: " + s.getSecond());
                        }
                    }
                    if (mListener != null) mListener.onSyncDataComplete();
                    break;
                // Codes 103 and 105 are accepted but do nothing; 104 and 106 only report
                // completion.
                case 103:
                    break;
                case 104:
                    if (mListener != null) mListener.onSyncDataComplete();
                    break;
                case 105:
                    break;
                case 106:
                    if (mListener != null) mListener.onSyncDataComplete();
                    break;

            }
        }, 0L);
    }

    /**
     * Only dictionaries with a non-zero status are sent, and the reply arrives under code 104.
     */
    private void syncMyVocal() {
        ArrayList<Dictionary> list = mFavorHelpler.getAllDictionaries();
        ArrayList<Dictionary> listSync = new ArrayList<>();
        for (Dictionary d : list) {
            if (d.getStatus() != 0) listSync.add(d);
        }
        new ApiProcessUtils().syncUserVocal(mContext, mThis, 104, listSync);
    }

    //Interface
    public interface OnSyncDataListener {
        void onSyncDataComplete();
    }
}
