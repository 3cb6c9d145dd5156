/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest. There is no ad
 * service behind this stand-in: a request carries nothing, and every load it is given fails with
 * ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code handed to AdListener.onAdFailedToLoad: there was no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
