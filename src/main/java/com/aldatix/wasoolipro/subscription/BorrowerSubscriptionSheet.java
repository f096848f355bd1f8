/*
 * Shows a bottom sheet that greets a borrower by the name passed in the NAME argument and offers a
 * close button. onCreate reads the argument, onCreateView inflates the layout and fetches the
 * activity-scoped LoanViewModel, and onViewCreated wires the button and fills in the greeting.
 * Closing calls updateFirstView on that view model before dismissing. Views are looked up through
 * a per-view cache that is emptied in onDestroyView.
 */
package com.aldatix.wasoolipro.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import java.util.HashMap;

public final class BorrowerSubscriptionSheet extends BottomSheetDialogFragment {

    /**
     * Maps each view id to its View. findCachedView creates the map lazily, and it is cleared when
     * the view hierarchy is destroyed.
     */
    private HashMap viewCache;
    private LoanViewModel borrowerViewModel;
    private String borrowerName;
    private View rootView;

    /**
     * This must run once the fragment's view exists, because findCachedView returns null before
     * then.
     */
    private final void setupCloseButton() {
        ((MaterialButton) BorrowerSubscriptionSheet.this.findCachedView(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BorrowerSubscriptionSheet.this.borrowerViewModel.updateFirstView();
                BorrowerSubscriptionSheet.this.dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupCloseButton();

        TextView txt_welcome = (TextView)this.findCachedView(R.id.txt_welcome);
        txt_welcome.setText("Welcome " + this.borrowerName + " !!");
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

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View fragmentView = getView();
            // Before onCreateView returns, or after the view is destroyed, there is no root view,
            // so null is returned and nothing is cached.
            if (fragmentView == null) {
                return null;
            }

            view = fragmentView.findViewById(id);
            // A missing id is stored as null, so a later call repeats the lookup instead of
            // reading a cached miss.
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // With no arguments or no NAME key, String.valueOf yields the text null, and the greeting
        // then shows "Welcome null !!".
        this.borrowerName = String.valueOf(bundle!= null ? bundle.getString("NAME"):null);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_subscription,container);
        this.rootView = view;

        // The provider is scoped to the hosting activity, so this sheet shares the activity's
        // LoanViewModel instance.
        ViewModelProvider user_vm_ref = new ViewModelProvider(this.requireActivity());
        ViewModel viewModel = user_vm_ref.get(LoanViewModel.class);
        this.borrowerViewModel = (LoanViewModel)viewModel;
        View root = this.rootView;
        return root;
    }

    /**
     * Static accessor for the private view model field.
     */
    public static final LoanViewModel borrowerViewModelOf(BorrowerSubscriptionSheet sheet) {
        return sheet.borrowerViewModel;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared so a recreated view does not reuse views from the destroyed
        // hierarchy.
        this.clearViewCache();
    }
}
