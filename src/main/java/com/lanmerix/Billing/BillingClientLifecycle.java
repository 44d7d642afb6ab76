/*
 * Wraps the Play Billing client for the game activity. It connects when the owner's create event
 * fires, looks up prices and launches purchases for five gold-pack products, and turns finished
 * purchases into callbacks on the activity. Products are addressed by a 1-based id that follows
 * the order of LIST_OF_SKUS, while the activity receives 0-based indexes (id minus one). Purchases
 * arrive through onPurchasesUpdated or queryPurchases and go to processPurchases, which reports
 * each bought item and then passes it to handlePurchase to be consumed or acknowledged. The client
 * field is set only in create, so the query and pay methods return early until it exists and is
 * connected.
 */
package com.lanmerix.Billing;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.lanmerix.fortresshd.FortressActivity;
import com.lanmerix.lib.ecLogUtil;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registered as a lifecycle observer so create and destroy follow the owner. It is also the
 * listener for purchase updates and for the connection state of the client it builds.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Activity captured once in the constructor and used to show the billing flow and to receive
     * prices and purchase results, so it must be non-null by the time those callbacks run.
     */
    FortressActivity GameActivity;
    private static final String TAG =BillingClientLifecycle.class.getSimpleName() ;
    /**
     * First reconnect delay. Each retry doubles it, capped by the next constant at 1000*60*15 =
     * 900000 ms.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000 * 60 * 15;

    /**
     * Upper bound on scheduled reconnect attempts.
     */
    private static final int RECONNECT_MAX_TIMES = 3;
    /**
     * Static and only ever incremented in this class, so the three-attempt limit counts across all
     * disconnects rather than per disconnect.
     */
    private static int RECONNECT_TIMES=0;

    private static final long SKU_DETAILS_REQUERY_TIME = 1000 * 60 * 60 * 4;

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    private Application app;
    private BillingClient billingClient;
    /**
     * Current backoff delay. It grows in the retry method and returns to the start value after a
     * successful setup.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    List<SkuDetails>        m_skuDetailsList = new ArrayList<>();


    /**
     * Both LiveData fields receive the raw list from processPurchases through postValue, so they
     * can be filled from billing callback threads.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    public MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();

    /**
     * Bound to the main looper, so delayed reconnects run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final int PURCHASE_RESULT_UNKNOWN = -2;
    private static final int PURCHASE_RESULT_CANCEL = -1;
    private static final int PURCHASE_RESULT_SUCCESS = 0;
    private static final int PURCHASE_RESULT_FAILED = 1;


    // SKUs
    private static final String SKU_1000_GOLD = "golds_1000hd";
    private static final String SKU_3000_GOLD = "golds_3000hd";
    private static final String SKU_8000_GOLD= "golds_8000hd";
    private static final String SKU_30000_GOLD= "golds_30000hd";
    private static final String SKU_100000_GOLD= "golds_100000hd";



    /**
     * Position in this list defines the product id: index 0 is id 1. So "golds_1000hd" is id 1 and
     * "golds_100000hd" is id 5, and reordering changes which product each game slot buys.
     */
    private static final List<String> LIST_OF_SKUS = Collections.unmodifiableList(new ArrayList<String>() {{
        add(SKU_1000_GOLD);
        add(SKU_3000_GOLD);
        add(SKU_8000_GOLD);
        add(SKU_30000_GOLD);
        add(SKU_100000_GOLD);
    }});

    /**
     * Empty, so IsNonexpendable returns false for every purchase and handlePurchase consumes
     * everything. A product id added here would be acknowledged instead of consumed.
     */
    private static final List<String> LIST_OF_NONEXPENDABLE_SKUS = Collections.unmodifiableList(new ArrayList<String>() {});
    private static int m_productId=0;

    /**
     * Maps a 1-based id to its product id, so 3 gives "golds_8000hd". Zero or a negative id gives
     * an empty string, and ids above the list size make List.get throw IndexOutOfBoundsException.
     */
    public String GetSku(int productId) {
        if(productId>0){
            return LIST_OF_SKUS.get(productId-1);
        }
        else{
            return "";
        }
    }
    /**
     * Inverse of GetSku. It scans linearly and returns the 1-based id, so "golds_30000hd" gives 4,
     * or 0 when nothing matches. A null argument throws on equals.
     */
    public int GetId(String pSKU){
        for(int i=1; i<=LIST_OF_SKUS.size();i++){
            if(pSKU.equals(GetSku(i))){
                return i;
            }
        }
        return 0;
    }

    /**
     * Lazily creates the single shared instance. Once it exists, the application passed on later
     * calls is ignored.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(application);
                }
            }
        }
        return INSTANCE;
    }

    public BillingClientLifecycle(Application application) {
        // Reads the activity at construction time, so the instance must be created after the game
        // activity is available.
        this.GameActivity = FortressActivity.GetGameActivity();
        this.app = application;
    }

    /**
     * Enabling pending purchases for one-time products lets purchases in the PENDING state be
     * delivered. processPurchases ignores them until they become PURCHASED.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        ecLogUtil.ecLogDebug(TAG, "ON_CREATE");
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        // A fresh client is built on every create event, replacing any earlier one, and its
        // purchase updates come back to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases(pendingPurchasesParams).build();
        if (!billingClient.isReady()) {
            ecLogUtil.ecLogDebug(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Ending the connection leaves the field set. Later calls then see isReady() false and return
     * early.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        ecLogUtil.ecLogDebug(TAG, "ON_DESTROY");
        if (billingClient != null && billingClient.isReady()) {
            ecLogUtil.ecLogDebug(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * 启动时调用
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only an OK result resets the backoff delay. Failed setups are only logged and schedule
        // no retry here, and the retry counter keeps its value.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        ecLogUtil.ecLogDebug(TAG, "onBillingSetupFinished: "+ responseCode + " "+debugMessage);
        if(responseCode==BillingClient.BillingResponseCode.OK){
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        }

    }

    /**
     * Retries only when the client exists, is not connected and fewer than three attempts have
     * been made in total.
     */
    @Override
    public void onBillingServiceDisconnected() {
        ecLogUtil.ecLogDebug(TAG, "onBillingServiceDisconnected");
        if (billingClient != null && !billingClient.isReady() && RECONNECT_TIMES<RECONNECT_MAX_TIMES) {
            ecLogUtil.ecLogDebug(TAG, "BillingClient: Start connection...");
            retryBillingServiceConnectionWithExponentialBackoff();
        }

    }
    /**
     * Posts a reconnect with the current delay, then doubles it for the next call. Attempts wait
     * 1000, 2000 and 4000 ms, so the 15-minute cap is not reached within the three allowed
     * attempts.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        RECONNECT_TIMES++;
        handler.postDelayed(
                () -> {
                    // The field is read when the delayed task runs, so a client rebuilt by create
                    // in the meantime is the one reconnected.
                    if(billingClient!=null){
                        billingClient.startConnection(BillingClientLifecycle.this);
                    }

                },
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Receives the results of billing flows started by pay. An OK result with a null list falls to
     * the last branch and is only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        //返回null
        if(billingResult==null){
            ecLogUtil.ecLogError(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        ecLogUtil.ecLogDebug(TAG, "onPurchasesUpdated: responseCode:" + responseCode + ",debugMessage:" + debugMessage);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            processPurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            ecLogUtil.ecLogDebug(TAG, "onPurchasesUpdated->Handle an error caused by a user cancelling");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An owned item that was never consumed blocks a new purchase of it. Re-querying
            // passes it through processPurchases so it is reported and consumed.
            queryPurchases();
        } else {
            // Handle any other error codes.
            ecLogUtil.ecLogDebug(TAG, "onPurchasesUpdated->Handle any other error codes");
        }
    }

    /**
     * Only logs counts. For example, a list of three with one acknowledged logs acknowledged=1
     * unacknowledged=2.
     */
    private void logAcknowledgementStatus(List<Purchase> list) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : list) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        ecLogUtil.ecLogDebug(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no);
    }

    /**
     * Sends one product query per SKU, five async requests in total, and pushes each formatted
     * price to native code as its response arrives.
     */
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        if(billingClient==null || !billingClient.isReady()){
            Log.e(TAG,"querySkuDetails: BillingClient is not ready");
            return;
        }

        // The loop index is 1-based to match GetSku.
        for (int index = 1; index <= LIST_OF_SKUS.size(); index++)
        {
            //查询商品价格
            String productId= GetSku(index);
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId).setProductType(BillingClient.ProductType.INAPP)
                            .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult,
                                                   QueryProductDetailsResult queryProductDetailsResult) {
                    // Success is judged only by a non-null product list; the response code is not
                    // read.
                    List<ProductDetails> productDetailsList=queryProductDetailsResult.getProductDetailsList();
                    if(productDetailsList!=null){
                        for (ProductDetails productDetails : productDetailsList) {
                            try {
                                // The index comes from the returned product id rather than the
                                // loop variable, because responses may arrive in any order and
                                // after the loop has ended. For example, "golds_3000hd" gives 2 -
                                // 1 = 1.
                                int itemIndex=GetId(productDetails.getProductId())-1;
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                // Products without one-time offer details send no price.
                                if(oneTimePurchaseOfferDetails!=null){
                                    String strPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                                    Log.d(TAG, "Item["+itemIndex+"]:"+strPrice);
                                    GameActivity.nativeSetProductPrice(itemIndex,strPrice);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });
        }
    }
    /*发起交易*/
    public void pay(int productId){
        // productId is the same 1-based id that GetSku takes. The details are fetched again on
        // every call before the flow can start.
        if(billingClient==null || !billingClient.isReady()){
            Log.e(TAG,"pay: BillingClient is not ready");
            return;
        }
        String productId_GP = GetSku(productId);
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId_GP).setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList=queryProductDetailsResult.getProductDetailsList();
                if(productDetailsList!=null){
                    for (ProductDetails productDetails : productDetailsList) {
                        try {
                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build()
                                    );


                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            // Launch the billing flow
                            BillingResult launchResult = billingClient.launchBillingFlow(GameActivity, billingFlowParams);
                            // OK only means the purchase screen opened. The outcome arrives later
                            // through onPurchasesUpdated.
                            int errorCode= launchResult.getResponseCode();
                            if(errorCode== BillingClient.BillingResponseCode.OK){
                                Log.i(TAG,"成功启动google支付");
                            }
                            else{
                                Log.i(TAG,"LaunchBillingFlow Fail,code="+errorCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    /* Queries for in-app purchases */
    public void queryPurchases() {
        // Loads the in-app purchases the account currently owns.
        if(billingClient==null || !billingClient.isReady()){
            Log.e(TAG,"queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                , new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse( BillingResult billingResult, List<Purchase> list) {
                        // The list is passed on whatever the response code. A null list is handled
                        // in processPurchases.
                        processPurchases(list);
                    }
                });
    }

    /**
     * Called when new purchases are detected.
     *
     * @param purchasesList List of purchases
     */
    private void processPurchases(List<Purchase> purchasesList) {
        // Only PURCHASED entries with at least one product are reported and handled. Pending ones
        // are skipped and come back through a later update or query.
        if (purchasesList != null) {
            ecLogUtil.ecLogDebug(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
            for (Purchase purchase : purchasesList) {
                if (!purchase.getProducts().isEmpty()
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Only the first product of a purchase is used, since each flow here buys a
                    // single product.
                    String productName = purchase.getProducts().get(0);
                    int productId=GetId(productName);
                    // The game gets the 0-based index and the order id before consumption is
                    // requested, so it is told of the purchase whatever the consume result. An
                    // unrecognised product id gives GetId 0 and index -1.
                    GameActivity.ResPurchase(productId-1,purchase.getOrderId());
                    handlePurchase(purchase);
                }
            }
        } else {
            ecLogUtil.ecLogDebug(TAG, "processPurchases: with no purchases");
        }
        if (isUnchangedPurchaseList(purchasesList)) {
            ecLogUtil.ecLogDebug(TAG, "processPurchases: Purchase list has not changed");
            return;
        }
        // postValue is used because these callbacks can run off the main thread.
        purchaseUpdateEvent.postValue(purchasesList);
        purchases.postValue(purchasesList);
        if (purchasesList != null) {
            logAcknowledgementStatus(purchasesList);
        }
    }
    /**
     * Requires a client built by create, because billingClient is used here without a null check.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase == null) return;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Non-expendable products are acknowledged once; all others are consumed, which also
            // lets the same product be bought again.
            if(IsNonexpendable(purchase)){
                if (!purchase.isAcknowledged()) {
                    /**
                     * For one-time products, "acknowledged" means that the app has
                     * notified Google Play that it has received the order and
                     * the user has received entitlement to the purchase.
                     */
                    //未消耗品
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // The outcome is only logged on OK; nothing is retried here.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse( BillingResult billingResult) {
                            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                Log.d(TAG,"onAcknowledgePurchaseResponse");
                            }
                        }
                    });

                }
            }
            else{
                //消耗品
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                //消耗
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse( BillingResult billingResult, String purchaseToken) {
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                            Log.d(TAG,"onConsumeResponse");
                        }

                    }
                });

            }



        }
    }

    /**
     * Compares only the first product id against LIST_OF_NONEXPENDABLE_SKUS. An empty product list
     * counts as expendable.
     */
    public boolean IsNonexpendable(Purchase purchase){
        if (purchase.getProducts().isEmpty()) return false;

        String productId = purchase.getProducts().get(0);
        for(int i=1; i<=LIST_OF_NONEXPENDABLE_SKUS.size();i++){
            if(productId.equals(LIST_OF_NONEXPENDABLE_SKUS.get(i-1))){
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the purchases have changed before posting changes.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        // Always false, so processPurchases never takes its early return and posts every list it
        // receives.
        return false;
    }

}
