/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener. With this
 * stand-in's loaders only onAdFailedToLoad is ever called (with AdRequest.ERROR_CODE_NO_FILL);
 * the other callbacks exist so that listeners can override them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
