/*
 * Routes the user at launch. `onStart` opens the main screen when a Firebase user is signed in and
 * the login screen otherwise, then finishes itself so Back does not return here. For a signed-in
 * user it also records a last-seen timestamp through the view model and connects a billing client.
 * If the subscription query finds no purchases, the view model's subscription trial is updated.
 * The view model is created in `onCreate`, which runs before `onStart`.
 */
package com.aldatix.wasoolipro.ui.splash;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.aldatix.wasoolipro.ui.login.LoginActivity;
import com.aldatix.wasoolipro.ui.main.MainActivity;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Collection;

public final class SplashActivity extends AppCompatActivity {
   private LoanViewModel userViewModel;

   /**
    * Static accessor that lets the anonymous billing listener read the private view model field.
    */
   public static final LoanViewModel getUserViewModel$p(SplashActivity activity) {
      return activity.userViewModel;
   }

   private final void checkSubscription() {
      BillingResponseCallback purchasesListener = BillingResponseCallback.instance;
      BillingClient.Builder builder = BillingClient.newBuilder(this);
      builder.setListener(purchasesListener);
      // Play Billing requires pending purchases to be enabled before `build()`, or building fails.
      builder.enablePendingPurchases();
      final BillingClient billingClient = builder.build();
      billingClient.startConnection(new BillingClientStateListener() {
         @Override
         public void onBillingSetupFinished(BillingResult billingResult) {
            // Response code 0 means OK; on any other setup result nothing is queried.
            if (billingResult.getResponseCode() == 0) {
               // Queries subscription purchases through the client; a null list and an empty list
               // both count as having no subscription.
               Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
               Collection purchases = purchasesResult.getPurchasesList();
               boolean noPurchases;
               if (purchases != null && !purchases.isEmpty()) {
                  noPurchases = false;
               } else {
                  noPurchases = true;
               }

               if (noPurchases) {
                  SplashActivity.getUserViewModel$p(SplashActivity.this).updateSubscriptionTrial();
               }
            }

         }

         @Override
         public void onBillingServiceDisconnected() {
         }
      });
   }

   private final void syncUser() {
      this.userViewModel.updateLastSeen(AppUtils.Companion.getCurrentTimestamp());
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The splash hides the status bar.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      ViewModel viewModel = (new ViewModelProvider(this)).get(LoanViewModel.class);
      this.userViewModel = (LoanViewModel)viewModel;
   }

   @Override
   protected void onStart() {
      super.onStart();
      FirebaseAuth auth = FirebaseAuth.getInstance();
      FirebaseUser currentUser = auth.getCurrentUser();
      String userId;
      if (currentUser != null) {
         userId = currentUser.getUid();
      } else {
         userId = null;
      }

      // The uid is null only when no user is signed in.
      if (userId != null) {
         this.startActivity(AnkoInternals.createIntent(this, MainActivity.class, new Pair[0]));
         this.syncUser();
         this.checkSubscription();
      } else {
         this.startActivity(AnkoInternals.createIntent(this, LoginActivity.class, new Pair[0]));
      }

      // Finishing right after `startActivity` removes the splash from the back stack. The billing
      // connection completes later, through its listener.
      this.finish();
   }
}
