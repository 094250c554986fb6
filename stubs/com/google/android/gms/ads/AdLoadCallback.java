package com.google.android.gms.ads;

/** Stand-in (대역) for Mobile Ads' AdLoadCallback: the end of an ad load. */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {}

    public void onAdFailedToLoad(LoadAdError e) {}
}
