/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.UnifiedNativeAd: the
 * assets the app's ad views read. The stand-in's AdLoader never loads one, so there are no
 * instances; the type exists for the views that would show one.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    /** Would be told about each loaded native ad; the stand-in never calls it. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract NativeAd.Image getIcon();

    public abstract void destroy();
}
