/*
 * Full-screen ad page that, when created, picks one of three ad layouts by weighted chance from
 * the app's ad configuration and shows it. The close icon just finishes, while the remove-ads text
 * opens billing first. Facebook share results come back through onActivityResult, which hooks a
 * toast callback to the static share dialog of AdsCustomView and then passes the result on.
 */
package com.torradex.activities.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.models.ads.ConfigAds;
import com.torradex.models.enums.ConfigAdsType;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.ads.AdsCustomView;
import com.torradex.views.widgets.ads.AdsMediumView;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public class AdsActivity extends BaseActivity {

    private AdsMediumView adsMediumView;
    private AdsCustomView adsCustomView;
    private ImageView imvClose;
    private TextView txtRemoveAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        initComponent();
    }

    private void initComponent() {
        adsMediumView = findViewById(R.id.ads_medium_view);
        adsCustomView = findViewById(R.id.ads_custom_view);
        imvClose = findViewById(R.id.imv_close);
        txtRemoveAds = findViewById(R.id.txt_remove_ads);

        // Exactly one of the two ad views is made visible; the custom view is also told whether to
        // act as a share prompt or a direct local ad.
        switch (getShowAds()) {
            case google:
                adsMediumView.setVisibility(View.VISIBLE);
                break;
            case facebook_share:
                adsCustomView.setVisibility(View.VISIBLE);
                adsCustomView.setShareFb(true);
                break;
            case local_direct:
                adsCustomView.setVisibility(View.VISIBLE);
                adsCustomView.setShareFb(false);
                break;
        }

        imvClose.setOnClickListener(view -> finish());

        // Billing is started before finishing, so leaving billing returns to the screen below this
        // one.
        txtRemoveAds.setOnClickListener(view -> {
            CommonUtils.startBillingActivity(this);
            finish();
        });
    }

    /**
     * With no config, Google ads are used. Otherwise, with weights google 5, share 2 and custom 3,
     * a draw against a total of 10 is tested in turn: a draw of 4 fails the share test (4 > 2) and
     * passes the custom test (4 <= 5), so local_direct is chosen if custom ads exist. Each type
     * falls through to the next when its app data is null, ending at google.
     */
    private ConfigAdsType getShowAds() {
        // config ad
        ConfigAds configAds = mApp.getConfigAds();
        if (configAds == null)
            return ConfigAdsType.google;

        // get show
        int totalWeight = configAds.getGoogle() + configAds.getFacebookShare() + configAds.getCustom();
        int randomWeight = CommonUtils.random(0, totalWeight);
        if (randomWeight <= configAds.getFacebookShare() && mApp.getShareFb() != null)
            return ConfigAdsType.facebook_share;
        else if (randomWeight <= (configAds.getFacebookShare() + configAds.getCustom()) && mApp.getCustomAds() != null)
            return ConfigAdsType.local_direct;
        else
            return ConfigAdsType.google;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is attached before the result goes to callbackManager, so it is in place
        // when that manager dispatches the share outcome.
        AdsCustomView.shareDialog.registerCallback(AdsCustomView.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                CommonUtils.toastLong(AdsActivity.this,getResources().getString(R.string.toast23));
            }

            @Override
            public void onCancel() {
                CommonUtils.toastShort(AdsActivity.this,getResources().getString(R.string.toast14));
            }

            @Override
            public void onError(FacebookException error) {
                CommonUtils.toastLong(AdsActivity.this,getResources().getString(R.string.toast24));
            }
        });
        AdsCustomView.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.initInterstitialAds(this);
    }
}
