/*
 * Shows AdMob interstitial and rewarded ads for a WebView game, and stops or restarts them when
 * the no-ads license changes through setAdsRemoved. The constructor reads the saved flag and
 * starts the SDK only when ads are on. Once initialization completes on the main thread, both ad
 * types preload. JavaScript calls interstitial, rewardReady and showReward, and every outcome
 * returns to the page as onAdClosed, onAdReward or onAdFail with the caller's tag. Ad slots,
 * loading flags and retry counters change inside runnables posted to the main-thread handler. With
 * ads removed, a rewarded ad is still loaded on demand when the page asks for one.
 */
package kr.ai.jdo.mines;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * AdMob 브리지. 라이선스(광고제거) 결제자에겐 SDK·광고 자체를 시작하지 않는다.
 * <p>공통 규칙:
 * <ul>
 *   <li>로드 재시도: 최대 MAX_TRIES회, 지수 백오프(5s,10s,20s,40s).
 *   <li>showReward는 표시 직전 reward를 null 처리한다.
 * </ul>
 */
public class AdBridge implements BillingBridge.AdsSwitch {

    /**
     * Counts consecutive failed loads per ad type before automatic retries stop. A successful load
     * resets the count to zero.
     */
    private static final int MAX_TRIES = 4;
    private static final long RETRY_BASE_MS = 5000L; // ×2^tries => 5,10,20,40s

    private static final String UNIT_INTERSTITIAL_NEXT = "ca-app-pub-3940256099942544/1033173712";
    private static final String UNIT_REWARDED_HINT = "ca-app-pub-3940256099942544/5224354917";

    private final Activity act;
    private final WebView web;
    private final Handler ui = new Handler(Looper.getMainLooper());

    /**
     * Volatile because rewardReady reads it on the JavaScript bridge thread while the main thread
     * and setAdsRemoved write it.
     */
    private volatile boolean adsRemoved;
    /**
     * sdkStarted makes initialization run at most once per bridge. sdkReady turns true only in the
     * init callback, so callers load directly only after that.
     */
    private boolean sdkStarted = false;
    private boolean sdkReady = false;
    /**
     * Holds the tag of a reward request made while ads are removed and nothing was cached. The
     * next load result either shows the ad for it or reports onAdFail, then clears it.
     */
    private String pendingRewardTag = null;

    private InterstitialAd inter;
    private RewardedAd reward;
    /**
     * The loading flags block a second request while one is in flight. The tries fields count
     * failures for backoff. The nextAt fields hold the epoch millisecond before which a load call
     * does nothing.
     */
    private boolean interLoading = false, rewardLoading = false;
    private int interTries = 0, rewardTries = 0;
    private long interNextAt = 0, rewardNextAt = 0;

    public AdBridge(Activity act, WebView web) {
        this.act = act;
        this.web = web;
        this.adsRemoved = BillingBridge.adsRemoved(act);
        if (!adsRemoved) startSdk();
    }

    /**
     * The flag is set before the thread starts, so a second call returns even while initialization
     * is still running.
     */
    private void startSdk() {
        if (sdkStarted) return;
        sdkStarted = true;
        new Thread(new Runnable() {
            @Override public void run() {
                // 에뮬레이터면 현재 기기를 테스트 기기로 등록한다(실기기는 빈 목록).
                MobileAds.setRequestConfiguration(
                        new RequestConfiguration.Builder().setTestDeviceIds(emulatorTestIds()).build());
                // The request configuration is set before initialize so the test-device list
                // applies to the first requests. The completion work is posted to the main thread.
                // loadReward also runs for a licensed user when a reward request is waiting.
                MobileAds.initialize(act, new OnInitializationCompleteListener() {
                    @Override public void onInitializationComplete(InitializationStatus s) {
                        ui.post(new Runnable() { @Override public void run() {
                            sdkReady = true;
                            if (!adsRemoved) loadInter();
                            if (!adsRemoved || pendingRewardTag != null) loadReward();
                        }});
                    }
                });
            }
        }).start();
    }

