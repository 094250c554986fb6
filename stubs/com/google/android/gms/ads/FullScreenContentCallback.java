package com.google.android.gms.ads;

/** Stand-in (대역) for Mobile Ads' FullScreenContentCallback: the end of a shown ad. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError e) {}
}
