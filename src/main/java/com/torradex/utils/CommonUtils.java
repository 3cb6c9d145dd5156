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

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.torradex.R;
import com.torradex.activities.app.AdsActivity;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.auth.LoginActivity;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.activities.billing.BillingActivity;
import com.torradex.activities.billing.InputCodeActivity;
import com.torradex.activities.course.OverViewSubjectActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.home.Profile;
import com.torradex.activities.app.UILApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class CommonUtils {

    private static final String DICTIONARY_PACKAGE = "com.torradex.dictionary";
    private static final String ACTION_RETURN_TOKEN = DICTIONARY_PACKAGE + ".ACCESS_TOKEN";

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

    public static void setAppsFlyerAnalystic(Context context, String event, Map<String, ?> values) {
        Log.i("Analytics", event + " " + values);
    }

    public static void setAppsFlyerAnalystic(Context context, String event) {
        setAppsFlyerAnalystic(context, event, null);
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

    public static int convertSpToPx(int sp, Context context) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int getWidthOfView(View view) {
        return view.getWidth();
    }

    /**
     * Closes the soft keyboard of the window the view is in; true when it was open.
     */
    public static boolean hideKeyboard(View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float convertMilisToMinutes(long millis) {
        return millis / 60000f;
    }

    /**
     * A countdown as "mm:ss", or "h:mm:ss" from one hour up.
     */
    public static String convertMilisToTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A Vietnamese phone number: ten digits starting with 0, or +84 and nine digits.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("(0|\\+84)\\d{9}");
    }

    public static void copyClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens another app by its package; when it is not installed, the given web address, or else
     * its store listing.
     */
    public static void openOtherApp(Context context, String packageName, String url) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            context.startActivity(launch);
        } else if (url != null) {
            openWebApp(context, url);
        } else {
            linkToStore(context, packageName);
        }
    }

    public static void loadImagePicasso(Context context, ImageView imageView, String url) {
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).into(imageView);
        }
    }

    /**
     * Asks the launcher to pin a shortcut to the start screen.
     */
    public static void addShortcutApp(Context context) {
        Intent intent = new Intent(context, SplashActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "start")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        }
    }

    /**
     * Hands the access token to the companion dictionary app, which asked for it.
     */
    public static void returnAccessToken(Context context, String accessToken) {
        Intent intent = new Intent(ACTION_RETURN_TOKEN);
        intent.setPackage(DICTIONARY_PACKAGE);
        intent.putExtra("access_token", accessToken);
        context.sendBroadcast(intent);
    }

    /**
     * The home screen as the only screen of the task.
     */
    public static void startHomeActivity(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startLoginActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void startBillingActivity(Context context) {
        context.startActivity(new Intent(context, BillingActivity.class));
    }

    public static void startInputCodeActivity(Context context) {
        context.startActivity(new Intent(context, InputCodeActivity.class));
    }

    /**
     * Opens a course's lessons on the given screen, with the course under "111". A course whose
     * overview was never shown opens OverViewSubjectActivity first, which comes back here once the
     * learner goes on.
     */
    public static void startLesson(Context context, Class<?> cls, Object extra) {
        Intent intent;
        if (extra instanceof BasicSubject
                && !new SharePreference(context).isShowOverview(((BasicSubject) extra).getCourseId())) {
            intent = new Intent(context, OverViewSubjectActivity.class);
            intent.putExtra("112", cls);
        } else {
            intent = new Intent(context, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("111", (Serializable) extra);
        context.startActivity(intent);
    }

    /**
     * A banner under the lesson screens; none for VIP learners.
     */
    public static void showBannerAds(AdView adView, Activity activity) {
        if (isVip(activity)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Fetches the ads the next interstitial chooses from.
     */
    public static void initInterstitialAds(Activity activity) {
        ApiProcessUtils api = new ApiProcessUtils();
        api.getShareFb(activity);
        api.getAds(activity);
    }

    /**
     * The full-screen ad between lessons; none for VIP learners.
     */
    public static void showInterstitialAds(Context context) {
        if (!isVip(context)) {
            context.startActivity(new Intent(context, AdsActivity.class));
        }
    }

    private static boolean isVip(Context context) {
        Profile profile = ((UILApplication) context.getApplicationContext()).getProfile();
        return profile != null && profile.isVIP();
    }
}
