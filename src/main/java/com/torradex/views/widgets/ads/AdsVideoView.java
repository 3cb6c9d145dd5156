/*
 * Shows only the media of a Google Mobile Ads UnifiedNativeAd, in a full-width area sized from the
 * screen width. A constructor that takes an AttributeSet inflates the layout and sizes the media
 * view. setNativeAd registers that view and attaches the ad, and destroyNativeAd releases the ad
 * afterwards.
 */
package com.torradex.views.widgets.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdsVideoView extends FrameLayout {
    private UnifiedNativeAdView nativeAdView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;
    private UILApplication mApp;

    /**
     * Only the constructors that take an AttributeSet inflate the layout. This one stores the
     * application object and nothing else.
     */
    public AdsVideoView(Context context) {
        super(context);
        mApp = (UILApplication) context.getApplicationContext();

    }

    public AdsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AdsVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    public void setNativeAd(final UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // The media view is registered as both the call-to-action view and the media view, so the
        // one visible area serves both roles.
        nativeAdView.setCallToActionView(mediaView);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setNativeAd(nativeAd);
    }


    /**
     * setNativeAd must have been called first, because nativeAd is null until then.
     */
    public void destroyNativeAd() {
        nativeAd.destroy();
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_ads_video, this, true);
        initComponents(context, view);
    }

    private void initComponents(Context context, View view) {
        nativeAdView = view.findViewById(R.id.native_ad_view);
        mediaView = view.findViewById(R.id.media_view);
        mApp = (UILApplication) context.getApplicationContext();
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 16:9 relative to the screen width
        params.height = (mApp.getWidthScreen() * 9) / 16;
        mediaView.setLayoutParams(params);
    }
}
