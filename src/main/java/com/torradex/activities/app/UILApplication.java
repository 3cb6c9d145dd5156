/*
 * Application subclass that sets up process-wide libraries once at startup and then holds shared
 * state that screens read and write through getters and setters. Android calls attachBaseContext
 * before onCreate, so multidex support is installed first. onCreate then sets up the Facebook SDK,
 * the image loader, the bubble theme, the user-agent string and the logger. Every other field
 * starts as zero, false, empty or null and stays that way until some caller sets it, so readers
 * must handle the unset case.
 */
package com.torradex.activities.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.torradex.R;
import com.torradex.models.ads.ConfigAds;
import com.torradex.models.ads.CustomAds;
import com.torradex.models.ads.ShareFb;
import com.torradex.models.enums.LessonType;
import com.torradex.models.home.Profile;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.TestLesson;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.bublechat.theming.HoverTheme;
import com.torradex.views.widgets.bublechat.theming.HoverThemeManager;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.stringee.StringeeClient;
import com.onesignal.OneSignal;
import com.torradex.views.services.MyNotificationOpenedHandler;

public class UILApplication extends Application {

    /**
     * Screen size in pixels, as given by callers; nothing here measures the display, so both
     * values read 0 until setWidthScreen and setHeightScreen are called.
     */
    private int widthScreen = 0;
    private int heightScreen = 0;
    private boolean hideBubbleToLearn = false;
    /**
     * Starts empty and is replaced in onCreate by the string built from the app name and device
     * details.
     */
    private String userAgent = "";
    private String redictUrl;
    private String localizedId;
    private Lesson analyticLesson;
    private LessonType currentLessonType;
    private TestLesson testLesson = null;
    private Profile profile = null;
    private ShareFb shareFb = null;
    private CustomAds customAds = null;
    private ConfigAds configAds = null;
    private StringeeClient client;
    private boolean isAndroidInReview;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes kept in secondary dex files can
        // be loaded by anything onCreate or later code touches.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application id is set before sdkInitialize, which reads it; the completion callback
        // only writes a log line.
        FacebookSdk.setApplicationId(getResources().getString(R.string.app_fb_id));
        FacebookSdk.sdkInitialize(this, () -> {
            Log.e("Facebook", "Initialized");
        });
        // The singleton ImageLoader has to be initialised here, before any image display call
        // elsewhere uses it.
        initImageLoader(getApplicationContext());
        setupTheme();
        // Combines the app name, fixed version text, the CommonUtils device name and
        // Build.VERSION.RELEASE into one string kept for later reads through getUserAgent.
        setUserAgent(getResources().getString(R.string.app_name) + "/2.1.1 (" + CommonUtils.getDeviceName() + " " + Build.VERSION.RELEASE + "; build:214) Okttp/3.12.0");
        Logger.addLogAdapter(new AndroidLogAdapter());
        // Taps on push notifications go to MyNotificationOpenedHandler, which needs this
        // application to start activities; MyNotificationExtenderService is named in the manifest.
        OneSignal.setNotificationOpenedHandler(new MyNotificationOpenedHandler(this));
    }

    private void setupTheme() {
        // Passes the accent and base colours from resources to HoverThemeManager.init, giving the
        // bubble widgets one shared theme.
        HoverThemeManager.init(new HoverTheme(ContextCompat.getColor(this,
                R.color.hover_accent), ContextCompat.getColor(this, R.color.hover_base)));
    }

    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY - 2 gives priority 3, so image loading threads run below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps at most one decoded size of each image URI in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO makes the most recently queued image load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    public int getWidthScreen() {
        return widthScreen;
    }

    public void setWidthScreen(int widthScreen) {
        this.widthScreen = widthScreen;
    }

    public int getHeightScreen() {
        return heightScreen;
    }

    public void setHeightScreen(int heightScreen) {
        this.heightScreen = heightScreen;
    }

    public boolean isAndroidInReview() {
        return isAndroidInReview;
    }

    public void setAndroidInReview(boolean androidInReview) {
        isAndroidInReview = androidInReview;
    }

    public boolean isHideBubbleToLearn() {
        return hideBubbleToLearn;
    }

    public void setHideBubbleToLearn(boolean hideBubbleToLearn) {
        this.hideBubbleToLearn = hideBubbleToLearn;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getRedictUrl() {
        return redictUrl;
    }

    public void setRedictUrl(String redictUrl) {
        this.redictUrl = redictUrl;
    }

    public String getLocalizedId() {
        return localizedId;
    }

    public void setLocalizedId(String localizedId) {
        this.localizedId = localizedId;
    }

    public Lesson getAnalyticLesson() {
        return analyticLesson;
    }

    public void setAnalyticLesson(Lesson analyticLesson) {
        this.analyticLesson = analyticLesson;
    }

    public LessonType getCurrentLessonType() {
        return currentLessonType;
    }

    public void setCurrentLessonType(LessonType currentLessonType) {
        this.currentLessonType = currentLessonType;
    }

    public TestLesson getTestLesson() {
        return testLesson;
    }

    public void setTestLesson(TestLesson testLesson) {
        this.testLesson = testLesson;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public ShareFb getShareFb() {
        return shareFb;
    }

    public void setShareFb(ShareFb shareFb) {
        this.shareFb = shareFb;
    }

    public CustomAds getCustomAds() {
        return customAds;
    }

    public void setCustomAds(CustomAds customAds) {
        this.customAds = customAds;
    }

    public ConfigAds getConfigAds() {
        return configAds;
    }

    public void setConfigAds(ConfigAds configAds) {
        this.configAds = configAds;
    }

    /**
     * Holds the StringeeClient that callers supply; it is null until setClient is called.
     */
    public StringeeClient getClient() {
        return client;
    }

    public void setClient(StringeeClient client) {
        this.client = client;
    }

}
