package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

/** Stand-in (대역) for Mobile Ads' InterstitialAd: see {@link MobileAds}. */
public final class InterstitialAd {
    private FullScreenContentCallback callback;

    private InterstitialAd() {}

    /**
     * The unit id and request are ignored, while the real SDK loads the named ad unit.
     */
    public static void load(Context c, String unit, AdRequest r, InterstitialAdLoadCallback cb) {
        MobileAds.load(cb, new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

    public void show(Activity a) { MobileAds.show(callback, null); }
}
