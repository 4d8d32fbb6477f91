// Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing 1.x, the int
// BillingResponse API) because only 4.x and later is served, and the Play Store cannot be reached
// here. It is always unpaid: setup succeeds, SKU details carry a price, a billing flow records
// nothing and answers USER_CANCELED, and queryPurchases finds nothing, except purchases that a
// test recorded through recordTestPurchase. No main code calls the test-only methods.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes handed to the listeners. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    /** Marks a String parameter as a product type. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final String TAG = "BillingStandIn";

    /** The price every queried SKU is offered at. */
    private static final String STAND_IN_PRICE = "$0.99";

    /** Purchases recorded by tests; the only way a purchase ever exists here. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the library keeps it to bind to the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Setup always finishes with OK. */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        // Called before startConnection returns, whereas the library reports setup asynchronously
        // once the service binds; onBillingServiceDisconnected is never called here.
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers the test-recorded purchases of the type; a null list when not connected. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            // This result carries no response code, unlike the library's, which reports
            // SERVICE_DISCONNECTED here.
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getSkuType().equals(skuType)) {
                    owned.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(owned);
    }

    /** Answers one SkuDetails, with the stand-in price, for each SKU asked about. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Any SKU gets details, the params' type is ignored, and the listener runs
            // synchronously; the library asks Play and answers later.
            details.add(new SkuDetails(sku, STAND_IN_PRICE));
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    /** Nothing is bought: the purchases listener is told the user cancelled. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        Log.i(TAG, "billing flow for " + params.getSku() + " (" + params.getSkuType() + "): cancelled, nothing charged");
        purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    /** TEST ONLY: records an in-app purchase of sku, which queryPurchases then reports. */
    public static void recordTestPurchase(String sku) {
        synchronized (testPurchases) {
            testPurchases.add(new Purchase(sku, SkuType.INAPP));
        }
    }

    /** TEST ONLY: forgets every purchase recorded by recordTestPurchase. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
