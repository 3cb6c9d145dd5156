/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdView (a banner). It is a
 * plain empty view: loadAd shows nothing and tells the listener the load failed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Loads nothing: the listener's onAdFailedToLoad follows on the main thread. */
    public void loadAd(AdRequest adRequest) {
        AdLoadFailure.post(adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
