/*
 * Binds a Google Mobile Ads UnifiedNativeAd to a small template with a headline, a body line, a
 * store or advertiser line and an icon. The constructor inflates a layout chosen by a styleable
 * attribute. onFinishInflate then finds the template's child views, so this view works only once
 * XML inflation has finished. setStyles applies a NativeTemplateStyle to the three text views, and
 * setNativeAd fills and registers them before attaching the ad. destroyNativeAd releases the ad
 * from the last setNativeAd call.
 */
package com.torradex.views.widgets.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.views.widgets.NativeTemplateStyle;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdsSmallView extends FrameLayout {

    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView nativeAdView;
    /**
     * Layout resource id read from the attributes in initView. This is the template that gets
     * inflated.
     */
    private int templateType;
    private NativeTemplateStyle styles;
    private TextView primaryView;
    private TextView secondaryView;
    private TextView tertiaryView;
    private ImageView iconView;

    public AdsSmallView(Context context) {
        super(context);
    }


    public AdsSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AdsSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);

    }

    public AdsSmallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Must be called after onFinishInflate, because applyStyles uses the text views and the styles
     * object without null checks.
     */
    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        applyStyles();
    }

    /**
     * Exposes the wrapper so callers can reach the registered ad view directly.
     */
    public UnifiedNativeAdView getNativeAdView() {
        return nativeAdView;
    }

    /**
     * Each style value is applied only when it is set: a non-null drawable or typeface, a
     * non-zero colour or a positive size. Anything else keeps the layout's own value. The shared main
     * background goes on all three text views first, and the per-view backgrounds later in this
     * method override it.
     */
    private void applyStyles() {
        ColorDrawable mainBackground = styles.getMainBackgroundColor();

        if (mainBackground != null) {
            primaryView.setBackground(mainBackground);
            secondaryView.setBackground(mainBackground);
            tertiaryView.setBackground(mainBackground);
        }

        Typeface primary = styles.getPrimaryTextTypeface();
        if (primary != null) {
            primaryView.setTypeface(primary);
        }

        Typeface secondary = styles.getSecondaryTextTypeface();
        if (secondary != null) {
            secondaryView.setTypeface(secondary);
        }

        Typeface tertiary = styles.getTertiaryTextTypeface();
        if (tertiary != null) {
            tertiaryView.setTypeface(tertiary);
        }

        styles.getCallToActionTextTypeface();

        int primaryTextTypefaceColor = styles.getPrimaryTextTypefaceColor();
        // Colours are applied only when the int is non-zero, and a positive check guards the text
        // sizes below.
        if (primaryTextTypefaceColor != 0) {
            primaryView.setTextColor(primaryTextTypefaceColor);
        }

        int secondaryTextTypefaceColor = styles.getSecondaryTextTypefaceColor();
        if (secondaryTextTypefaceColor != 0) {
            secondaryView.setTextColor(secondaryTextTypefaceColor);
        }

        int tertiaryTextTypefaceColor = styles.getTertiaryTextTypefaceColor();
        if (tertiaryTextTypefaceColor != 0) {
            tertiaryView.setTextColor(tertiaryTextTypefaceColor);
        }

        styles.getCallToActionTypefaceColor();

        styles.getCallToActionTextSize();

        float primarySize = styles.getPrimaryTextSize();
        if (primarySize > 0) {
            primaryView.setTextSize(primarySize);
        }

        float secondarySize = styles.getSecondaryTextSize();
        if (secondarySize > 0) {
            secondaryView.setTextSize(secondarySize);
        }
        float tertiarySize = styles.getTertiaryTextSize();
        if (tertiarySize > 0) {
            tertiaryView.setTextSize(tertiarySize);
        }

        styles.getCallToActionBackgroundColor();

        // These per-view backgrounds come after the main background, so when both are set the
        // per-view one wins.
        ColorDrawable primaryBackground = styles.getPrimaryTextBackgroundColor();
        if (primaryBackground != null) {
            primaryView.setBackground(primaryBackground);
        }

        ColorDrawable secondaryBackground = styles.getSecondaryTextBackgroundColor();
        if (secondaryBackground != null) {
            secondaryView.setBackground(secondaryBackground);
        }

        ColorDrawable tertiaryBackground = styles.getTertiaryTextBackgroundColor();
        if (tertiaryBackground != null) {
            tertiaryView.setBackground(tertiaryBackground);
        }

        // Forces a redraw and a new measure, because the new typefaces and sizes can change the
        // text views' dimensions.
        invalidate();
        requestLayout();
    }

    private boolean adHasOnlyStore(UnifiedNativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !isNullOrEmpty(store) && isNullOrEmpty(advertiser);
    }

    private boolean adHasOnlyAdvertiser(UnifiedNativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !isNullOrEmpty(advertiser) && isNullOrEmpty(store);
    }

    private boolean adHasBothStoreAndAdvertiser(UnifiedNativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !isNullOrEmpty(advertiser) && !isNullOrEmpty(store);
    }

    private boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Needs the views from onFinishInflate and a non-null ad. The ad is stored for
     * destroyNativeAd.
     */
    public void setNativeAd(final UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();

        String callToAction = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();

        String secondaryText;

        // Store or advertiser text goes into the tertiary view
        if (adHasOnlyStore(nativeAd)) {
            nativeAdView.setStoreView(tertiaryView);
            secondaryText = store;
        } else if (adHasOnlyAdvertiser(nativeAd)) {
            nativeAdView.setAdvertiserView(tertiaryView);
            secondaryText = advertiser;
            secondaryView.setLines(1);
        } else if (adHasBothStoreAndAdvertiser(nativeAd)) {
            nativeAdView.setAdvertiserView(tertiaryView);
            secondaryText = advertiser;
            secondaryView.setLines(1);
        } else {
            secondaryText = "";
            secondaryView.setLines(3);
        }

        primaryView.setText(headline);
        nativeAdView.setHeadlineView(primaryView);
        tertiaryView.setText(secondaryText);

        // A positive star rating hides the body view completely, and the rating is not shown
        // anywhere else in this template. A null or zero rating shows the body and registers it as
        // the body view.
        if (starRating != null && starRating > 0) {
            secondaryView.setVisibility(GONE);
        } else {
            secondaryView.setText(body);
            secondaryView.setVisibility(VISIBLE);
            nativeAdView.setBodyView(secondaryView);
        }

        // When the ad has no icon, the R.mipmap.ic_loading drawable is shown, so the icon slot is
        // never empty.
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_loading));
        }
        nativeAdView.setIconView(iconView);
        // Done last, so the store, advertiser and body views are registered before the wrapper
        // receives the ad.
        nativeAdView.setNativeAd(nativeAd);
    }


    /**
     * setNativeAd must have been called first, because nativeAd is null until then.
     */
    public void destroyNativeAd() {
        nativeAd.destroy();
    }

    private void initView(Context mContext, AttributeSet attrs) {
        // Reads ads_template_type as a layout resource and falls back to
        // R.layout.layout_ads_small when it is not given. The TypedArray is recycled in finally,
        // so it is released even if reading fails.
        TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.AdsSmallView, 0, 0);
        try {
            templateType = a.getResourceId(R.styleable.AdsSmallView_ads_template_type, R.layout.layout_ads_small);
        } finally {
            a.recycle();
        }
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the template's views as children of this
        // FrameLayout.
        inflater.inflate(templateType, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the constructor has added the template, so these lookups find the template's
        // child views.
        nativeAdView = (UnifiedNativeAdView) findViewById(R.id.native_ad_view);
        primaryView = (TextView) findViewById(R.id.primary);
        secondaryView = (TextView) findViewById(R.id.secondary);
        tertiaryView = (TextView) findViewById(R.id.tertiary);
        iconView = (ImageView) findViewById(R.id.icon);
    }

}
