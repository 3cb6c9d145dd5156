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
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.torradex.activities.app.UILApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
}
