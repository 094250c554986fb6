package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in (대역) for Play Billing's ProductDetails: an in-app product with one one-time offer. */
public final class ProductDetails {
    private final String id;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String id, String price) {
        this.id = id;
        this.offer = new OneTimePurchaseOfferDetails("offer-" + id, price);
    }

    public String getProductId() { return id; }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return Collections.singletonList(offer);
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

    public static final class OneTimePurchaseOfferDetails {
        private final String token, price;

        OneTimePurchaseOfferDetails(String token, String price) { this.token = token; this.price = price; }

        public String getOfferToken() { return token; }

        public String getFormattedPrice() { return price; }
    }
}
