package com.android.billingclient.api;

/** Lets a test make the billing stand-in answer paid (a token) or unpaid again (null). */
public final class BillingForTests {
    public static void pay(String purchaseToken) {
        BillingClient.payForTests(purchaseToken);
    }
}
