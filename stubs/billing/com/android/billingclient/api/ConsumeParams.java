// Stand-in for Google Play Billing (see README): the store is not on these machines.
package com.android.billingclient.api;

/** Its own builder: newBuilder() and build() hand back the same object. */
public final class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
