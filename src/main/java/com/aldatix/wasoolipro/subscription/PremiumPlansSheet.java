/*
 * Presents a bottom sheet for choosing between two Google Play subscription plans and buying one.
 * onCreateView inflates the layout, creates and connects a BillingClient, and fetches a
 * fragment-scoped LoanViewModel. Once the connection succeeds, the two SKUs are queried, the entry
 * at index 1 is preselected and the benefit texts are filled. Tapping a plan frame restyles both
 * frames and sets selectedSku, the subscribe button launches Play's purchase flow and closes the
 * sheet, and each purchase reported OK is acknowledged and then saved through updateSubscription.
 * selectedSku and skuDetails are shared by the click handlers, the query callback and the
 * acknowledgement callback.
 */
package com.aldatix.wasoolipro.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PremiumPlansSheet extends BottomSheetDialogFragment {

    /**
     * Written by the SKU query callback and the plan click handlers. It is read when launching the
     * flow and again after acknowledgement to name the purchased plan.
     */
    public SkuDetails selectedSku;
    /**
     * Holds the list returned by querySkuDetails, and stays null until that query answers.
     */
    public List<SkuDetails> skuDetails;
    private HashMap viewCache;
    private View rootView;
    private LoanViewModel userViewModel;
    /**
     * Created in setupBillingClient. launchBillingFlow and acknowledgePurchase use it, so they
     * rely on onCreateView having run first.
     */
    private BillingClient billingClient;

    private final void setupBillingClient() {
        // Receives purchase results from the Play purchase flow started in launchBillingFlow.
        PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                // response code 0 means OK
                if (billingResult.getResponseCode() == 0) {
                    // Each purchase in an OK result is acknowledged with its token and original
                    // JSON, which are later stored with the subscription. Code 1 (user cancelled)
                    // and all other codes are ignored.
                    for (Purchase purchase : list)
                        PremiumPlansSheet.this.acknowledgePurchase(purchase.getPurchaseToken(),purchase.getOriginalJson());
                } else if (billingResult.getResponseCode() == 1) {
                } else {
                    //error occurred
                }
            }
        };

        BillingClient.Builder builder = BillingClient.newBuilder(requireContext());
        builder.setListener(purchaseListener);
        // The billing library requires pending purchases to be enabled before build().
        builder.enablePendingPurchases();
        BillingClient billingClient = builder.build();
        this.billingClient = billingClient;
        // The connection is made asynchronously. The SKU query is issued only from the success
        // callback, so skuDetails stays null until then, or for good if setup fails.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Installs handlers on the two plan frames and on the subscribe and cancel buttons. It runs
     * from onViewCreated, when getView is already available.
     */
    private final void setupClickListeners() {
        ((FrameLayout)PremiumPlansSheet.this.findCachedView(R.id.frame_default_plan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((FrameLayout)PremiumPlansSheet.this
                        .findCachedView(R.id.frame_default_plan))
                        .setBackgroundResource(R.drawable.rectangle_border_green_4_r);
                ((FrameLayout)PremiumPlansSheet.this
                        .findCachedView(R.id.frame_other_plan))
                        .setBackgroundResource(R.drawable.rectangle_border_green_4_r_disable);
                
                ((ImageView)PremiumPlansSheet.this
                        .findCachedView(R.id.img_default_plan_check))
                        .setImageResource(R.drawable.radio_btn_green_selected);
                ((ImageView)PremiumPlansSheet.this
                        .findCachedView(R.id.img_other_plan_check))
                        .setImageResource(R.drawable.ic_premium_un_checked);

                // Both frame handlers restyle the frames and icons first. The highlight therefore
                // changes even when no SKUs have arrived yet, and in that case selectedSku keeps
                // its previous value.
                if (PremiumPlansSheet.this.getSkuDetails() == null || PremiumPlansSheet.this.getSkuDetails().isEmpty()) {
                    Log.e("BILLING", "No SKU details Found");
                } else {
                    // The default-plan frame maps to the second entry of skuDetails, which matches
                    // the preselection made in querySkuDetails.
                    PremiumPlansSheet.this.setSelectedSku((SkuDetails)PremiumPlansSheet.this.getSkuDetails().get(1));
                }
            }
        });
        ((FrameLayout)PremiumPlansSheet.this.findCachedView(R.id.frame_other_plan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((FrameLayout)PremiumPlansSheet.this
                        .findCachedView(R.id.frame_default_plan))
                        .setBackgroundResource(R.drawable.rectangle_border_green_4_r_disable);
                ((FrameLayout)PremiumPlansSheet.this
                        .findCachedView(R.id.frame_other_plan))
                        .setBackgroundResource(R.drawable.rectangle_border_green_4_r);

                ((ImageView)PremiumPlansSheet.this
                        .findCachedView(R.id.img_default_plan_check))
                        .setImageResource(R.drawable.ic_premium_un_checked);
                ((ImageView)PremiumPlansSheet.this
                        .findCachedView(R.id.img_other_plan_check))
                        .setImageResource(R.drawable.radio_btn_green_selected);
                
                if (PremiumPlansSheet.this.getSkuDetails() == null || PremiumPlansSheet.this.getSkuDetails().isEmpty()) {
                    Log.e("BILLING", "No SKU details Found");
                } else {
                    // The other-plan frame maps to the first entry of skuDetails.
                    PremiumPlansSheet.this.setSelectedSku((SkuDetails)PremiumPlansSheet.this.getSkuDetails().get(0));
                }
            }
        });
        ((MaterialButton)PremiumPlansSheet.this.findCachedView(R.id.btn_subscribe)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Uses whatever selectedSku holds at tap time: either the index-1 default from the
                // query or the plan of the last frame tapped.
                PremiumPlansSheet.this.launchBillingFlow();
            }
        });
        ((MaterialButton)PremiumPlansSheet.this.findCachedView(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PremiumPlansSheet.this.dismiss();
            }
        });
    }

    /**
     * Fills the header and benefit labels with fixed text. It is called from the SKU query
     * callback, so the labels change only after the query answers.
     */
    private final void setupTexts() {
        TextView txt_welcome = (TextView)PremiumPlansSheet.this.findCachedView(R.id.txt_welcome);
        txt_welcome.setText("Premium Subscription");
        TextView txt_details = (TextView)PremiumPlansSheet.this.findCachedView(R.id.txt_details);
        txt_details.setText("Benefits you will enjoy...");

        TextView txt_br_count = (TextView)PremiumPlansSheet.this.findCachedView(R.id.txt_br_count);
        txt_br_count.setText("100");

        TextView txt_ln_count = (TextView)PremiumPlansSheet.this.findCachedView(R.id.txt_ln_count);
        txt_ln_count.setText("Unlimited");

        TextView txt_rep_qty = (TextView)PremiumPlansSheet.this.findCachedView(R.id.txt_rep_qty);
        txt_rep_qty.setText("All");

        TextView txt_support_et = (TextView)PremiumPlansSheet.this.findCachedView(R.id.txt_support_et);
        txt_support_et.setText("Live");
    }

    /**
     * Acknowledges a purchase with Play and, on an OK result, records it through the view model.
     * The callback captures the token and JSON for that record.
     */
    private final void acknowledgePurchase(String purchaseToken, String purchaseJson) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams params = builder.build();
        this.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    billingResult.getDebugMessage();

                    LoanViewModel viewModel = PremiumPlansSheet.this.userViewModel;
                    // The stored plan is whatever selectedSku holds at acknowledgement time, not a
                    // SKU read from the purchase itself.
                    String sku = PremiumPlansSheet.this.selectedSku.getSku();
                    viewModel.updateSubscription(sku,purchaseToken,purchaseJson);
                }
            }
        });
    }

    /**
     * Starts Play's purchase UI for selectedSku and closes the sheet straight away. The result
     * arrives later in the listener built in setupBillingClient.
     */
    private final void launchBillingFlow() {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(this.selectedSku);
        BillingFlowParams params = builder.build();
        this.billingClient.launchBillingFlow(this.requireActivity(), params);
        this.dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // getView is already set when onViewCreated runs, so the cached lookups in
        // setupClickListeners find the inflated views.
        PremiumPlansSheet.this.setupClickListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    // Looks up a view by id once and caches it for later calls
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The cache key is the boxed view id.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View fragmentView = getView();
            // If there is no root view yet, or none any more, null is returned without caching.
            if (fragmentView == null) {
                return null;
            }

            view = fragmentView.findViewById(id);
            // A failed lookup caches null, which the next call treats as absent and retries.
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    public final SkuDetails getSelectedSku() {
        return this.selectedSku;
    }

    @NonNull
    public final List<SkuDetails> getSkuDetails() {
        return this.skuDetails;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_premium_plans,container);
        this.rootView = view;
        // Billing setup starts here, before the view is attached, so the connection and SKU query
        // can complete while the sheet is appearing.
        setupBillingClient();
        // The provider is scoped to this fragment rather than the activity. This LoanViewModel is
        // therefore separate from the one the borrower sheet gets from its activity.
        ViewModelProvider user_vm_ref = new ViewModelProvider(this);
        ViewModel viewModel = user_vm_ref.get(LoanViewModel.class);
        this.userViewModel = (LoanViewModel)viewModel;
        View v = this.rootView;
        return v;
    }

    /**
     * Requests details for the two subscription SKUs listed below. On reply it stores the list,
     * preselects the entry at index 1 and fills the labels.
     */
    public final void querySkuDetails() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("wasooli_premium");
        skuList.add("wpremium_yearly");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        // "subs" asks for subscription products rather than one-time in-app items.
        builder.setType("subs");
        this.billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public final void onSkuDetailsResponse(BillingResult billingResult1, List<SkuDetails> list) {
                PremiumPlansSheet.this.setSkuDetails(list);
                // Index 1 is the same entry the default-plan frame chooses, so the preselection
                // matches the highlighted default frame.
                PremiumPlansSheet.this.setSelectedSku((SkuDetails)PremiumPlansSheet.this.getSkuDetails().get(1));
                PremiumPlansSheet.this.setupTexts();
            }
        });
    }


    public final void setSelectedSku(@NonNull SkuDetails sku) {
        this.selectedSku = sku;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied so a recreated view hierarchy is looked up afresh.
        this.clearViewCache();
    }

    public final void setSkuDetails(@NonNull List<SkuDetails> details) {
        this.skuDetails = details;
    }

    /**
     * Static entry point that forwards to the private acknowledgePurchase.
     */
    public static final void acknowledgePurchaseFor(PremiumPlansSheet sheet, String purchaseToken, String purchaseJson) {
        sheet.acknowledgePurchase(purchaseToken,purchaseJson);
    }
}
