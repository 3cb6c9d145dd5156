/*
 * Replaces GifDrawable under Robolectric so views that hold one can be built, measured and drawn
 * without decoding anything. The static initializer and both constructors do nothing, and each
 * other replaced method does nothing or returns a fixed value. Callers see a 0x0 drawable that is
 * never running and draws nothing.
 */
package com.torradex;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import pl.droidsonroids.gif.GifDrawable;

/** GifDrawable decodes in a native library that cannot load here: it becomes an empty, still drawable. */
@Implements(value = GifDrawable.class, isInAndroidSdk = false)
public class ShadowGifDrawable {
    /**
     * With this empty, none of GifDrawable's own static code runs when the class loads.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(Resources res, int id) {
    }

    @Implementation
    protected void __constructor__(@ClassName("pl.droidsonroids.gif.GifInfoHandle") Object handle, GifDrawable old,
                                   ScheduledThreadPoolExecutor executor, boolean isRenderingTriggeredOnDraw) {
    }

    @Implementation protected void setSpeed(float speed) { }
    @Implementation protected int getIntrinsicWidth() { return 0; }
    @Implementation protected int getIntrinsicHeight() { return 0; }
    @Implementation protected boolean setVisible(boolean visible, boolean restart) { return false; }
    @Implementation protected boolean isStateful() { return false; }
    @Implementation protected boolean onStateChange(int[] state) { return false; }
    @Implementation protected void onBoundsChange(Rect bounds) { }
    @Implementation protected void draw(Canvas canvas) { }
    @Implementation protected void setAlpha(int alpha) { }
    /**
     * Always 255, because setAlpha stores nothing, so a caller reading alpha back sees a fully
     * opaque value.
     */
    @Implementation protected int getAlpha() { return 255; }
    @Implementation protected void setColorFilter(ColorFilter filter) { }
    /**
     * Reporting TRANSPARENT tells the framework nothing under this drawable is covered.
     */
    @Implementation protected int getOpacity() { return PixelFormat.TRANSPARENT; }
    @Implementation protected void start() { }
    @Implementation protected void stop() { }
    @Implementation protected boolean isRunning() { return false; }
}
