/*
 * Part of the Google Mobile Ads SDK stand-in (no such class in the SDK): posts the "no ad"
 * failure of a load to the main thread, where the SDK's listeners are called.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdLoadFailure {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdLoadFailure() {
    }

    /** Calls listener.onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, if there is one. */
    public static void post(final AdListener listener) {
        if (listener != null) {
            MAIN.post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }
}
