/*
 * Connects Google Play Billing for one one-time product to the WebView and to an AdsSwitch.
 * Construction builds the client and connects. A successful setup queries product details and
 * owned purchases, and pushes the results to the page as onBillingQuery and onBillingState JSON.
 * The page drives buy and restore, and reads state and lastQuery synchronously. Purchase results
 * arrive in onPurchasesUpdated and are checked again by querying purchases. Only setNoAds writes
 * the no-ads flag; it stores the flag and forwards it to the ad side. onResume re-evaluates the
 * connection, and onDestroy stops everything.
 */
package kr.ai.jdo.mines;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 네이티브(BillingClient) ↔ WebView 연결.
 *
 * 핵심 설계:
 *  - 라이선스(no_ads) 단일 출처 = 네이티브 SharedPreferences("billing","no_ads").
 *  - JS에 `state()` / `lastQuery()` 동기 브릿지를 제공하고,
 *    결과는 콜백(onBillingQuery/onBillingState)으로 푸시.
 *  - 재시도: 지수 백오프(최대 MAX_RETRY회), onResume에서 상태 재판정.
 */
public class BillingBridge implements PurchasesUpdatedListener {

    /**
     * The product id used for the details query, the acknowledgment filter and the offer lookup.
     */
    public static final String PRODUCT = "remove_ads";
    static final String PREFS  = "billing";
    /**
     * AdBridge reads this flag through adsRemoved() at construction.
     */
    static final String K_NO_ADS = "no_ads";   // 라이선스 단일 출처
    /**
     * After three failed reconnects no further automatic attempt happens until onResume resets the
     * count.
     */
    private static final int MAX_RETRY = 3;
    private static final long RETRY_BASE_MS = 2000L; // ×2^tries → 2,4,8s

    /** no_ads 변경을 광고 쪽에 전달한다. */
    public interface AdsSwitch { void setAdsRemoved(boolean removed); }

    private final Activity act;
    private final WebView web;
    private final BillingClient client;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final AdsSwitch ads;

    /**
     * Volatile because state() and lastQuery() read these fields on JavaScript bridge threads
     * while main-thread callbacks write them.
     */
    private volatile ProductDetails details;
    private volatile String lastQuery = "";
    /**
     * connecting prevents overlapping startConnection calls. destroyed stops reconnects after
     * onDestroy.
     */
    private boolean connecting = false;
    private boolean destroyed = false;
    private int retries = 0;

    public BillingBridge(Activity act, WebView web, AdsSwitch ads) {
        this.act = act;
        this.web = web;
        this.ads = ads;
        // The client reports purchase results to onPurchasesUpdated. Pending one-time purchases
        // are enabled, which is why the query JSON can report PENDING.
        this.client = BillingClient.newBuilder(act)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
        connect();
    }

