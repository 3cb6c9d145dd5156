/*
 * Fills a fixed ad card with data kept on the UILApplication object, in one of two modes: a custom
 * ad with title, price, rating, icon, image and a link button, or a Facebook share prompt. A
 * constructor that takes an AttributeSet inflates the card layout and sizes the image area. After
 * that, setShareFb(boolean) must be called to fill the card. Each mode reads its data from the
 * application when called and returns early if that data is null. The share mode keeps its dialog
 * and callback manager in static fields, so every instance shares them.
 */
package com.torradex.views.widgets.ads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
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
import com.torradex.activities.app.UILApplication;
import com.torradex.models.ads.CustomAds;
import com.torradex.models.ads.ShareFb;
import com.torradex.utils.CommonUtils;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class AdsCustomView extends FrameLayout {

    private Context mContext;
    private ImageView mediaView;
    private Button btnInstall;
    private TextView txtTitle;
    private TextView txtCost;
    private RatingBar ratingBar;
    private TextView txtContent;
    private ImageView imvIcon;
    private UILApplication mApp;
    /**
     * Both static fields are assigned in the share button's click handler, so the latest click in
     * any instance replaces the previous values.
     */
    public static ShareDialog shareDialog;
    public static CallbackManager callbackManager;
    public AdsCustomView(Context context) {
        super(context);
    }

    public AdsCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AdsCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public AdsCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        mApp = (UILApplication)context.getApplicationContext();
        // Attaching to this FrameLayout returns this view itself, so later findViewById calls
        // search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ads_custom, this, true);
        initComponents(view);
    }

    private void initComponents(View view) {
        txtTitle = view.findViewById(R.id.txt_title);
        txtCost = view.findViewById(R.id.txt_cost);
        ratingBar = view.findViewById(R.id.rating_bar);
        // Disabling the bar blocks touch input, so it only displays the rating it is given.
        ratingBar.setEnabled(false);
        txtContent = view.findViewById(R.id.txt_content);
        btnInstall = view.findViewById(R.id.btn_install);
        imvIcon = view.findViewById(R.id.imv_icon);
        mediaView = view.findViewById(R.id.media_view);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The image area always fills the width. Its height is 300dp when CommonUtils.is189Screen
        // is true and 200dp otherwise, converted to pixels for this context.
        if (CommonUtils.is189Screen(mContext))
            params.height = CommonUtils.convertDpToPx(300, mContext);
        else params.height = CommonUtils.convertDpToPx(200, mContext);
        mediaView.setLayoutParams(params);

    }

    /**
     * True fills the share prompt and false fills the custom ad. The share path hides the title,
     * price, rating and icon, while the custom path changes no visibility and relies on the
     * layout's defaults.
     */
    public void setShareFb(boolean isShareFb) {
        if (isShareFb){
            setShareFb();
        }else setCustomAds();
    }
    private void setCustomAds(){
        final CustomAds customAds = mApp.getCustomAds();
        if (customAds == null)return;
        String title = customAds.getTitle();
        String cost = customAds.getCost();
        String content = customAds.getContent();
        String textButton = customAds.getTextButton();
        Float rating = customAds.getRating();
        String logoUrl = customAds.getLogoUrl();
        String imageUrl = customAds.getImageUrl();
        final String linkUrl = customAds.getLinkUrl();
        txtTitle.setText(title);
        txtCost.setText(cost);
        // The content is parsed as HTML, so markup in it is rendered as styled text instead of
        // being shown literally.
        txtContent.setText(Html.fromHtml(content));
        btnInstall.setText(textButton);
        ratingBar.setRating(rating);
        CommonUtils.imageLoader(imvIcon, logoUrl);
        CommonUtils.imageLoader(mediaView, imageUrl);
       // The link is captured when the card is filled. Later changes to the application's
       // CustomAds do not reach this button until the card is filled again.
       btnInstall.setOnClickListener(v->{
            CommonUtils.openWebApp(mContext,linkUrl);

        });
    }
    private void setShareFb(){
        final ShareFb shareFb = mApp.getShareFb();
        if (shareFb == null) return;
        String title = shareFb.getTitle();
        final String content = shareFb.getContent();
        String urlImage = shareFb.getImageUrl();
        final String link = shareFb.getLink();
        txtTitle.setVisibility(GONE);
        txtCost.setVisibility(GONE);
        // In share mode the title is shown in the content view as HTML, and the content string is
        // kept for the hashtag.
        txtContent.setText(Html.fromHtml(title));
        btnInstall.setText(getResources().getString(R.string.ads_btn_share));
        ratingBar.setVisibility(GONE);
         imvIcon.setVisibility(GONE);
        CommonUtils.imageLoader(mediaView, urlImage);
        btnInstall.setOnClickListener(v->{
            // The cast requires this view's context to be an Activity. A new dialog is created on
            // every click.
            shareDialog = new ShareDialog((Activity) mContext);
            // The shared content carries the link parsed as a Uri and uses the content string as
            // its hashtag.
            ShareLinkContent shareLinkContent =
                    new ShareLinkContent.Builder()
                            .setShareHashtag(
                                    new ShareHashtag.Builder()
                                            .setHashtag(content)
                                            .build())
                            .setContentUrl(Uri.parse(link))
                            .build();
            shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
            // The callback manager is created after the dialog is shown, and it replaces the
            // static one on every click.
            callbackManager = CallbackManager.Factory.create();
        });
    }

}
