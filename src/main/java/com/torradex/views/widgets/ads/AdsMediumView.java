/*
 * Binds a Google Mobile Ads UnifiedNativeAd to a medium card with headline, body, price, star
 * rating, icon, media and an action button. A constructor that takes an AttributeSet inflates the
 * layout, finds the child views and sizes the media area. setNativeAd then fills the views from
 * the ad's assets and registers each one with the UnifiedNativeAdView; handing the ad to that
 * wrapper is its last step. destroyNativeAd releases the ad held from the last setNativeAd call.
 */
package com.torradex.views.widgets.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.utils.CommonUtils;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdsMediumView extends FrameLayout {
    /**
     * Wrapper from the layout that records which child views are the ad's registered asset views.
     */
    private UnifiedNativeAdView nativeAdView;
    private MediaView mediaView;
    private Button btnInstall;
    private TextView txtTitle;
    private TextView txtCost;
    private RatingBar ratingBar;
    private TextView txtContent;
    private ImageView imvIcon;
    private UnifiedNativeAd nativeAd;
    private static final String SMALL_TEMPLATE = "small_template";
    private static final String MEDIUM_TEMPLATE = "medium_template";


    public AdsMediumView(Context context) {
        super(context);
    }

    public AdsMediumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AdsMediumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public AdsMediumView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * True when the ad has a store name but no advertiser. For example, a non-empty store with a
     * null advertiser gives true, and an empty store gives false.
     */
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

    /**
     * Null and the empty string are treated alike, so a missing asset and a blank one give the
     * same result.
     */
    private boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Needs the views from initComponents and a non-null ad. The ad is stored so destroyNativeAd
     * can release it later.
     */
    public void setNativeAd(final UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String cost = nativeAd.getPrice();
        String body = nativeAd.getBody();

        String callToAction = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();
        // The action button and media view are registered first, so the wrapper knows them before
        // the ad is attached at the end.
        nativeAdView.setCallToActionView(btnInstall);
        nativeAdView.setMediaView(mediaView);
        txtTitle.setText(headline);
        nativeAdView.setHeadlineView(txtTitle);
        txtContent.setText(body);
        nativeAdView.setBodyView(txtContent);

        btnInstall.setText(callToAction);
        // The price is hidden when it is null or empty. Otherwise its text is set and the view is
        // shown.
        nativeAdView.setPriceView(txtCost);
        if (cost == null || cost.equals("")) {
            txtCost.setVisibility(GONE);
        } else {
            txtCost.setVisibility(VISIBLE);
            txtCost.setText(cost);
        }
        // The bar is shown with a maximum of 5 only for a positive rating, and it is registered as
        // the star rating view. Its rating value is set from the ad. A null or zero rating hides it.
        if (starRating != null && starRating > 0) {
            ratingBar.setVisibility(VISIBLE);
            ratingBar.setMax(5);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            ratingBar.setVisibility(GONE);
        }
        // Shows the icon's drawable when the ad has one and hides the icon view otherwise.
        if (icon != null) {
            imvIcon.setVisibility(VISIBLE);
            imvIcon.setImageDrawable(icon.getDrawable());
            nativeAdView.setIconView(imvIcon);
        } else {
            imvIcon.setVisibility(GONE);
        }
        // Done last, so the wrapper receives the ad only after every asset view has been
        // registered.
        nativeAdView.setNativeAd(nativeAd);
    }


    /**
     * setNativeAd must have been called first, because nativeAd is null until then.
     */
    public void destroyNativeAd() {
        nativeAd.destroy();
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_ads_medium, this, true);
        initComponents(view, context);
    }

    private void initComponents(View view, Context context) {
        nativeAdView = view.findViewById(R.id.native_ad_view);
        txtTitle = view.findViewById(R.id.txt_title);
        txtCost = view.findViewById(R.id.txt_cost);
        ratingBar = view.findViewById(R.id.rating_bar);
        ratingBar.setEnabled(false);
        txtContent = view.findViewById(R.id.txt_content);
        btnInstall = view.findViewById(R.id.btn_install);
        imvIcon = view.findViewById(R.id.imv_icon);
        mediaView = view.findViewById(R.id.media_view);
        // Same sizing rule as the custom card: full width, with a height of 300dp or 200dp
        // depending on CommonUtils.is189Screen.
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if(CommonUtils.is189Screen(context))params.height = CommonUtils.convertDpToPx(300, context);
        else params.height = CommonUtils.convertDpToPx(200, context);
        mediaView.setLayoutParams(params);

    }
}
