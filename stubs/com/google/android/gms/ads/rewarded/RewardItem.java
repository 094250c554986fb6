package com.google.android.gms.ads.rewarded;

/** Stand-in (대역) for Mobile Ads' RewardItem. */
public interface RewardItem {
}
