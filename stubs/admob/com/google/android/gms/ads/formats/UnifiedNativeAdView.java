/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.UnifiedNativeAdView:
 * the container that a native ad's asset views are registered with. No ads are loaded by the
 * stand-in, so it is a plain FrameLayout that only remembers what it was given.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    private View headlineView;
    private View iconView;
    private View priceView;
    private View storeView;
    private View advertiserView;
    private View bodyView;
    private View callToActionView;
    private View starRatingView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
