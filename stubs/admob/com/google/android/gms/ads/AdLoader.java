/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdLoader (loads native ads).
 * Nothing is ever loaded: the native-ad listener is never called and the AdListener given to the
 * builder hears onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads nothing: the AdListener's onAdFailedToLoad follows on the main thread. */
    public void loadAd(AdRequest adRequest) {
        AdLoadFailure.post(adListener);
    }

    public boolean isLoading() {
        return false;
    }

    public static final class Builder {

        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /** The listener is kept by nobody: no native ad is ever delivered. */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
