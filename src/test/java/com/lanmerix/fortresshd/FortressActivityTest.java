/*
 * Robolectric tests that launch FortressActivity as the manifest's launcher and drive the billing
 * singleton against the in-memory PlayStore. They check what reaches the game through the prices
 * and "index:orderId" purchases that ShadowFortressActivity records. Setup prices five gold
 * products and leaves the store unpaid, and each test then sets paying, redeems or disconnects as
 * it needs. The store answers on the caller's thread, so most results can be asserted right after
 * the call, while posted LiveData values and reconnect delays need the main looper advanced.
 */
package com.lanmerix.fortresshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.lanmerix.Billing.BillingClientLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FortressActivityTest {
    /**
     * Product ids in the order the game indexes them: price index i and credit index i both belong
     * to GOLD.get(i).
     */
    private static final List<String> GOLD = Arrays.asList(
            "golds_1000hd", "golds_3000hd", "golds_8000hd", "golds_30000hd", "golds_100000hd");

    private ActivityController<FortressActivity> controller;
    private BillingClientLifecycle billing;

    @Before
    public void startFromTheLauncher() {
        // Index 0 costs "$1.99" and each later product costs a dollar more, up to "$5.99" for
        // index 4.
        for (int i = 0; i < GOLD.size(); i++) {
            PlayStore.addProduct(GOLD.get(i), "$" + (i + 1) + ".99");
        }
        // Unpaid, a launched purchase flow ends cancelled, so only tests that opt in get a real
        // purchase.
        PlayStore.setPaying(false);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        assertEquals(FortressActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs onCreate, which is where billing gets the activity's lifecycle, so billing
        // is connected before any test runs.
        controller = Robolectric.buildActivity(FortressActivity.class, launch).setup();
        billing = BillingClientLifecycle.getInstance(controller.get().getApplication());
        // Anything recorded while the activity started up is dropped, so each test sees only what
        // its own calls produced.
        ShadowFortressActivity.prices.clear();
        ShadowFortressActivity.purchases.clear();
    }

    @After
    public void destroy() {
        // The billing singleton outlives each test: deliver what it posted before the next one.
        shadowOf(Looper.getMainLooper()).idle();
        // Some tests destroy the activity themselves, and a second destroy is skipped.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    @Test
    public void startConnectsBillingUntilDestroyed() {
        assertSame(controller.get(), FortressActivity.GetGameActivity());
        // One price arrives per gold product, at once, because the stub store answers
        // synchronously.
        billing.querySkuDetails();
        assertEquals(GOLD.size(), ShadowFortressActivity.prices.size());

        // Once the activity is destroyed, billing no longer reaches the store, so a fresh query
        // hands the game no prices.
        controller.destroy();
        ShadowFortressActivity.prices.clear();
        billing.querySkuDetails();
        assertTrue(ShadowFortressActivity.prices.isEmpty());
    }

    @Test
    public void pricesGoToTheGameByIndex() {
        billing.querySkuDetails();
        for (int i = 0; i < GOLD.size(); i++) {
            assertEquals("$" + (i + 1) + ".99", ShadowFortressActivity.prices.get(i));
        }
    }

    @Test
    public void buyingGoldCreditsConsumesAndPosts() {
        PlayStore.setPaying(true);
        // The number passed to pay is one above the index: pay(2) buys golds_3000hd, and the game
        // is credited "1:" with its order id.
        billing.pay(2);
        shadowOf(Looper.getMainLooper()).idle();
        List<Purchase> posted = billing.purchases.getValue();
        assertEquals(Collections.singletonList("golds_3000hd"), posted.get(0).getProducts());
        assertEquals(Collections.singletonList("1:" + posted.get(0).getOrderId()), ShadowFortressActivity.purchases);
        // The same list object must reach both LiveData fields.
        assertSame(posted, billing.purchaseUpdateEvent.getValue());

        // Restoring afterwards must not credit the same purchase a second time.
        billing.queryPurchases();
        assertEquals("consumed, so not owned any more", 1, ShadowFortressActivity.purchases.size());
    }

    @Test
    public void buyingUnpaidCreditsNothingAndAlreadyOwnedIsCredited() {
        // With the store unpaid the flow is cancelled, so nothing is credited.
        billing.pay(2);
        assertTrue(ShadowFortressActivity.purchases.isEmpty());

        PlayStore.setPaying(true);
        // Redeemed outside the app, golds_8000hd is already owned, so buying it again meets
        // ITEM_ALREADY_OWNED, and that owned purchase is credited to index 2 rather than lost.
        Purchase owned = PlayStore.redeem("golds_8000hd");
        billing.pay(3);
        assertEquals(Collections.singletonList("2:" + owned.getOrderId()), ShadowFortressActivity.purchases);
    }

    @Test
    public void restoreCreditsAndConsumesOwnedPurchasesOnce() {
        Purchase redeemed = PlayStore.redeem("golds_100000hd");
        // The first restore credits and consumes the purchase and the second finds nothing owned,
        // which leaves one entry, for index 4.
        billing.queryPurchases();
        billing.queryPurchases();
        assertEquals(Collections.singletonList("4:" + redeemed.getOrderId()), ShadowFortressActivity.purchases);
    }

    @Test
    public void lostConnectionIsRetriedAtMostThreeTimes() {
        // Each round drops the connection, so the next query gets no prices, then waits one second
        // for a reconnect; rounds 1 to 3 recover all five prices, and round 4 gets none.
        for (int retry = 1; retry <= 4; retry++) {
            PlayStore.disconnect();
            ShadowFortressActivity.prices.clear();
            billing.querySkuDetails();
            assertTrue(ShadowFortressActivity.prices.isEmpty());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            billing.querySkuDetails();
            assertEquals("after retry " + retry, retry <= 3 ? GOLD.size() : 0, ShadowFortressActivity.prices.size());
        }
    }
}
