package com.android.billingclient.api;

/** Stand-in (대역) for Play Billing's connection listener. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult r);

    void onBillingServiceDisconnected();
}
