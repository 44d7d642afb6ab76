// Stand-in for Google Play Billing (see README): the store is not on these machines.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
