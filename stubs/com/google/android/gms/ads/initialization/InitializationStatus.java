package com.google.android.gms.ads.initialization;

/** Stand-in (대역) for Mobile Ads' InitializationStatus. */
public interface InitializationStatus {
}