    private void connect() {
        // Does nothing while an attempt is in flight, while the client is ready, or after destroy.
        // This lets buy, queryPurchases, retries and onResume call it freely.
        if (destroyed || connecting || client.isReady()) return;
        connecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) {
                // Results are posted so connecting and retries change only on the main thread.
                // Success restores the full retry budget. Failure reports "setup <code>" and
                // schedules a retry.
                ui.post(() -> {
                    connecting = false;
                    if (r.getResponseCode() == BillingResponseCode.OK) {
                        retries = 0;
                        queryDetails();
                        queryPurchases();
                    } else {
                        pushQuery(false, "setup " + r.getResponseCode(), null);
                        retryLater();
                    }
                });
            }
            @Override public void onBillingServiceDisconnected() {
                // Pushes the state so the page sees ready recomputed from the client, then tries
                // to reconnect.
                ui.post(() -> {
                    connecting = false;
                    pushState();
                    retryLater();
                });
            }
        });
    }

    private void retryLater() {
        if (destroyed || retries >= MAX_RETRY) return;
        // Example: retries 0, 1 and 2 give waits of 2000, 4000 and 8000 ms. At 3 the method stops.
        long wait = RETRY_BASE_MS * (1L << retries);
        retries++;
        ui.postDelayed(this::connect, wait);
    }

    private void queryDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(PRODUCT)
                                .setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
        client.queryProductDetailsAsync(params, (r, result) -> ui.post(() -> {
            // details is replaced only when the product appears in an OK result, so a failed query
            // keeps the previous details. The state is pushed either way.
            if (r.getResponseCode() == BillingResponseCode.OK && result != null) {
                for (ProductDetails d : result.getProductDetailsList())
                    if (PRODUCT.equals(d.getProductId())) details = d;
            }
            pushState();
        }));
    }

    private void queryPurchases() {
        // When the client is not connected, the method reports this and starts a connection. A
        // successful setup then runs the query itself.
        if (!client.isReady()) { pushQuery(false, "not connected", null); connect(); return; }
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (r, purchases) -> ui.post(() -> {
                    if (r.getResponseCode() != BillingResponseCode.OK) {
                        // 실패 응답은 lastQuery를 덮어쓰지 않는다.
                        pushQuery(false, "query " + r.getResponseCode(), null);
                        return;
                    }
                    // Acknowledgment runs before the report. Its result is ignored, and a later
                    // query tries again because unacknowledged purchases pass the filter each
                    // time.
                    acknowledgeAll(purchases);
                    pushQuery(true, "", purchases);
                }));
    }

    private void acknowledgeAll(List<Purchase> purchases) {
        if (purchases == null) return;
        // Only purchases of PRODUCT that are PURCHASED and not yet acknowledged are acknowledged.
        // Pending ones wait until a later query sees them purchased.
        for (Purchase p : purchases) {
            if (p.getProducts() != null
                    && p.getProducts().contains(PRODUCT)
                    && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && !p.isAcknowledged()) {
                client.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(),
                        ar -> { });
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult r, @Nullable List<Purchase> purchases) {
        ui.post(() -> {
            // A successful purchase or an already-owned item both lead to a full query, so the
            // page gets the whole owned list. A cancel sends "canceled", and other codes send
            // "purchase <code>".
            int code = r.getResponseCode();
            if (code == BillingResponseCode.OK) {
                acknowledgeAll(purchases);
                queryPurchases();                  // 보유 상태 재조회
            } else if (code == BillingResponseCode.ITEM_ALREADY_OWNED) {
                queryPurchases();                  // 이미 보유 → 복구 경로
            } else if (code == BillingResponseCode.USER_CANCELED) {
                pushQuery(false, "canceled", null);
            } else {
                pushQuery(false, "purchase " + code, null);
            }
        });
    }

    // ── JS용 동기 브릿지 ──
    @JavascriptInterface public String state() { return stateJson(); }
    /**
     * Returns the JSON of the last successful query, or the initial empty string before any
     * success.
     */
    @JavascriptInterface public String lastQuery() { return lastQuery; }

    /** 저장된 no_ads 값을 돌려준다. */
    @JavascriptInterface public boolean savedNoAds() { return adsRemoved(act); }

    /** no_ads를 저장하고 광고 상태에 반영한다. */
    @JavascriptInterface
    public void setNoAds(boolean on) {
        // The flag goes to the same preferences that adsRemoved() reads. The forward is posted
        // because JavaScript calls arrive off the main thread.
        act.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(K_NO_ADS, on).apply();
        if (ads != null) ui.post(() -> ads.setAdsRemoved(on));
    }

    @JavascriptInterface
    public void buy() {
        // Needs both loaded details and a ready client; otherwise it reports "not ready" and
        // reconnects, and setup success fetches the details again. The offer token comes from the
        // same offer whose price stateJson shows. A launch returning OK delivers its result later
        // in onPurchasesUpdated.
        ui.post(() -> {
            ProductDetails d = details;
            if (d == null || !client.isReady()) {
                pushQuery(false, "not ready", null); connect(); return;
            }
            BillingFlowParams.ProductDetailsParams.Builder pb =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(d);
            ProductDetails.OneTimePurchaseOfferDetails o = offer(d);
            if (o != null && o.getOfferToken() != null) pb.setOfferToken(o.getOfferToken());
            BillingResult r = client.launchBillingFlow(act, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(pb.build())).build());
            int code = r.getResponseCode();
            if (code != BillingResponseCode.OK) {
                if (code == BillingResponseCode.ITEM_ALREADY_OWNED) queryPurchases(); // 복구 경로
                else pushQuery(false, "launch " + code, null);
            }
        });
    }

    /**
     * Queries the owned purchases again, and the result reaches the page as onBillingQuery.
     */
    @JavascriptInterface public void restore() { ui.post(this::queryPurchases); }

    private static ProductDetails.OneTimePurchaseOfferDetails offer(ProductDetails d) {
        List<ProductDetails.OneTimePurchaseOfferDetails> list = d.getOneTimePurchaseOfferDetailsList();
        // Takes the first entry of the offer list when there is one. Otherwise it falls back to
        // the single-offer getter, which may return null.
        if (list != null && !list.isEmpty()) return list.get(0);
        return d.getOneTimePurchaseOfferDetails();
    }

    // ── 상태/질의 결과 직렬화 + 엔진 푸시 ──
    private String stateJson() {
        try {
            ProductDetails d = details;
            // 구매에 쓰는 오퍼(offer)와 같은 오퍼의 가격을 쓴다.
            ProductDetails.OneTimePurchaseOfferDetails o = (d == null) ? null : offer(d);
            String price = (o != null && o.getFormattedPrice() != null) ? o.getFormattedPrice() : "";
            // The product counts as ready only with a connected client and a non-empty formatted
            // price. The price is blanked when not ready, so the page never gets a price it cannot
            // buy. Any exception yields the fixed not-ready JSON.
            boolean ready = client.isReady() && !price.isEmpty();
            JSONObject j = new JSONObject();
            j.put("ready", ready);
            j.put("price", ready ? price : "");
            return j.toString();
        } catch (Exception e) { return "{\"ready\":false,\"price\":\"\"}"; }
    }

    private void pushQuery(boolean ok, @Nullable String reason, @Nullable List<Purchase> purchases) {
        try {
            JSONObject o = new JSONObject();
            o.put("ok", ok);
            o.put("reason", reason == null ? "" : reason);
            // Each product id of each purchase becomes one entry. For example, a pending purchase
            // listing PRODUCT adds {"product":"remove_ads","state":"PENDING"}. Failure results
            // carry no purchases array.
            if (ok) {
                JSONArray arr = new JSONArray();
                if (purchases != null) {
                    for (Purchase p : purchases) {
                        if (p.getProducts() == null) continue;
                        for (String id : p.getProducts()) {
                            int st = p.getPurchaseState();
                            JSONObject e = new JSONObject();
                            e.put("product", id);
                            e.put("state", st == Purchase.PurchaseState.PURCHASED ? "PURCHASED"
                                    : (st == Purchase.PurchaseState.PENDING ? "PENDING" : "OTHER"));
                            arr.put(e);
                        }
                    }
                }
                o.put("purchases", arr);
            }
            String json = o.toString();
            // Only successful results are kept for lastQuery(). Each call ends with a state push,
            // including after the fixed JSON error.
            if (ok) lastQuery = json;
            toJs("onBillingQuery", json);
        } catch (Exception e) { toJs("onBillingQuery", "{\"ok\":false,\"reason\":\"json\"}"); }
        pushState();
    }

    private void pushState() { toJs("onBillingState", stateJson()); }

    private void toJs(final String fn, final String json) {
        // JSONObject.quote turns the JSON text into an escaped JavaScript string literal, so the
        // page receives a string to parse.
        final String arg = JSONObject.quote(json);
        ui.post(() -> web.evaluateJavascript(
                "(function(){ if (typeof " + fn + " === 'function') " + fn + "(" + arg + "); })()", null));
    }

    public void onResume() {
        // Runs on the main thread so retries and connecting are not changed during a callback.
        ui.post(() -> {
            // 이미 연결돼 있으면 상태만 재판정. 끊겼으면 재시도 횟수를 초기화하고 다시 연결한다.
            if (client.isReady()) queryPurchases();
            else { retries = 0; connect(); }
        });
    }

    public void onDestroy() {
        // destroyed is set first so callbacks that arrive later neither reconnect nor schedule
        // retries. Then queued work is dropped and the connection ends.
        destroyed = true;
        ui.removeCallbacksAndMessages(null);
        client.endConnection();
    }

    // ── 정적 유틸 ──
    public static boolean adsRemoved(Context c) {
        // Returns false when the flag was never saved.
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(K_NO_ADS, false);
    }

}
