// Stand-in for the game's native engine (see README): it is not part of this project, so this shadow records what the game is handed.
package com.lanmerix.fortresshd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(FortressActivity.class)
public class ShadowFortressActivity extends ShadowActivity {
    /** Product index to formatted price. */
    public static final Map<Integer, String> prices = new HashMap<>();
    /** "index:orderId" for each purchase credited, in order. */
    public static final List<String> purchases = new ArrayList<>();

    @Implementation
    protected void nativeSetProductPrice(int index, String price) {
        prices.put(index, price);
    }

    @Implementation
    protected void ResPurchase(int index, String orderId) {
        purchases.add(index + ":" + orderId);
    }
}
