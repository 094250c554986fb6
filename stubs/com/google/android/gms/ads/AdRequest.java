package com.google.android.gms.ads;

/** Stand-in (대역) for Mobile Ads' AdRequest. */
public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
