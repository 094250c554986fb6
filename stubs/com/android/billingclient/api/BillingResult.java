package com.android.billingclient.api;

/** Stand-in (대역) for Play Billing's BillingResult: the response code of a call. */
public final class BillingResult {
    private final int code;

    BillingResult(int code) { this.code = code; }

    public int getResponseCode() { return code; }
}
