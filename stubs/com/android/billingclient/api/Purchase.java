package com.android.billingclient.api;

import java.util.List;

/** Stand-in (대역) for Play Billing's Purchase: a paid purchase, acknowledged or not yet. */
public final class Purchase {

    public static final class PurchaseState {
        private PurchaseState() {}
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final List<String> products;
    private final String token;
    boolean acknowledged = false;

    Purchase(List<String> products, String token) { this.products = products; this.token = token; }

    public List<String> getProducts() { return products; }

    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public boolean isAcknowledged() { return acknowledged; }

    public String getPurchaseToken() { return token; }
}
