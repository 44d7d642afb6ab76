// Stand-in for Google Play Billing (see README): the store is not on these machines.
package com.android.billingclient.api;

/** Its own builder: newBuilder() and build() hand back the same object. */
public final class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
