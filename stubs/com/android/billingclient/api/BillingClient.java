// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library), not served here.
// It answers as for an unpaid user: no owned purchase, and a purchase flow the user cancels.
// Only setPurchaseForTests (a test's own call) makes a purchase flow buy, and the product owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /** The owned purchase a test set, or null. */
    private static Purchase testPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * For tests only: from now on a purchase flow completes with a PURCHASED, unacknowledged
     * purchase of productId, and purchase queries return it. Null makes the user unpaid again.
     */
    public static void setPurchaseForTests(String productId) {
        testPurchase = productId == null ? null : new Purchase(productId, "test-token-" + productId);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Every requested product is found, with the stand-in's price. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = testPurchase == null
                ? new ArrayList<>() : Collections.singletonList(testPurchase);
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** The flow starts, and the user leaves it without buying, unless a test set a purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = testPurchase;
        if (listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(purchase == null
                    ? new BillingResult(BillingResponseCode.USER_CANCELED) : new BillingResult(BillingResponseCode.OK),
                    purchase == null ? null : Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = testPurchase;
        if (purchase != null && purchase.getPurchaseToken().equals(params.purchaseToken)) {
            purchase.acknowledged = true;
        }
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.OK)));
    }
}
