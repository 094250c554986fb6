package com.android.billingclient.api;

import java.util.List;

/** Stand-in (대역) for Play Billing's listener of a billing flow's end. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult r, List<Purchase> purchases);
}
