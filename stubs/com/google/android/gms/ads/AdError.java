package com.google.android.gms.ads;

/** Stand-in (대역) for Mobile Ads' AdError. */
public class AdError {
}
