package com.android.billingclient.api;

/** Stand-in (대역) for Play Billing's PendingPurchasesParams; the stand-in never leaves a purchase pending. */
public final class PendingPurchasesParams {
    private PendingPurchasesParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        public Builder enableOneTimeProducts() { return this; }
        public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
    }
}
