package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (대역) for Google Play Billing's BillingClient, which no registry we reach serves. It
 * reaches no store: a small catalogue and the purchases held live here. Every flow ends unpaid
 * (USER_CANCELED) unless a test's own call to {@link #testPays} says otherwise. Callbacks come on
 * the main looper after the call returns.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        private BillingResponseCode() {}
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        private ProductType() {}
        public static final String INAPP = "inapp";
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult r, QueryProductDetailsResult result);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult r, List<Purchase> purchases);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult r);
    }

    public static final class QueryProductDetailsResult {
        private final List<ProductDetails> list;
        QueryProductDetailsResult(List<ProductDetails> list) { this.list = list; }
        public List<ProductDetails> getProductDetailsList() { return list; }
    }

    // 스토어 카탈로그: 상품 id → 표시 가격
    private static final Map<String, String> CATALOGUE = Collections.singletonMap("remove_ads", "₩2,500");
    // 계정이 가진 구매: 스토어 쪽 상태라 클라이언트끼리 같이 본다.
    private static final List<Purchase> HELD = new ArrayList<>();
    private static boolean pays = false;

    /** Test only: whether the next billing flows end in a purchase. */
    public static void testPays(boolean on) { pays = on; }

    /** Test only: the purchases held. */
    public static List<Purchase> testHeld() { return HELD; }

    /** Test only: no purchases held, flows unpaid again. */
    public static void testReset() { HELD.clear(); pays = false; }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context c) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public Builder enablePendingPurchases(PendingPurchasesParams p) { return this; }
        public Builder enableAutoServiceReconnection() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener l) {
        main.post(() -> {
            ready = true;
            l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
        main.removeCallbacksAndMessages(null);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String price = CATALOGUE.get(p.id);
            if (ProductType.INAPP.equals(p.type) && price != null) found.add(new ProductDetails(p.id, price));
        }
        main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> held = new ArrayList<>(HELD);
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), held));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        for (Purchase p : HELD) if (p.getPurchaseToken().equals(params.token)) p.acknowledged = true;
        main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity a, BillingFlowParams params) {
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.products) ids.add(p.details.getProductId());
        for (Purchase p : HELD) {
            if (p.getProducts().containsAll(ids)) return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        if (!pays) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            Purchase bought = new Purchase(ids, "token-" + (HELD.size() + 1));
            HELD.add(bought);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(bought)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }
}
