// Stand-in for Google Play Billing (see README): the store is not on these machines.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's side, kept in memory: the catalogue, the purchases owned and not yet consumed, and the
 * connected clients. Its public calls are for tests alone; it answers unpaid until a test sets paying.
 */
public final class PlayStore {
    static final Map<String, ProductDetails> catalogue = new HashMap<>();
    /** Owned purchases by purchase token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static final List<BillingClient> connected = new ArrayList<>();
    static boolean paying;
    private static int orders;

    public static void addProduct(String productId, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, formattedPrice));
    }

    public static void setPaying(boolean paying) {
        PlayStore.paying = paying;
    }

    /** A purchase made outside the app, such as a promo code: owned until consumed. */
    public static Purchase redeem(String productId) {
        orders++;
        Purchase purchase = new Purchase("GPA.0000-" + orders, "token-" + orders, productId);
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /** The service drops: each connected client turns not ready and is told. */
    public static void disconnect() {
        List<BillingClient> dropped = new ArrayList<>(connected);
        connected.clear();
        for (BillingClient client : dropped) {
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    static boolean owns(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }
}
