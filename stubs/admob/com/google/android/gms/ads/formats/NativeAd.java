/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.NativeAd: only its
 * Image, the type of UnifiedNativeAd.getIcon. No native ads are ever loaded by the stand-in.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
