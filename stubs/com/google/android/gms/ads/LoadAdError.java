package com.google.android.gms.ads;

/** Stand-in (대역) for Mobile Ads' LoadAdError: why an ad did not load. */
public class LoadAdError extends AdError {
}
