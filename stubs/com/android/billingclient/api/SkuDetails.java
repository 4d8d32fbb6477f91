// Stand-in for Google Play Billing Library 1.x's SkuDetails, because only Billing 4.x and later is
// served here (see BillingClient).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * The library builds SkuDetails from a JSON string instead.
     */
    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, currency sign included. */
    public String getPrice() {
        return price;
    }
}
