package com.android.billingclient.api;

/** Stand-in (대역) for Play Billing's QueryPurchasesParams; the stand-in holds in-app purchases only. */
public final class QueryPurchasesParams {
    private QueryPurchasesParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        public Builder setProductType(String type) { return this; }
        public QueryPurchasesParams build() { return new QueryPurchasesParams(); }
    }
}
