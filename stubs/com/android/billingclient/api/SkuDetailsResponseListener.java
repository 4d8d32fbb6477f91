// Stand-in for Google Play Billing Library 1.x's SKU details listener, because only Billing 4.x
// and later is served here (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    /** skuDetailsList is null when the query failed. */
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
