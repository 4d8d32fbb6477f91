// Stand-in for Google Play Billing Library 1.x's purchases listener, because only Billing 4.x and
// later is served here (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when nothing was bought. */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
