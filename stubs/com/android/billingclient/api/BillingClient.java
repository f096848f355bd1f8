// Stand-in for Play Billing's BillingClient: a local store that answers unpaid. Setup succeeds, the
// skus come from catalogue.json next to this file, and a billing flow ends in USER_CANCELED with no
// purchase. Only code in this package (the tests) can make flows pay, through payForTests.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;

    // The store's account, shared by every client of the process: sku type -> purchases owned.
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    // Null leaves every billing flow unpaid; tests set a token to make flows end in a purchase.
    private static String testPurchaseToken;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test switch, reachable only from this package: with a token, each billing flow ends OK with
     * one purchase of the flow's sku under that token, and the purchase is owned from then on.
     * Null switches back to unpaid and forgets the purchases made.
     */
    static synchronized void payForTests(String purchaseToken) {
        testPurchaseToken = purchaseToken;
        if (purchaseToken == null) {
            owned.clear();
        }
    }

    /**
     * Always reports setup OK on the main looper and binds to no service, so
     * onBillingServiceDisconnected is never called; Play Billing can instead report errors such as
     * an unavailable service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            List<Purchase> purchases = owned.get(skuType);
            return new Purchase.PurchasesResult(purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases));
        }
    }

    /**
     * Answers from catalogue.json instead of the Play Store; skus missing there or of another type
     * are left out of the list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        int code = OK;
        String message = "";
        try {
            Map<String, SkuDetails> catalogue = readCatalogue();
            for (String sku : params.skusList) {
                SkuDetails details = catalogue.get(sku);
                if (details != null && details.getType().equals(params.skuType)) {
                    found.add(details);
                }
            }
        } catch (IOException | JSONException e) {
            code = ERROR;
            message = "Cannot read the sku catalogue: " + e.getMessage();
        }
        final BillingResult result = new BillingResult(code, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, found);
            }
        });
    }

    /**
     * Shows no purchase screen. This call returns OK even when testPurchaseToken is null, and the
     * outcome reaches the listener later on the main looper, whereas Play Billing opens the Play
     * Store purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (testPurchaseToken == null) {
                result = new BillingResult(USER_CANCELED, "The purchase was not paid");
            } else {
                try {
                    JSONObject json = new JSONObject();
                    json.put("packageName", activity.getPackageName());
                    json.put("productId", params.skuDetails.getSku());
                    json.put("purchaseTime", System.currentTimeMillis());
                    json.put("purchaseState", 0);
                    json.put("purchaseToken", testPurchaseToken);
                    json.put("acknowledged", false);
                    Purchase purchase = new Purchase(json.toString());
                    purchases = new ArrayList<>();
                    purchases.add(purchase);
                    String skuType = params.skuDetails.getType();
                    if (!owned.containsKey(skuType)) {
                        owned.put(skuType, new ArrayList<Purchase>());
                    }
                    owned.get(skuType).add(purchase);
                    result = new BillingResult(OK, "");
                } catch (JSONException e) {
                    result = new BillingResult(ERROR, e.getMessage());
                }
            }
        }
        final BillingResult flowResult = result;
        final List<Purchase> flowPurchases = purchases;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(flowResult, flowPurchases);
            }
        });
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = new BillingResult(ITEM_NOT_OWNED, "No purchase has this token");
        synchronized (BillingClient.class) {
            for (List<Purchase> purchases : owned.values()) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        try {
                            JSONObject json = new JSONObject(purchase.getOriginalJson());
                            json.put("acknowledged", true);
                            purchases.set(i, new Purchase(json.toString()));
                            result = new BillingResult(OK, "");
                        } catch (JSONException e) {
                            result = new BillingResult(ERROR, e.getMessage());
                        }
                    }
                }
            }
        }
        final BillingResult acknowledgeResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(acknowledgeResult);
            }
        });
    }

    private static Map<String, SkuDetails> readCatalogue() throws IOException, JSONException {
        Map<String, SkuDetails> catalogue = new HashMap<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue.json is not on the class path");
            }
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                catalogue.put(details.getSku(), details);
            }
        }
        return catalogue;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, and enablePendingPurchases does nothing; Play Billing's build
         * throws when no listener is set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
