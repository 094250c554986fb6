package kr.ai.jdo.mines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.review.ReviewManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWebView;

/**
 * The jobs of the app, each started from MainActivity as the launcher starts it. The app's classes
 * are instrumented so that their clock is Robolectric's ({@link ShadowSystem#currentTimeMillis}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.JsLog.class, instrumentedPackages = "kr.ai.jdo.mines")
public class AppTest {

    /** Keeps every script the app evaluates in the page, not only the last. */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> cb) {
            scripts.add(script);
            super.evaluateJavascript(script, cb);
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> app;
    private WebView web;

    @Before
    public void resetStandIns() {
        BillingClient.testReset();
        MobileAds.testLoadsFail = false;
        MobileAds.testShown = 0;
        MobileAds.testInitialized = false;
        ReviewManager.testLaunched = 0;
    }

    private MainActivity launch() throws InterruptedException {
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        app = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        web = (WebView) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
        if (BillingBridge.adsRemoved(ctx)) idle();
        else awaitAds();
        return app.get();
    }

    /** Waits for the ads SDK that AdBridge starts off the main thread, then runs what it posted. */
    private static void awaitAds() throws InterruptedException {
        for (int i = 0; i < 500 && !MobileAds.testInitialized; i++) Thread.sleep(10);
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @SuppressWarnings("unchecked")
    private <T> T bridge(String name) { return (T) shadowOf(web).getJavascriptInterface(name); }

    /** The arguments of each call of the page function fn, in order. */
    private List<String> sent(String fn) throws Exception {
        List<String> args = new ArrayList<>();
        for (String s : ((JsLog) Shadow.extract(web)).scripts) {
            int at = s.lastIndexOf(fn + "(");
            if (at >= 0) args.add((String) new JSONTokener(s.substring(at + fn.length() + 1)).nextValue());
        }
        return args;
    }

    private String last(String fn) throws Exception {
        List<String> args = sent(fn);
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    // ── 1. 시작 ──
    @Test
    public void startLoadsPageWithBridgesArmsReminderAndCountsTheDay() throws Exception {
        MainActivity a = launch();
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(a.getAssets().open("index.html").read() > 0);
        assertTrue(bridge("Ads") instanceof AdBridge);
        assertTrue(bridge("Billing") instanceof BillingBridge);
        assertTrue(bridge("Sound") instanceof SoundBridge);
        assertTrue(bridge("Review") instanceof ReviewBridge);
        assertTrue(bridge("Reminder") instanceof NotifyBridge);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(Notify.nextAt(ShadowSystem.currentTimeMillis()), alarm.getTriggerAtMs());
        assertFalse(Notify.shouldNotify(a, ShadowSystem.currentTimeMillis()));
        assertEquals(1, Notify.prefs(a).getInt(Notify.K_OPENS, 0));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    // ── 2. 하루 한 번 알림 ──
    @Test
    public void dailyAlarmPostsReminderThatOpensTheAppAndRearms() throws Exception {
        launch();
        Notify.prefs(ctx).edit().remove(Notify.K_LAST_PLAYED).apply();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(alarm);
        idle();

        List<Notification> posted = posted();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(ctx.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notify.line(ctx), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    // ── 3. 재부팅 ──
    @Test
    public void bootBroadcastsRearmTheReminder() {
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON"}) {
            Notify.cancel(ctx);
            assertNull(alarms().peekNextScheduledAlarm());
            ctx.sendBroadcast(new Intent(action).setPackage(ctx.getPackageName()));
            idle();
            assertNotNull(action, alarms().peekNextScheduledAlarm());
        }
    }

    // ── 4. 알림 설정 ──
    @Test
    public void pageSwitchesAlertsAndSetsNextBoard() throws Exception {
        launch();
        NotifyBridge reminder = bridge("Reminder");
        reminder.setAlerts(false);
        assertFalse(reminder.alerts());
        assertNull(alarms().peekNextScheduledAlarm());
        reminder.setAlerts(true);
        assertNotNull(alarms().peekNextScheduledAlarm());

        reminder.setNext(3, "X");
        assertEquals("3번째 판 · X", Notify.line(ctx));
    }

    // ── 5. 소리 상태 ──
    @Test
    public void pageAsksWhetherToStayQuiet() throws Exception {
        launch();
        SoundBridge sound = bridge("Sound");
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals("", sound.quietReason());
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals("silent", sound.quietReason());
        shadowOf(am).setIsMusicActive(true); // 음악이 먼저
        assertEquals("music", sound.quietReason());
    }

    // ── 6. 리뷰 ──
    @Test
    public void reviewIsRequestedThenLaunchedAndOverlapsBlocked() throws Exception {
        launch();
        ReviewBridge review = bridge("Review");
        review.request();
        review.request();
        idle();
        assertEquals(1, ReviewManager.testLaunched);
        review.request();
        idle();
        assertEquals(2, ReviewManager.testLaunched);
    }

    // ── 7. 전면 광고 ──
    @Test
    public void interstitialShowsThenTellsThePage() throws Exception {
        launch();
        AdBridge ads = bridge("Ads");
        ads.interstitial();
        idle();
        assertEquals(1, MobileAds.testShown);
        assertEquals("inter", last("onAdClosed"));
    }

    // ── 8. 보상형 힌트 ──
    @Test
    public void rewardedHintEndsInReward() throws Exception {
        launch();
        AdBridge ads = bridge("Ads");
        assertTrue(ads.rewardReady());
        ads.showReward("hint");
        idle();
        assertEquals("hint", last("onAdReward"));
        assertNull(last("onAdFail"));
    }

    // ── 9. 광고 제거 구매 ──
    @Test
    public void purchaseFlowUnpaidByDefaultAndRestoreReports() throws Exception {
        launch();
        BillingBridge billing = bridge("Billing");
        JSONObject state = new JSONObject(billing.state());
        assertTrue(state.getBoolean("ready"));
        assertEquals("₩2,500", state.getString("price"));
        assertEquals("₩2,500", new JSONObject(last("onBillingState")).getString("price"));

        billing.buy();
        idle();
        JSONObject q = new JSONObject(last("onBillingQuery"));
        assertFalse(q.getBoolean("ok"));
        assertEquals("canceled", q.getString("reason"));

        billing.restore();
        idle();
        assertEquals(billing.lastQuery(), last("onBillingQuery"));
        assertEquals(0, new JSONObject(billing.lastQuery()).getJSONArray("purchases").length());
    }

    // ── 10. 광고 제거 라이선스 ──
    @Test
    public void noAdsLicenceIsKeptAndSwitchesAdsAtOnce() throws Exception {
        launch();
        BillingBridge billing = bridge("Billing");
        AdBridge ads = bridge("Ads");
        assertFalse(billing.savedNoAds());

        billing.setNoAds(true);
        idle();
        assertTrue(billing.savedNoAds());
        ads.interstitial();
        idle();
        assertEquals(0, MobileAds.testShown);
        assertEquals("inter", last("onAdClosed"));

        billing.setNoAds(false);
        idle();
        ads.interstitial();
        idle();
        assertEquals(1, MobileAds.testShown);
    }

    // ── 11. 생명주기 ──
    @Test
    public void resumeRequeriesAndDestroyDropsPendingCallbacks() throws Exception {
        launch();
        int queries = sent("onBillingQuery").size();
        app.pause().resume();
        idle();
        assertEquals(queries + 1, sent("onBillingQuery").size());

        BillingBridge billing = bridge("Billing");
        AdBridge ads = bridge("Ads");
        ads.interstitial();
        app.pause().stop().destroy();
        idle();
        assertNull(last("onAdClosed"));
        assertFalse(new JSONObject(billing.state()).getBoolean("ready"));
    }

    // ── 규칙: 결제와 광고 로드 ──
    @Test
    public void paidPurchaseIsAcknowledgedReportedAndOwnedOnRebuy() throws Exception {
        launch();
        BillingBridge billing = bridge("Billing");
        BillingClient.testPays(true);
        billing.buy();
        idle();
        assertTrue(BillingClient.testHeld().get(0).isAcknowledged());
        JSONObject p = new JSONObject(billing.lastQuery()).getJSONArray("purchases").getJSONObject(0);
        assertEquals("remove_ads", p.getString("product"));
        assertEquals("PURCHASED", p.getString("state"));

        int queries = sent("onBillingQuery").size();
        billing.buy(); // 이미 보유 → 복구 경로
        idle();
        assertEquals(queries + 1, sent("onBillingQuery").size());
        assertEquals(billing.lastQuery(), last("onBillingQuery"));
    }

    @Test
    public void failedAdLoadsBackOffAndFailTheHint() throws Exception {
        MobileAds.testLoadsFail = true;
        launch();
        AdBridge ads = bridge("Ads");
        MobileAds.testLoadsFail = false;
        assertFalse(ads.rewardReady()); // 5초 백오프 중이라 다시 로드하지 않는다
        idle();
        ads.showReward("hint");
        idle();
        assertEquals("hint", last("onAdFail"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5050));
        assertTrue(ads.rewardReady());
        ads.showReward("hint");
        idle();
        assertEquals("hint", last("onAdReward"));
    }

    @Test
    public void withAdsRemovedHintStillShowsOrFails() throws Exception {
        ctx.getSharedPreferences(BillingBridge.PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(BillingBridge.K_NO_ADS, true).apply();
        MobileAds.testLoadsFail = true;
        launch();
        AdBridge ads = bridge("Ads");
        assertFalse(MobileAds.testInitialized); // 결제자에겐 SDK를 시작하지 않는다
        assertTrue(ads.rewardReady());
        ads.showReward("hint");
        idle();
        awaitAds();
        idle();
        assertEquals("hint", last("onAdFail"));
    }
}
