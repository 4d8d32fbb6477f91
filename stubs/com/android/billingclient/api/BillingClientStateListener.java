// Stand-in for Google Play Billing Library 1.x's setup listener, because only Billing 4.x and
// later is served here (see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
