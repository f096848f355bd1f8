/*
 * Shows one borrower as a full-screen dialog: the summary amounts, KYC state and loan list for the
 * id passed under "BR_ID", with amounts prefixed by the "cCode" currency argument. onCreateView
 * inflates the layout, resolves the hosting activity's fragment manager, prepares the recycler and
 * obtains a fragment-scoped LoanViewModel. onViewCreated then observes the borrower and loan
 * LiveData, rebinding the header and rebuilding the list adapter on each non-null emission, and
 * wires the buttons and toolbar menu. Those open further dialogs through the shared manager,
 * launch a report activity, dial, share a reminder or delete the borrower. brDetails and
 * loanDetailsArr stay null until their first emissions, and views are fetched through a
 * per-instance cache that is emptied in onDestroyView.
 */
package com.aldatix.wasoolipro.borrower;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.adapter.LoanListAdapter;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.loan.LoanDetailsDialog;
import com.aldatix.wasoolipro.loan.AddLoanDialog;
import com.aldatix.wasoolipro.reports.BorrowerReport;
import com.aldatix.wasoolipro.transactiondialog.TransactionAddFragment;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;

public final class BorrowerDetailsFragment extends DialogFragment {
    /**
     * Holds the delete confirmation so its Yes and No handlers can dismiss it; it is replaced each
     * time showDeleteConfirmation runs.
     */
    private AlertDialog alertDialog;
    /**
     * The activity's support fragment manager, resolved in onCreateView; every child dialog opened
     * here is shown through it.
     */
    private FragmentManager manager;
    /**
     * Latest borrower emitted by the view model; it is null until the first non-null emission
     * arrives.
     */
    private BorrowerDetails brDetails;
    /**
     * Latest loan list emitted by the view model; the same reference goes to the adapter, the
     * report intent and the delete call.
     */
    private ArrayList<LoanDetails> loanDetailsArr;
    private LoanListAdapter adapter;
    private LoanViewModel borrowerViewModel;
    /**
     * Raw map from boxed view id to View, created lazily by findViewCached and emptied when the
     * view is destroyed.
     */
    private HashMap viewCache;
    private View rootView;
    /**
     * Currency text from the "cCode" argument; because it is built with String.valueOf, a missing
     * argument becomes the four-letter text null rather than a null reference.
     */
    private String currency;
    public RecyclerView recyclerView;


    private final void  dialBorrower()
    {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed from
        // here.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" +   brDetails.getBorrowerContactNo()));
        startActivity(intent);
    }

    private final void showDeleteConfirmation()
    {
        final LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_yes_no,null);
        final TextView msgText = (TextView) dialogView.findViewById(R.id.msg);
        // The message names the borrower and number so the user can confirm which record is about
        // to go.
        msgText.setText("All the information will be deleted for:"+"\n"+"Borrower: "+brDetails.getBorrowerName()+
                "\nContact: "+brDetails.getBorrowerContactNo());

