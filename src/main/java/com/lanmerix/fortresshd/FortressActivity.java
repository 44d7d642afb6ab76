/*
 * Game activity that publishes itself through a static field and lends its own lifecycle to the
 * billing singleton. Plain Activity has no lifecycle of the androidx kind, so a LifecycleRegistry
 * is driven by hand. Only ON_CREATE, in onCreate, and ON_DESTROY, in onDestroy, are ever sent to
 * the billing observer. The two native methods carry prices and credited purchases into the
 * engine.
 */
package com.lanmerix.fortresshd;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lanmerix.Billing.BillingClientLifecycle;

public class FortressActivity extends Activity implements LifecycleOwner {
    /**
     * Set in onCreate and never cleared, so after that activity is destroyed it still points at
     * the last one created.
     */
    private static FortressActivity GameActivity;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public static FortressActivity GetGameActivity() {
        return GameActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameActivity = this;
        lifecycleRegistry.addObserver(BillingClientLifecycle.getInstance(getApplication()));
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    // Entry points of the game's native engine, which is not part of this project.
    public native void nativeSetProductPrice(int index, String price);

    public native void ResPurchase(int index, String orderId);
}
