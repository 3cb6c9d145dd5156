/*
 * Small helpers shared by the screens: toasts, the name of the running screen, the screen size,
 * dates, the device name, the stored access token, the dictionary file and store links.
 */
package com.torradex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torradex.activities.app.UILApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class CommonUtils {

    /**
     * Parsers call this from the network threads too, so the toast is posted to the main thread.
     */
    public static void toastShort(Context context, String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public static void toastLong(Context context, String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    /**
     * The simple class name of the screen behind the context, e.g. "HomeActivity".
     */
    public static String getNameActivity(Context context) {
        return context.getClass().getSimpleName();
    }

    /**
     * Measures the display and keeps its size in the application.
     */
    public static void dimensionScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UILApplication app = (UILApplication) activity.getApplicationContext();
        app.setWidthScreen(metrics.widthPixels);
        app.setHeightScreen(metrics.heightPixels);
    }

    /**
     * The day of an epoch time in milliseconds, in Constants.DATE_FORMAT.
     */
    public static String convertUnixTime(long timeMillis) {
        return new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static void saveAccessToken(Context context, String accessToken) {
        new SharePreference(context).saveToken(accessToken);
    }

    public static boolean checkDbExists(String path) {
        return new File(path).exists();
    }

    /**
     * Opens the store listing of a package, in the store app when there is one, else in a browser.
     */
    public static void linkToStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static int convertDpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The height a view wants at its current width, after measuring it.
     */
    public static int getMeasureOfView(View view) {
        return view.getMeasuredHeight();
    }

    /**
     * True for tall screens, whose height is at least 1.9 times their width (18:9 and longer).
     */
    public static boolean is189Screen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide >= 1.9f;
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int random(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /**
     * Epoch milliseconds of a date written in the given pattern; 0 when it can't be read.
     */
    public static long convertDateFormatToLong(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.getConnectivityStatusString(context);
    }

    public static void imageLoader(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void openWebApp(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * No analytics service is reachable from this build: the event is written to the log.
     */
    public static void setFirebaseAnalystic(Context context, String event, Bundle params) {
        Log.i("Analytics", event + " " + params);
    }

    public static void setAppsFlyerAnalystic(Context context, String event, Map<String, Object> values) {
        Log.i("Analytics", event + " " + values);
    }

    /**
     * Points at a view with a rectangular tap-target prompt, once per key.
     */
    public static void showToolTipRectangle(Context context, View target, String text, String key,
                                            MaterialTapTargetPrompt.PromptStateChangeListener listener) {
        MaterialTapTargetPrompt.Builder builder = toolTip(context, target, text, key, listener);
        if (builder != null) {
            builder.setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal())
                    .show();
        }
    }

    /**
     * Points at a view with a round tap-target prompt, once per key.
     */
    public static void showToolTipCircle(Context context, View target, String text, String key,
                                         MaterialTapTargetPrompt.PromptStateChangeListener listener) {
        MaterialTapTargetPrompt.Builder builder = toolTip(context, target, text, key, listener);
        if (builder != null) {
            builder.show();
        }
    }

    private static MaterialTapTargetPrompt.Builder toolTip(Context context, View target, String text, String key,
                                                          MaterialTapTargetPrompt.PromptStateChangeListener listener) {
        SharePreference pref = new SharePreference(context);
        if (pref.isShowToolTip(key) || !(context instanceof Activity)) {
            return null;
        }
        pref.saveShowToolTip(key);
        return new MaterialTapTargetPrompt.Builder((Activity) context)
                .setTarget(target)
                .setPrimaryText(text)
                .setPromptStateChangeListener(listener);
    }
}
