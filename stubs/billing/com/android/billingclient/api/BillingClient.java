// Stand-in for Google Play Billing (see README): the store is not on these machines.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A client of PlayStore; each answer comes at once, on the caller's thread. */
public final class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, unlike Play Billing, which reaches the store's service
     * through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return PlayStore.connected.contains(this);
    }

    /**
     * Setup always ends OK in this stub; in Play Billing it can end with another response code,
     * such as billing being unavailable.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        if (!isReady()) {
            PlayStore.connected.add(this);
        }
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        PlayStore.connected.remove(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = PlayStore.catalogue.get(product.productId);
            if (details != null && ProductType.INAPP.equals(product.productType)) {
                found.add(details);
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found));
    }

    /** The purchase screen: its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen is shown here; in Play Billing this call
        // opens the store's screen for the user to confirm.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!PlayStore.catalogue.containsKey(productId)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        if (!PlayStore.paying) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else if (PlayStore.owns(productId)) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(PlayStore.redeem(productId)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = ProductType.INAPP.equals(params.productType)
                ? new ArrayList<>(PlayStore.owned.values()) : new ArrayList<>();
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = PlayStore.owned.remove(params.purchaseToken) != null;
        listener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = PlayStore.owned.get(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Its argument is ignored; Play Billing enables pending purchases here, but this stub
         * never makes one.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }
}
