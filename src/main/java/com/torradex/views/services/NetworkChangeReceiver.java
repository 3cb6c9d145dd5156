/*
 * Forwards every connectivity broadcast, as a boolean from NetworkUtil, to the single listener set
 * through setOnSmsReceivedListener; without a listener the broadcast is dropped.
 */
package com.torradex.views.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torradex.utils.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private Context mContext;
    private OnNetWorkChangeReceived onChange;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        boolean networkStatus = NetworkUtil.getConnectivityStatusString(context);
        if (onChange != null) {
            onChange.onChange(networkStatus);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnSmsReceivedListener(OnNetWorkChangeReceived onChange) {
        this.onChange = onChange;
    }


    public interface OnNetWorkChangeReceived {
        void onChange(boolean statusNetwork);
    }

}