    /** 현재 기기가 에뮬레이터면 MD5(ANDROID_ID) 테스트 기기 ID를 반환. 실기기는 빈 목록. */
    private List<String> emulatorTestIds() {
        // String.valueOf turns a null build field into "null", so the checks below never throw.
        String fp = String.valueOf(Build.FINGERPRINT);
        String hw = String.valueOf(Build.HARDWARE);
        boolean emu = fp.startsWith("generic") || fp.contains("emulator") || fp.contains("sdk_gphone")
                || hw.contains("ranchu") || hw.contains("goldfish");
        if (!emu) return Collections.emptyList();
        try {
            String id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The digest is written as uppercase hex, two characters per byte, giving 32
            // characters for MD5's 16 bytes. A null ANDROID_ID throws inside the try and yields
            // the empty list.
            byte[] d = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            StringBuilder h = new StringBuilder();
            for (byte c : d) h.append(String.format("%02X", c));
            return Collections.singletonList(h.toString());
        } catch (Exception e) { return Collections.emptyList(); }
    }

    // 결제 상태 변화에 즉시 반응(결제=광고정지/복구=광고복구). 필요하면 SDK도 여기서 시작한다.
    @Override public void setAdsRemoved(final boolean removed) {
        // The flag is written at once so calls made before the posted work runs already see it.
        // Removing ads drops only the cached interstitial. Re-enabling starts the SDK if the
        // license was active at launch. If the SDK is not ready yet, the init callback loads both
        // ad types instead.
        adsRemoved = removed;
        ui.post(new Runnable() { @Override public void run() {
            if (removed) { inter = null; /* 보상형은 유지 */ }
            else {
                startSdk();
                if (sdkReady) { loadInter(); loadReward(); }
            }
        }});
    }

    private long backoff(int tries) { return RETRY_BASE_MS * (1L << tries); }

