package com.torradex.skills;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GifDrawable decodes in a native library that cannot load here. Its handle skips loading the
 * library (its native calls, instrumented, do nothing) and reports a 1x1 picture.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int getWidth() {
        return 1;
    }

    @Implementation
    protected int getHeight() {
        return 1;
    }
}
