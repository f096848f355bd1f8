/*
 * Shows a bottom sheet of actions for one borrower, whose details arrive in the arguments under
 * "BORROWER" with a currency code under "cCode". onCreate reads those arguments and onCreateView
 * inflates the layout. onViewCreated then shows the name, takes the fragment manager of the
 * hosting activity and keeps the borrower's loan list current from the view model. It also wires
 * the add-loan, call, reminder and report buttons. Each action starts its dialog, dialer, reminder
 * or screen and then dismisses the sheet. View lookups go through an id cache that is emptied when
 * the view is destroyed.
 */
package com.aldatix.wasoolipro.borrower;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.reports.BorrowerReport;
import com.aldatix.wasoolipro.loan.AddLoanDialog;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class BorrowerActionSheet extends BottomSheetDialogFragment {
  /**
   * Filled in onCreate and handed on unchanged to the add-loan dialog and the report screen.
   */
  private String currencyCode = "";
  /**
   * The activity's manager is used, not this sheet's own, so the add-loan dialog is not removed
   * along with the sheet when it dismisses itself.
   */
  private FragmentManager manager;
  private BorrowerDetails brDetails;
  /**
   * Stays unset until the loans observer receives its first non-null list, and is replaced on each
   * later one.
   */
  private ArrayList<LoanDetails> loanDetailsArr;
  /**
   * Set in onCreateView; onViewCreated takes its context to find the hosting activity.
   */
  private View rootView;
  /**
   * Raw map from view id to View, created lazily by findCachedView.
   */
  private HashMap viewCache;

  /**
   * ACTION_DIAL opens the dialer with the number filled in but does not place the call; a contact
   * number 12345 becomes the URI "tel:12345".
   */
  private final void dialBorrowerContact() {
    Intent intent = new Intent("android.intent.action.DIAL");
    StringBuilder telUriBuilder = new StringBuilder();
    telUriBuilder.append("tel:");
    telUriBuilder.append(this.brDetails.getBorrowerContactNo());
    intent.setData(Uri.parse(telUriBuilder.toString()));
    startActivity(intent);
  }

  private final void sendReminder() {
    AppUtils.Companion helpers = AppUtils.Companion;
    Context context = requireContext();
    // Throws NullPointerException when the borrower has no name, so no reminder is sent.
    String borrowerName = Objects.requireNonNull(this.brDetails.getBorrowerName());
    helpers.sendPaymentReminder(context, borrowerName, String.valueOf(this.brDetails.getRemainingAmt()));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // getView() already returns the inflated layout here, so the cached lookup finds the view.
    TextView borrowerNameText = (TextView) findCachedView(R.id.action_br_name);
    borrowerNameText.setText(this.brDetails.getBorrowerName());
    Context context = this.rootView.getContext();
    AppCompatActivity activity = findActivity(context);
    FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
    // Throws if the sheet's context does not lead to an AppCompatActivity, since the add-loan
    // button needs this manager.
    this.manager = Objects.requireNonNull(fragmentManager);
    // Scoped to this sheet, so the view model is cleared when the sheet is destroyed.
    LoanViewModel loanViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
    loanViewModel.getLoans(this.brDetails.getBorrowerID()).observe(getViewLifecycleOwner(), new Observer<ArrayList<LoanDetails>>() {
      @Override
      public final void onChanged(ArrayList<LoanDetails> list) {
        // A null emission is ignored and the previous list is kept.
        if (list != null) {
          BorrowerActionSheet.this.loanDetailsArr = list;
        }
      }
    });
    ((FloatingActionButton) findCachedView(R.id.fab_main)).setOnClickListener(EmptyClickListener.INSTANCE);
    ((FloatingActionButton) findCachedView(R.id.fab_add_loan)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Passes the borrower and currency under the same keys this sheet reads in onCreate.
        AddLoanDialog addLoanDialog = new AddLoanDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("BORROWER", BorrowerActionSheet.this.brDetails);
        bundle.putString("cCode", BorrowerActionSheet.this.currencyCode);
        addLoanDialog.setArguments(bundle);
        addLoanDialog.show(BorrowerActionSheet.this.manager, "Add Loan");
        BorrowerActionSheet.this.dismiss();
      }
    });
    ((FloatingActionButton) findCachedView(R.id.fab_call)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        BorrowerActionSheet.this.dialBorrowerContact();
        BorrowerActionSheet.this.dismiss();
      }
    });
    ((FloatingActionButton) findCachedView(R.id.fab_remind)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        BorrowerActionSheet.this.sendReminder();
        BorrowerActionSheet.this.dismiss();
      }
    });
    ((FloatingActionButton) findCachedView(R.id.fab_report)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The report screen receives the loan list as "LNLIST", the borrower as "BR" and the
        // currency as "cCode".
        Intent intent = new Intent(BorrowerActionSheet.this.getActivity(), BorrowerReport.class);
        intent.putParcelableArrayListExtra("LNLIST", BorrowerActionSheet.this.loanDetailsArr);
        intent.putExtra("BR", BorrowerActionSheet.this.brDetails);
        intent.putExtra("cCode", BorrowerActionSheet.this.currencyCode);
        BorrowerActionSheet.this.startActivity(intent);
        BorrowerActionSheet.this.dismiss();
      }
    });
  }

  /**
   * Empties the map but keeps it, so later lookups refill it.
   */
  public void clearViewCache() {
    HashMap cache = this.viewCache;
    if (cache != null) {
      cache.clear();
    }
  }

  // Looks a view up by id once and keeps it for later calls.
  public View findCachedView(int id) {
    View foundView;
    // The map is created on first use, so lookups work before any clear.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    HashMap cache = this.viewCache;
    View view = cache != null ? (View) cache.get(id) : null;
    if (view == null) {
      View fragmentView = getView();
      // With no view, before onCreateView or after onDestroyView, null is returned and nothing is
      // cached.
      if (fragmentView == null) {
        return null;
      }
      foundView = fragmentView.findViewById(id);
      cache = this.viewCache;
      if (cache != null) {
        // An id missing from the layout stores null, which sends the next call for it back to
        // findViewById.
        cache.put(id, foundView);
      }
    } else {
      foundView = view;
    }
    return foundView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String currencyArgument = null;
    Bundle arguments = getArguments();
    // Throws if the "BORROWER" parcelable is missing, as every action uses these details.
    this.brDetails = Objects.requireNonNull((BorrowerDetails) (arguments != null ? arguments.getParcelable("BORROWER") : null));
    arguments = getArguments();
    if (arguments != null) {
      currencyArgument = arguments.getString("cCode");
    }
    // String.valueOf turns a missing value into the text "null", so currencyCode is never null.
    this.currencyCode = String.valueOf(currencyArgument);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates the sheet's button layout into the container.
    View inflated = inflater.inflate(R.layout.bs_borrower_btn, container);
    this.rootView = inflated;
    return inflated;
  }

  // Unwraps ContextWrappers until the hosting activity is found.
  public final AppCompatActivity findActivity(Context context) {
    AppCompatActivity activity;
    if (context instanceof AppCompatActivity) {
      activity = (AppCompatActivity) context;
    } else if (context instanceof ContextWrapper) {
      Context baseContext = ((ContextWrapper) context).getBaseContext();
      activity = findActivity(baseContext);
    } else {
      activity = null;
    }
    return activity;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Runs after super so the views of the destroyed layout are dropped and a recreated layout is
    // looked up fresh.
    clearViewCache();
  }
}
