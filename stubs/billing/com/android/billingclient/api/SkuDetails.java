// Stand-in for Google Play Billing (see README): the store is not on these machines.
package com.android.billingclient.api;

/** Only the type that fields name: nothing makes one. */
public final class SkuDetails {
}
