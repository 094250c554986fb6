package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in (대역) for Google Mobile Ads, which no registry we reach serves. It serves no real ads:
 * a load hands over a new ad, a shown ad is dismissed at once. Callbacks come on the main looper
 * after the call returns. A test's own call may make loads fail and count the ads shown.
 */
public final class MobileAds {
    private MobileAds() {}

    /** Test only: while true, every ad load fails. */
    public static boolean testLoadsFail = false;
    /** Test only: how many ads were shown. */
    public static int testShown = 0;
    /** Test only: initialize() was called (AdBridge calls it off the main thread). */
    public static volatile boolean testInitialized = false;

    // 진짜 광고를 주지 않으니 테스트 기기 목록은 쓸 데가 없다.
    public static void setRequestConfiguration(RequestConfiguration config) {}

    public static void initialize(Context c, OnInitializationCompleteListener l) {
        testInitialized = true;
        // The status handed over carries no adapter states, unlike the real SDK, whose status
        // reports each mediation adapter.
        onMain(() -> l.onInitializationComplete(new InitializationStatus() {}));
    }

    /** The stand-in's own load for every ad format: the ad, or a LoadAdError while loads fail. */
    public static <T> void load(AdLoadCallback<T> cb, T ad) {
        // Whether this load fails is fixed when load is called, not when the posted callback runs.
        boolean fail = testLoadsFail;
        onMain(() -> {
            if (fail) cb.onAdFailedToLoad(new LoadAdError());
            else cb.onAdLoaded(ad);
        });
    }

    /** The stand-in's own show for every full-screen format: earned (may be null), then dismissed. */
    public static void show(FullScreenContentCallback cb, Runnable earned) {
        testShown++;
        onMain(() -> {
            if (earned != null) earned.run();
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }

    private static void onMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
