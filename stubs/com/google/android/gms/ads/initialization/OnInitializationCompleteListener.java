package com.google.android.gms.ads.initialization;

/** Stand-in (대역) for Mobile Ads' OnInitializationCompleteListener. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
