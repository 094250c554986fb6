package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Stand-in (대역) for Mobile Ads' RewardedAd: see {@link MobileAds}; the reward is always earned. */
public final class RewardedAd {
    private FullScreenContentCallback callback;

    private RewardedAd() {}

    public static void load(Context c, String unit, AdRequest r, RewardedAdLoadCallback cb) {
        MobileAds.load(cb, new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

    public void show(Activity a, OnUserEarnedRewardListener l) {
        // The RewardItem has no amount or type, unlike the real one, which reports both.
        MobileAds.show(callback, () -> l.onUserEarnedReward(new RewardItem() {}));
    }
}
