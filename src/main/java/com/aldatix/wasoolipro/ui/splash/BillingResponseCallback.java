/*
 * Singleton purchase-update listener given to the billing client built by the splash screen; it
 * checks whether the billing response code is non-zero, that is not OK, and leaves the purchases
 * list untouched.
 */
package com.aldatix.wasoolipro.ui.splash;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

final class BillingResponseCallback implements PurchasesUpdatedListener {
   public static final BillingResponseCallback instance = new BillingResponseCallback();

   BillingResponseCallback() {
   }

   @Override
   public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      if (billingResult.getResponseCode() != 0) {
         billingResult.getResponseCode();
      }
   }
}