    // ────────── 전면 ──────────
    private void loadInter() {
        // The nextAt check also holds for direct calls such as the one in interstitial(), so those
        // calls cannot cut the backoff window short.
        if (adsRemoved || inter != null || interLoading) return;
        if (System.currentTimeMillis() < interNextAt) return;
        interLoading = true;
        InterstitialAd.load(act, UNIT_INTERSTITIAL_NEXT, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(InterstitialAd ad) {
                        inter = ad; interLoading = false; interTries = 0; interNextAt = 0;
                    }
                    @Override public void onAdFailedToLoad(LoadAdError e) {
                        inter = null; interLoading = false;
                        // Example: the first failure uses tries 0, so it waits 5000 ms and tries
                        // becomes 1. The retry fires 50 ms after the window so the time check
                        // passes. After the fourth failure nothing is scheduled, and only later
                        // direct calls try again until a success resets the count.
                        if (interTries < MAX_TRIES) {
                            long wait = backoff(interTries++);
                            interNextAt = System.currentTimeMillis() + wait;
                            ui.postDelayed(new Runnable() { @Override public void run() { loadInter(); } }, 50 + wait);
                        }
                    }
                });
    }

    @JavascriptInterface
    public void interstitial() {
        // Every branch sends exactly one onAdClosed("inter"), so the page can go on whether ads
        // are off, nothing was loaded, the ad was dismissed, or the ad failed to show. After a
        // show, the slot is cleared and the next interstitial is requested.
        ui.post(new Runnable() { @Override public void run() {
            if (adsRemoved) { toJs("onAdClosed", "inter"); return; }
            if (inter == null) { loadInter(); toJs("onAdClosed", "inter"); return; }
            inter.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdDismissedFullScreenContent() {
                    inter = null; loadInter(); toJs("onAdClosed", "inter");
                }
                @Override public void onAdFailedToShowFullScreenContent(AdError e) {
                    inter = null; loadInter(); toJs("onAdClosed", "inter");
                }
            });
            inter.show(act);
        }});
    }

    // ────────── 보상형 ──────────
    private void loadReward() {
        // There is no adsRemoved check here, so licensed users can still load rewarded ads. The
        // callers decide when loading is wanted.
        if (reward != null || rewardLoading) return;
        if (System.currentTimeMillis() < rewardNextAt) return;
        rewardLoading = true;
        RewardedAd.load(act, UNIT_REWARDED_HINT, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override public void onAdLoaded(RewardedAd ad) {
                        reward = ad; rewardLoading = false; rewardTries = 0; rewardNextAt = 0;
                        // For a waiting request, the fresh ad is taken out of the slot and shown
                        // at once instead of being cached.
                        if (pendingRewardTag != null) {
                            String t = pendingRewardTag; pendingRewardTag = null;
                            RewardedAd now = reward; reward = null; showNow(now, t);
                        }
                    }
                    @Override public void onAdFailedToLoad(LoadAdError e) {
                        reward = null; rewardLoading = false;
                        // A waiting request fails right away and returns without scheduling a
                        // retry, so the tries and nextAt fields stay unchanged.
                        if (pendingRewardTag != null) {
                            String t = pendingRewardTag; pendingRewardTag = null;
                            toJs("onAdFail", t); return;
                        }
                        if (rewardTries < MAX_TRIES) {
                            long wait = backoff(rewardTries++);
                            rewardNextAt = System.currentTimeMillis() + wait;
                            ui.postDelayed(new Runnable() { @Override public void run() { loadReward(); } }, 50 + wait);
                        }
                    }
                });
    }

    @JavascriptInterface
    public boolean rewardReady() {
        // Licensed users always get true, even with nothing loaded, because showReward then loads
        // on demand. Otherwise the method reports the current slot and starts a load, so a later
        // call can return true.
        if (adsRemoved) return true;
        if (reward == null) ui.post(new Runnable() { @Override public void run() { loadReward(); } });
        return reward != null;
    }

    @JavascriptInterface
    public void showReward(final String tag) {
        ui.post(new Runnable() { @Override public void run() {
            RewardedAd ad = reward;
            // When licensed, the method remembers the tag and makes sure the SDK is running. The
            // load callback then shows the ad or fails, either now or after initialization. For a
            // user with ads on, a missing ad fails at once while a new load starts.
            if (ad == null) {
                if (adsRemoved) {
                    pendingRewardTag = tag;
                    startSdk();
                    if (sdkReady) { loadReward(); }
                    return;
                }
                loadReward(); toJs("onAdFail", tag); return;
            }
            reward = null;
            showNow(ad, tag);
        }});
    }

    private void showNow(RewardedAd ad, final String tag) {
        // earned is a one-element array so the reward lambda can set it. On dismissal, onAdReward
        // is sent only if the reward callback fired first. The next ad is preloaded only while ads
        // are on.
        final boolean[] earned = {false};
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
                if (!adsRemoved) loadReward();
                toJs(earned[0] ? "onAdReward" : "onAdFail", tag);
            }
            @Override public void onAdFailedToShowFullScreenContent(AdError e) {
                if (!adsRemoved) loadReward();
                toJs("onAdFail", tag);
            }
        });
        ad.show(act, rewardItem -> earned[0] = true);
    }

    /** JS 콜백 호출. tag의 작은따옴표는 제거한다. */
    private void toJs(final String fn, final String tag) {
        // Quotes are stripped because the tag sits inside a single-quoted JavaScript literal, so
        // "it's" arrives as "its". The call is posted so evaluateJavascript always runs on the
        // main thread.
        ui.post(new Runnable() { @Override public void run() {
            web.evaluateJavascript("(function(){ if (typeof " + fn + " === 'function') " + fn
                    + "('" + tag.replace("'", "") + "'); })()", null);
        }});
    }

    /**
     * Drops queued retries and JavaScript callbacks that have not run yet.
     */
    public void onDestroy() { ui.removeCallbacksAndMessages(null); }
}