        final Button yesButton = (Button) dialogView.findViewById(R.id.btn_yes);
        // Yes deletes first and then closes the popup; deleteBorrower also dismisses this details
        // dialog.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                deleteBorrower();
                alertDialog.dismiss();            }
        });
        final Button noButton = (Button) dialogView.findViewById(R.id.btn_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                alertDialog.dismiss();            }
        });
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BorrowerDetailsFragment.this.requireContext());
        // Dismissal needs no follow-up work, so a shared do-nothing listener is installed.
        dialogBuilder.setOnDismissListener(NoOpDismissListener.INSTANCE);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "dialogBuilder.create()");
        alertDialog = dialog;
        if(alertDialog!=null)
        {
            // Not cancelable, so back presses and outside taps leave it open and only the two
            // buttons close it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
    private final void deleteBorrower()
    {
        // Both the borrower and its current loan list are handed over, so the view model receives
        // the loans to remove along with the borrower.
        borrowerViewModel.removeBorrower( brDetails, loanDetailsArr);
        this.showToast("Borrower "+AppUtils.Companion.getFirstName(brDetails.getBorrowerName())+" deleted !");
        // The borrower no longer exists, so the details screen closes itself.
        this.dismiss();


    }


    /**
     * Runs on every borrower emission. It formats six amounts as the currency, a separator and the
     * value with two decimals; the loan total uses two spaces and the others one. With currency
     * INR, a loan of 1500.0 shows as INR  1500.00 and an interest of 75.5 as INR 75.50.
     * String.format uses the default locale, so the decimal separator follows the device.
     */
    private final void bindBorrowerDetails() {
        String totalLoan;
        String totalInterest;
        String totalRecovery;
        String totalPending;
        String totalRecovered;
        String totalBadDebt;



        TextView brName = (TextView)this.findViewCached(R.id.bdBorrowerName);
        brName.setText(brDetails.getBorrowerName());
        TextView brPhone = (TextView)this.findViewCached(R.id.bdBorrowerPhone);
        brPhone.setText(brDetails.getBorrowerContactNo());
        // Picasso loads the image asynchronously into the circular view.
        Picasso.get().load(brDetails.getBorrowerImage()).into((CircleImageView)this.findViewCached(R.id.bdBorrowerImage));
        StringBuilder loanTotalBuilder = new StringBuilder();
        loanTotalBuilder.append(currency);
        loanTotalBuilder.append("  ");

        Double amount = brDetails.getLoanAmt();
        loanTotalBuilder.append(String.format("%.2f", amount));
        totalLoan = loanTotalBuilder.toString();
        StringBuilder interestTotalBuilder = new StringBuilder();
        interestTotalBuilder.append(currency);
        interestTotalBuilder.append(' ');
        amount =  brDetails.getInterestAmt();
        interestTotalBuilder.append( String.format("%.2f", amount));
        totalInterest = interestTotalBuilder.toString();
        StringBuilder recoveryTotalBuilder = new StringBuilder();
        recoveryTotalBuilder.append(currency);
        recoveryTotalBuilder.append(' ');
        amount = brDetails.getRecoveryAmt();
        recoveryTotalBuilder.append( String.format("%.2f", amount));
        totalRecovery = recoveryTotalBuilder.toString();
        StringBuilder pendingTotalBuilder = new StringBuilder();
        pendingTotalBuilder.append(currency);
        pendingTotalBuilder.append(' ');
        amount = brDetails.getRemainingAmt();
        pendingTotalBuilder.append( String.format("%.2f", amount));
        totalPending = pendingTotalBuilder.toString();
        StringBuilder recoveredTotalBuilder = new StringBuilder();
        recoveredTotalBuilder.append(currency);
        recoveredTotalBuilder.append(' ');
        amount = brDetails.getRecoveredAmt();
        recoveredTotalBuilder.append( String.format("%.2f", amount));
        totalRecovered = recoveredTotalBuilder.toString();
        StringBuilder badDebtTotalBuilder = new StringBuilder();
        badDebtTotalBuilder.append(currency);
        badDebtTotalBuilder.append(' ');
        amount = brDetails.getBadDebtAmt();
        badDebtTotalBuilder.append( String.format("%.2f", amount));
        totalBadDebt = badDebtTotalBuilder.toString();

        // findViewCached returns null when the view is missing; the check then throws instead of
        // failing later with no context.
        TextInputLayout loanLayout = (TextInputLayout)this.findViewCached(R.id.bd_total_loan);
        Intrinsics.checkNotNullExpressionValue(loanLayout, "bd_total_loan");
        // getEditText can be null when the layout holds no EditText, so each field is written only
        // when present.
        EditText loanField = loanLayout.getEditText();

        if (loanField != null) {
            loanField.setText(totalLoan);
        }


        TextInputLayout interestLayout = (TextInputLayout)this.findViewCached(R.id.bd_total_interest);
        Intrinsics.checkNotNullExpressionValue(interestLayout, "bd_total_interest");
        EditText interestField = interestLayout.getEditText();
        if(interestField != null)
        {
            interestField.setText(totalInterest);
        }

        TextInputLayout recoveryLayout = (TextInputLayout)this.findViewCached(R.id.bd_total_recovery);
        Intrinsics.checkNotNullExpressionValue(recoveryLayout, "bd_total_recovery");
        EditText recoveryField = recoveryLayout.getEditText();
        if(recoveryField != null)
        {
            recoveryField.setText(totalRecovery);
        }

        TextInputLayout pendingLayout = (TextInputLayout)this.findViewCached(R.id.bd_total_pending);
        Intrinsics.checkNotNullExpressionValue(pendingLayout, "bd_total_pending");
        EditText pendingField = pendingLayout.getEditText();
        if(pendingField != null)
        {
            pendingField.setText(totalPending);
        }


        TextInputLayout recoveredLayout = (TextInputLayout)this.findViewCached(R.id.bd_total_recovered);
        Intrinsics.checkNotNullExpressionValue(recoveredLayout, "bd_total_recovered");
        EditText recoveredField = recoveredLayout.getEditText();
        if(recoveredField != null)
        {
            recoveredField.setText(totalRecovered);
        }

        TextInputLayout badDebtLayout = (TextInputLayout)this.findViewCached(R.id.bd_total_badDebt);
        Intrinsics.checkNotNullExpressionValue(badDebtLayout, "bd_total_badDebt");
        EditText badDebtField = badDebtLayout.getEditText();
        if(badDebtField != null)
        {
            badDebtField.setText(totalBadDebt);
        }
        Boolean kycRequired = this.brDetails.getBorrowerKycReq();
        // The KYC flag must be set on the borrower, otherwise this check throws before any icon
        // changes.
        Intrinsics.checkNotNull(kycRequired);
        // Exactly one of the green and red KYC icons is visible: green when KYC is required, red
        // otherwise.
        if (kycRequired.booleanValue()) {
            ImageView kycGreen = (ImageView)this.findViewCached(R.id.bdKycImageGreen);
            Intrinsics.checkNotNullExpressionValue(kycGreen, "bdKycImageGreen");
            kycGreen.setVisibility(View.VISIBLE);
            ImageView kycRed = (ImageView)this.findViewCached(R.id.bdKycImageRed);
            Intrinsics.checkNotNullExpressionValue(kycRed, "bdKycImageRed");
            kycRed.setVisibility(View.GONE);
        } else {
            ImageView kycGreen = (ImageView)this.findViewCached(R.id.bdKycImageGreen);
            Intrinsics.checkNotNullExpressionValue(kycGreen, "bdKycImageGreen");
            kycGreen.setVisibility(View.GONE);
            ImageView kycRed = (ImageView)this.findViewCached(R.id.bdKycImageRed);
            Intrinsics.checkNotNullExpressionValue(kycRed, "bdKycImageRed");
            kycRed.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called on every loan emission. It builds a new adapter each time instead of updating the old
     * one; the guards throw if the list, currency or recycler are still unset.
     */
    private final void setupLoanList() {
        if (this.loanDetailsArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetailsArr");
        }
        if (this.currency == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currency");
        }

        // Opens the details dialog for the loan tapped in the list.
        final class LoanClickHandler extends Lambda<Unit> implements Function1<LoanDetails, Unit> {
            LoanClickHandler() {
                super(1);
            }

            @Override
            public Unit invoke(LoanDetails o1) {
                // Delegates to invokeLoan and returns Unit, as a Kotlin lambda returning nothing
                // would.
                invokeLoan(o1);
                return Unit.INSTANCE;
            }

            public final void invokeLoan(LoanDetails it) {
                Intrinsics.checkNotNullParameter(it, "it");
                showLoanDetails(it);
            }
        }

        LoanClickHandler clickHandler = new LoanClickHandler();

        // The adapter gets the list reference itself, not a copy made here.
        adapter = new LoanListAdapter(this.loanDetailsArr,this.currency,clickHandler);
        if (this.recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }
        this.recyclerView.setAdapter(adapter);


    }

    private final void openBorrowerReport() {
        Intent reportIntent = new Intent(this.getActivity(), BorrowerReport.class);
        // The loans, currency and borrower travel as extras under "LNLIST", "cCode" and "BR",
        // which requires LoanDetails and BorrowerDetails to be Parcelable.
        reportIntent.putParcelableArrayListExtra("LNLIST", this.loanDetailsArr);
        reportIntent.putExtra("cCode", this.currency);
        reportIntent.putExtra("BR", this.brDetails);
        this.startActivity(reportIntent);
    }

    private final void showLoanDetails(LoanDetails loan) {
        LoanDetailsDialog dialog = new LoanDetailsDialog();
        Bundle args = new Bundle();
        // The loan detail dialog receives the tapped loan under "LOAN" and the currency under
        // "cCode".
        args.putParcelable("LOAN", loan);
        args.putString("cCode", this.currency);
        dialog.setArguments(args);
        if (this.manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("manager");
        }
        dialog.show(this.manager, "DetailsFragment");
    }

    /**
     * Sends the borrower's name and remaining amount to AppUtils for sharing. The amount is
     * String.valueOf of the Double, so 1250.0 goes out as 1250.0, not in the two-decimal form the
     * header uses.
     */
    private final void shareReminder() {
        AppUtils.Companion companion = AppUtils.Companion;
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "this.requireContext()");
        String borrowerName = this.brDetails.getBorrowerName();
        // A borrower without a name throws here instead of sending a reminder.
        Intrinsics.checkNotNull(borrowerName);
        String remainingAmount = String.valueOf(this.brDetails.getRemainingAmt());
        companion.sendPaymentReminder(context, borrowerName, remainingAmount);
    }

    /**
     * Called once from onViewCreated. The handlers read brDetails, loanDetailsArr and currency
     * when clicked, so they always see the latest emitted data.
     */
    private final void setupClickListeners() {
        ((MaterialButton)findViewCached(R.id.btnAddLoan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AddLoanDialog addLoan = new AddLoanDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("BORROWER", brDetails);
                // The add-loan dialog gets the borrower under "BORROWER" and the currency under
                // "cCode", the same keys the other dialogs use.
                bundle.putString("cCode", currency);
                addLoan.setArguments(bundle);
                addLoan.show(manager, "Add Loan");
            }
        });
        ((MaterialButton)findViewCached(R.id.btnAddTransaction)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Collects the next unpaid EMI of the borrower's first unpaid loan, passed as the
                // other openers pass theirs.
                ArrayList<EmiDetails> emiList = new ArrayList<>();
                // Before the loans have loaded there is nothing to collect yet
                for (LoanDetails loan : loanDetailsArr != null ? loanDetailsArr : new ArrayList<LoanDetails>()) {
                    // Because of the emiList.isEmpty() check, only the first match in list order
                    // is kept. With loan A paid and loan B unpaid holding EMIs [paid, unpaid,
                    // unpaid], B's second EMI is chosen. Boolean.FALSE.equals skips EMIs whose
                    // paid flag is null.
                    for (EmiDetails emi : loan.getEmiList()) {
                        if (emiList.isEmpty() && Intrinsics.areEqual(loan.getLoanStatus(), getString(R.string.loan_unpaid)) && Boolean.FALSE.equals(emi.isPaid())) {
                            emiList.add(emi);
                        }
                    }
                }
                // With no matching EMI the user gets a toast and no transaction dialog opens.
                if (emiList.isEmpty()) {
                    BorrowerDetailsFragment.this.showToast("No pending EMI to collect !!");
                    return;
                }
                TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("EMI_LIST", emiList);
                // The normal collection type string tells TransactionAddFragment what kind of
                // collection this is.
                bundle.putString("COL_TYPE", getString(R.string.loan_colType_normal));
                transactionAddFragment.setArguments(bundle);
                transactionAddFragment.show(manager, "AddTransaction");

            }
        });
        ((Toolbar)findViewCached(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // Menu items are told apart by their toString text, which for menu items is the
                // title. Changing a title in borrower_menu silently disables its action here.
                if (Intrinsics.areEqual(item.toString(), "Call")) {
                    dialBorrower();
                } else if (Intrinsics.areEqual(item.toString(), "Delete")) {
                    // Nothing can be checked or deleted until the borrower and the loans have loaded
                    if (brDetails == null || loanDetailsArr == null) {
                        return true;
                    }
                    Double remainingAmt = brDetails.getRemainingAmt();
                    Intrinsics.checkNotNull(remainingAmt);
                    // Deletion is refused only when an amount is still remaining and loans exist.
                    // A remaining amount of 0.0, or 200.0 with an empty list, both go on to the
                    // confirmation.
                    if (remainingAmt > 0.0D && !loanDetailsArr.isEmpty()) {
                        BorrowerDetailsFragment.this.showToast("Can't delete. Borrower has pending loans !!");
                    } else {
                        showDeleteConfirmation();
                    }
                } else if (Intrinsics.areEqual(item.toString(), "Remind")) {
                    shareReminder();
                }

                // Returning true marks every menu click as handled, including titles that match
                // none of the branches.
                return true;
            }
        });
        ((ConstraintLayout)findViewCached(R.id.bdBorrowerLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BorrowerEditDialog editDialog = new BorrowerEditDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("BORROWER", brDetails);
                // Tapping the borrower header opens the edit dialog with the borrower under
                // "BORROWER".
                editDialog.setArguments(bundle);
                editDialog.show(manager, "Add Loan");

            }
        });
        ((MaterialButton)findViewCached(R.id.btnReport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AppUtils.Companion companion = AppUtils.Companion;
                Context context = BorrowerDetailsFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "this.requireContext()");
                // The report directory is created before the report opens. Without storage
                // permission, the permission is requested and nothing else happens, so the user
                // taps again after granting it.
                if (companion.hasStoragePermission(context)) {
                    context = BorrowerDetailsFragment.this.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "this.requireContext()");
                    companion.createReportDir(context);
                    openBorrowerReport();
                } else {
                    FragmentActivity activity = BorrowerDetailsFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "this.requireActivity()");
                    companion.requestStoragePermission(activity);
                }

            }
        });
    }

    /**
     * The navigation icon closes the dialog, and the inflated borrower_menu supplies the items the
     * menu listener matches by title.
     */
    private final void setupToolbar() {
        ((Toolbar)findViewCached(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BorrowerDetailsFragment.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar)findViewCached(R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        toolbar.setTitle("Borrower");
        ((Toolbar)findViewCached(R.id.toolbar)).inflateMenu(R.menu.borrower_menu);
    }


    // Walks the ContextWrapper chain up to the hosting activity.
    public final AppCompatActivity findActivity(Context context) {
        AppCompatActivity activity;
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity)context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper)context).getBaseContext();
            Intrinsics.checkNotNullExpressionValue(baseContext, "baseContext");
            activity = this.findActivity(baseContext);
        } else {
            activity = null;
        }

        return activity;
    }



    /**
     * Uses getContext, which returns null once the fragment is detached.
     */
    public final void showToast(String s) {
        Toast.makeText(this.getContext(), s, Toast.LENGTH_SHORT).show();
    }


    /**
     * The size is set in onStart because the dialog window exists only by then.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Both dimensions use MATCH_PARENT so the dialog covers the whole screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        Bundle arguments = this.getArguments();
            // The borrower id may be null when no "BR_ID" argument was given; it is passed on
            // unchanged to both queries.
            String borrowerId = arguments != null ? arguments.getString("BR_ID") : null;
            Bundle currencyArguments = this.getArguments();
            this.currency = String.valueOf(currencyArguments != null ? currencyArguments.getString("cCode") : null);
        if (this.borrowerViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("borrowerViewModel");
        }

        // Observing with the view lifecycle owner stops updates at onDestroyView and avoids
        // duplicate observers when the view is recreated.
        this.borrowerViewModel.getLoans(borrowerId).observe(this.getViewLifecycleOwner(), new Observer<ArrayList<LoanDetails>>() {
            @Override
            public final void onChanged(ArrayList<LoanDetails> it) {
                // Null emissions are ignored, so the last loaded list stays on screen.
                if (it != null) {
                    BorrowerDetailsFragment.this.loanDetailsArr = it;
                    setupLoanList();
                }

            }
        });
        if (this.borrowerViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("borrowerViewModel");
        }

        this.borrowerViewModel.getBorrower(borrowerId).observe(this.getViewLifecycleOwner(), new Observer<BorrowerDetails>() {
            @Override
            public final void onChanged(BorrowerDetails it) {
                // Null emissions are ignored, so the header keeps its last bound values.
                if (it != null) {
                    BorrowerDetailsFragment.this.brDetails = it;
                    bindBorrowerDetails();
                }

            }
        });
        // Listeners are attached here because findViewCached needs getView, which is already set
        // by the time onViewCreated runs.
        this.setupClickListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache prevents views from a destroyed hierarchy being returned after the
        // view is recreated.
        this.clearViewCache();
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    // Looks a view up by id once and keeps it for later calls.
    public View findViewCached(int id) {
        // When the root view is absent, null is returned and nothing is cached. An id not found in
        // the layout is stored as null, so it is looked up again on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }




    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme supplies the full-screen look.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // When container is null, which is the usual case for a dialog, the inflated layout itself
        // is returned and becomes the root view.
        View inflated = inflater.inflate(R.layout.df_borrower_details,container);
        Intrinsics.checkNotNullExpressionValue(inflated, "inflater.inflate(R.layou…rrower_details,container)");
        this.rootView = inflated;
        if (this.rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }

        Context rootContext = this.rootView.getContext();
        Intrinsics.checkNotNullExpressionValue(rootContext, "rootView.context");
        // The manager comes from the activity found through the context chain; checkNotNull throws
        // if no AppCompatActivity is found.
        AppCompatActivity activity = findActivity(rootContext);
        FragmentManager fragmentManager;
        if (activity != null) {
            fragmentManager = activity.getSupportFragmentManager();
        } else {
            fragmentManager = null;
        }

        Intrinsics.checkNotNull(fragmentManager);
        this.manager = fragmentManager;
        if (this.rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }

        RecyclerView loanList = (RecyclerView)this.rootView.findViewById(R.id.brLoanDetRecycler);
        Intrinsics.checkNotNullExpressionValue(loanList, "rootView.findViewById(R.id.brLoanDetRecycler)");
        this.recyclerView = loanList;
        if (this.recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        // A vertical, non-reversed list of loans.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // ViewModelProvider(this) scopes the view model to this fragment, so it is not shared with
        // the activity or sibling fragments.
        ViewModel viewModel = (new ViewModelProvider(this)).get(LoanViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).…MainSharedVM::class.java)");
        this.borrowerViewModel = (LoanViewModel)viewModel;
        if (this.rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }

        return this.rootView;
    }


}
