/*
 * Buys one in-app product whose id is passed to the constructor, through the Google Play Billing
 * client. The constructor connects right away, and once setup succeeds, handleManagerAndUiReady
 * queries the product's details and calls startPurchaseFlow for the matching entry. The result
 * arrives in onPurchasesUpdated, which forwards the first purchase to the PurchaseListener or
 * shows a toast, then ends the connection. Later queries or flows go through
 * startServiceConnectionIfNeeded, which reconnects when the client is not ready.
 */
package com.torradex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingUtils implements PurchasesUpdatedListener {
    private final String TAG = "BillingManager";
    /**
     * The single product id that is queried, and the one whose details start the purchase flow.
     */
    private String mKey = "";
    /**
     * Both product types map to the same one-element list object, so a change to either entry
     * shows in both; only the INAPP entry is queried here.
     */
    private HashMap<String, List<String>> SKUS;
    private final BillingClient mBillingClient;
    private final Context mContext;
    public PurchaseListener mListener;

    public BillingUtils(Activity mContext, PurchaseListener mListener, String key) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mKey = key;

        SKUS = new HashMap<>();
        List<String> skuList = new ArrayList<>();
        skuList.add(key);
        SKUS.put(BillingClient.SkuType.INAPP, skuList);
        SKUS.put(BillingClient.SkuType.SUBS, skuList);
        // Passing this as the listener routes every purchase result to onPurchasesUpdated; the
        // library's builder requires pending purchases to be enabled before build.
        mBillingClient = BillingClient.newBuilder(this.mContext).setListener(this).enablePendingPurchases().build();
        // Creating this object alone leads to the purchase screen once setup returns OK and the
        // product is found; a failed setup is only logged.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "onBillingSetupFinished() response: " + response);
                    handleManagerAndUiReady();
                } else {
                    Log.w(TAG, "onBillingSetupFinished() error code: " + response);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing retries here; a later call through startServiceConnectionIfNeeded
                // reconnects because isReady is then false.
                Log.w(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated() response: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            String purchaseToken = purchases.get(0).getPurchaseToken();
            String orderId = purchases.get(0).getOrderId();
            String originalJson = purchases.get(0).getOriginalJson();
            String signature = purchases.get(0).getSignature();
            long purhcaseTime = purchases.get(0).getPurchaseTime();

            // Process the result.
            mListener.onInfoPurchase(new com.torradex.models.payment.Purchase(purchaseToken, orderId, originalJson,
                    signature, purhcaseTime));
        } else {
            Toast.makeText(mContext, "Lỗi thanh toán", Toast.LENGTH_SHORT).show();
        }
        // The connection ends after every result, success or not, so any further use of this
        // object must reconnect first.
        destroy();
    }

    public interface PurchaseListener {
        void onInfoPurchase(com.torradex.models.payment.Purchase info);
    }

    public List<String> getSkus(@BillingClient.SkuType String type) {
        return SKUS.get(type);
    }

    /**
     * The caller's listener gets the library's result unchanged, but only if the client is ready
     * or a new connection succeeds; if setup fails it is never called.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        final SkuDetailsResponseListener responseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
            }
        };

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, responseListener);
            }
        });
    }

    /**
     * Launches the flow for each returned entry whose sku equals mKey; a non-OK code or a null
     * list does nothing.
     */
    private void handleManagerAndUiReady() {
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, getSkus(BillingClient.SkuType.INAPP),
                (responseCode, skuDetailsList) -> {
                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Log.w(TAG, "Got a SKU: " + skuDetails);
                            if (skuDetails.getSku().equals(mKey)) {
                                startPurchaseFlow(skuDetails);
                            }
                        }
                    }
                });
    }


    /**
     * The cast holds because the constructor accepts only an Activity; the flow's result comes
     * back through onPurchasesUpdated.
     */
    public void startPurchaseFlow(SkuDetails skuDetails) {
        startServiceConnectionIfNeeded(() -> {
            BillingFlowParams purchaseParams =
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            mBillingClient.launchBillingFlow((Activity) mContext, purchaseParams);
        });
    }

    /**
     * Runs the task at once when the client is ready; otherwise it runs only after a new
     * connection reports OK, and on a failed setup or a disconnect the task is dropped with just a
     * log line.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "onBillingSetupFinished() response: " + responseCode);
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        Log.w(TAG, "onBillingSetupFinished() error code: " + responseCode);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.w(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }

    public void destroy() {
        mBillingClient.endConnection();
    }
}
