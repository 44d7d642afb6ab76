// Stand-in for Google Play Billing (see README): the store is not on these machines.
package com.android.billingclient.api;

/** Its own builder: newBuilder() and build() hand back the same object. */
public final class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
