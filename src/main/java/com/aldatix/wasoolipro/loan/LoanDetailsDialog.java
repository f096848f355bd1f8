/*
 * A full-screen dialog fragment that shows one loan: a summary of its amounts and status, and its
 * EMI list. From it the user can select EMIs to collect, pre-close the loan, open a report, call
 * the borrower, send a reminder or delete the loan. onCreateView reads the starting loan from the
 * "LOAN" argument and the currency from "cCode", and finds the host activity's fragment manager.
 * onViewCreated wires the toolbar and buttons, then observes the LoanViewModel's loan by id. Each
 * non-null emission replaces loanDetails and emiDetails, sorts the EMIs, clears the selection,
 * rebinds the summary and rebuilds the adapter. Collect and pre-close hand a sorted EMI list and a
 * collection type to TransactionAddFragment on that manager. View lookups go through a per-view
 * cache that is cleared in onDestroyView.
 */
package com.aldatix.wasoolipro.loan;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.adapter.EmiListAdapter;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.reports.LoanDetailsReport;
import com.aldatix.wasoolipro.transactiondialog.TransactionAddFragment;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Needs arguments holding a LoanDetails parcelable under "LOAN"; without it onCreateView throws
 * through checkNotNull. The static setters and getters near the end let the nested listener
 * classes reach private state. The getters throw UninitializedPropertyAccessException when a field
 * is read before it has been set.
 */
public final class LoanDetailsDialog extends androidx.fragment.app.DialogFragment   {
    /**
     * Obtained from a ViewModelProvider scoped to this fragment, so each dialog instance gets its
     * own LoanViewModel. It supplies the observed loan and performs removeLoan.
     */
    private LoanViewModel loanViewModel;
    /**
     * Set first from the argument, then replaced by every non-null emission of the observed loan.
     * The summary, the menu checks, the report extras and the delete message all read the latest
     * value from here.
     */
    private LoanDetails loanDetails;
    /**
     * Sorted in place by the observer, and the same list object is handed to the adapter. That way
     * the adapter rows and the pre-close filter see one order.
     */
    private ArrayList<EmiDetails> emiDetails;/*this array stores all the emis and is taken from loanDetails*/
    /**
     * Each emission replaces it with a new empty list, so refreshing the loan drops any earlier
     * picks. Membership is tested with contains and remove, so it follows EmiDetails equality.
     */
    private ArrayList<EmiDetails> selectedEmis = new ArrayList<>();/*this is to store only the items which are checked*/
    /**
     * Holds the delete confirmation created in showDeleteConfirmation. Its Yes and No buttons
     * reach it through getAlertDialog, which throws if no confirmation was ever built.
     */
    private androidx.appcompat.app.AlertDialog alertDialog;
    /**
     * Filled with String.valueOf, so a missing "cCode" argument becomes the four-letter text
     * "null" rather than a null reference. Every money field in the summary is then prefixed with
     * that text.
     */
    private String currencyCode;
    /**
     * Assigned in onViewCreated and given a vertical LinearLayoutManager there. Its adapter is
     * swapped on every loan emission.
     */
    public RecyclerView recyclerView;
    /**
     * Rebuilt around the current emiDetails list each time setupEmiAdapter runs.
     */
    private EmiListAdapter adapter;
    /**
     * The support fragment manager of the AppCompatActivity that findActivity reaches by
     * unwrapping the view's context. The collect and pre-close sheets are shown on it, not on this
     * fragment's child manager.
     */
    private FragmentManager fragmentManager;
    /**
     * The inflated layout returned from onCreateView. onViewCreated looks up the recycler through
     * it.
     */
    private View rootView;
    /**
     * A raw map from boxed view id to View, created lazily. It is cleared in onDestroyView so that
     * views of a destroyed hierarchy are never handed out again.
     */
    private HashMap viewCache;

    /**
     * One shared stateless instance is passed to the delete confirmation builder. It does nothing
     * when that dialog closes.
     */
    static final class NoOpDismissListener implements DialogInterface.OnDismissListener {
        public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
        }
    }

    /**
     * First sort key: returns isPaid(). With compareBy, Boolean order puts false before true, so
     * unpaid EMIs come first. Kotlin's compareValues orders a null key before any non-null one.
     */
    static final class PaidStatusKey extends Lambda<Comparable<?>> implements Function1<EmiDetails, Comparable<?>> {
        public static final PaidStatusKey INSTANCE = new PaidStatusKey();

        PaidStatusKey() {
            // Declares an arity of one for the Kotlin Lambda base, matching Function1.
            super(1);
        }

        @Override
        public final Comparable<?> invoke(EmiDetails it) {
            // Fails fast with an exception if a null EMI reaches the sort.
            Intrinsics.checkNotNullParameter(it, "it");
            return it.isPaid();
        }
    }

    /**
     * Second sort key, used only to break ties between EMIs with the same paid state. Example: ids
     * 3 unpaid, 1 paid and 2 unpaid sort to 2, 3, 1. Ordering follows the natural order of the
     * type getEmiId returns.
     */
    static final class EmiIdKey extends Lambda<Comparable<?>> implements Function1<EmiDetails, Comparable<?>> {
        public static final EmiIdKey INSTANCE = new EmiIdKey();

        EmiIdKey() {
            super(1);
        }

        @Override
        public final Comparable<?> invoke(EmiDetails it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return it.getEmiId();
        }
    }

    /**
     * Orders EMIs by id alone through compareValues, with null ids first. showPreCloseSheet uses
     * it on the unpaid list.
     */
    public static final class EmiIdOrderComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T o1, T o2) {
            // The unchecked casts throw ClassCastException if the list holds anything other than
            // EmiDetails.
            EmiDetails emi1 = (EmiDetails) o1;
            EmiDetails emi2 = (EmiDetails) o2;
            return kotlin.comparisons.ComparisonsKt.compareValues(emi1.getEmiId(), emi2.getEmiId());
        }
    }

    /**
     * Recursively unwraps ContextWrapper layers through getBaseContext until it meets an
     * AppCompatActivity. If the chain ends at a context that is neither, it returns null. Example:
     * a theme wrapper around the activity is resolved in one recursive step.
     */
    private final androidx.appcompat.app.AppCompatActivity findActivity(Context context) {
        if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            return (androidx.appcompat.app.AppCompatActivity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            // Throws on a wrapper whose base context is null, instead of recursing with null.
            Intrinsics.checkNotNullExpressionValue(baseContext, "baseContext");
            return findActivity(baseContext);
        }
        return null;
    }

    /**
     * Same id ordering as EmiIdOrderComparator, with null ids first. showCollectEmiSheet sorts the
     * selected EMIs with it.
     */
    public static final class EmiIdComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T o1, T o2) {
            EmiDetails emi1 = (EmiDetails) o1;
            EmiDetails emi2 = (EmiDetails) o2;
            return kotlin.comparisons.ComparisonsKt.compareValues(emi1.getEmiId(), emi2.getEmiId());
        }
    }

    /**
     * Dropping the cache means later lookups search the new view hierarchy instead of returning
     * views from an earlier one.
     */
    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /* Finds a view of the fragment's current view, caching it by id. */
    public View findCachedViewById(int id) {
        // Created on first lookup, so a fragment whose view is never queried allocates no map.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The int id is boxed to an Integer key. A null result means the id is either not yet
        // cached or was cached as a miss.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View fragmentView = getView();
            // Before onCreateView returns or after the view is destroyed, getView is null. The
            // method then returns null without caching anything, and the casting callers fail when
            // they dereference it.
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            // A failed findViewById stores null, so the next call for that id searches again.
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle must run before the dialog is created, so it is set in onCreate with the
        // full-screen theme.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Throws if the framework passes a null inflater.
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // The returned root is stored in rootView. Later lookups in onViewCreated go through this field, not
        // through the view passed in.
        View root = layoutInflater.inflate(R.layout.df_loan_details, container);
        Intrinsics.checkNotNullExpressionValue(root, "inflater.inflate(R.layou…f_loan_details,container)");
        this.rootView = root;
        Bundle arguments = getArguments();
        // A missing arguments bundle or a missing "LOAN" entry gives null here, and the next line
        // then throws. Callers must always supply the loan.
        LoanDetails loan = arguments == null ? null : (LoanDetails) arguments.getParcelable("LOAN");
        Intrinsics.checkNotNull(loan);
        this.loanDetails = loan;
        Bundle currencyArguments = getArguments();
        // String.valueOf turns a missing currency into the text "null", never a null reference.
        this.currencyCode = String.valueOf(currencyArguments == null ? null : currencyArguments.getString("cCode"));
        // Scoped to this fragment, so the ViewModel survives configuration changes of this dialog
        // but is not shared with its host.
        ViewModel viewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).…MainSharedVM::class.java)");
        this.loanViewModel = (LoanViewModel) viewModel;
        // rootView was assigned just above, so this guard cannot trigger on this path.
        if (this.rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
        Context context = this.rootView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "rootView.context");
        // The host must be reachable as an AppCompatActivity. Otherwise manager is null and
        // checkNotNull throws, so this dialog cannot open from any other kind of host.
        androidx.fragment.app.FragmentActivity activity = findActivity(context);
        FragmentManager manager = activity != null ? activity.getSupportFragmentManager() : null;
        Intrinsics.checkNotNull(manager);
        this.fragmentManager = manager;
        if (this.rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog and getWindow can both be null, for instance when the fragment is not shown as
        // a dialog, so each is checked before the layout is set.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The dialog window fills the screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Unreachable after a normal onCreateView, which always assigns rootView.
        if (this.rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
        // Looked up through rootView, the same hierarchy the framework passes in as view.
        View emiRecycler = this.rootView.findViewById(R.id.brLoanEmiDetRecycler);
        Intrinsics.checkNotNullExpressionValue(emiRecycler, "rootView.findViewById(R.id.brLoanEmiDetRecycler)");
        this.recyclerView = (RecyclerView) emiRecycler;
        if (this.recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        // Vertical, not reversed, matching the order the EMI list is sorted into.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Both setups use findCachedViewById, which needs getView to be non-null. That holds from
        // onViewCreated onward, not inside onCreateView, so these calls must stay here.
        setupToolbar();
        setupClickListeners();
        // The exception message names "borrowerViewModel", but the field checked is loanViewModel.
        if (this.loanViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("borrowerViewModel");
            throw null;
        }
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        // The observed id comes from the argument loan and stays fixed, even though later
        // emissions replace loanDetails. Observing with the view lifecycle owner stops delivery
        // when the view is destroyed and avoids stacking observers if the view is recreated.
        this.loanViewModel.getLoan(this.loanDetails.getLoanId()).observe(getViewLifecycleOwner(), new Observer<LoanDetails>() {
            @Override
            public final void onChanged(LoanDetails details) {
                // A null emission is ignored, and the screen keeps its last values.
                if (details != null) {
                    // The loan is stored before the EMI list and before updateSummary, so the
                    // summary reads the newly emitted loan.
                    LoanDetailsDialog.setLoanDetails(LoanDetailsDialog.this, details);
                    LoanDetailsDialog.setEmiDetails(LoanDetailsDialog.this, details.getEmiList());
                    // unpaid EMIs first, then by EMI id
                    kotlin.collections.CollectionsKt.sortWith(LoanDetailsDialog.getEmiDetails(LoanDetailsDialog.this), kotlin.comparisons.ComparisonsKt.compareBy(PaidStatusKey.INSTANCE, EmiIdKey.INSTANCE));
                    // A fresh empty list, because the adapter below is rebuilt and may show new
                    // EMI objects that the old selection would not match.
                    LoanDetailsDialog.setSelectedEmis(LoanDetailsDialog.this, new ArrayList<>());
                    // With nothing ticked there is nothing to collect
                    ((MaterialButton) LoanDetailsDialog.this.findCachedViewById(R.id.btn_collect_emi)).setEnabled(false);
                    // bindSummary runs after collect has been disabled. For a paid loan it
                    // disables collect again, and for no status does it enable it.
                    LoanDetailsDialog.updateSummary(LoanDetailsDialog.this);
                    // Rebuilds the adapter on the sorted list, so rows appear unpaid first, then
                    // by id.
                    LoanDetailsDialog.updateEmiList(LoanDetailsDialog.this);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after super so that a recreated view is searched afresh.
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    /**
     * Installed once per view creation. The handlers read the current field values when they fire,
     * not the values at setup time.
     */
    private final void setupClickListeners() {
        ((MaterialButton) findCachedViewById(R.id.btn_collect_emi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Passes whatever is in selectedEmis at the moment of the tap. The button is
                // enabled only while it is non-empty.
                LoanDetailsDialog.onCollectClicked(LoanDetailsDialog.this);
            }
        });
        ((MaterialButton) findCachedViewById(R.id.btn_pre_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoanDetailsDialog.onPreCloseClicked(LoanDetailsDialog.this);
            }
        });
        ((CheckBox) findCachedViewById(R.id.is_paid_all_chkbox)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The box is looked up again through the cache instead of using the clicked view.
                CheckBox selectAllBox = (CheckBox) LoanDetailsDialog.this.findCachedViewById(R.id.is_paid_all_chkbox);
                Intrinsics.checkNotNullExpressionValue(selectAllBox, "is_paid_all_chkbox");
                // Only a checked box shows a toast. Unchecking shows nothing, and neither state
                // touches selectedEmis.
                if (selectAllBox.isChecked()) {
                    LoanDetailsDialog.showMessage(LoanDetailsDialog.this, "All Selected");
                }
            }
        });
        // Opens the report directly, without the hasStoragePermission check that btn_report applies.
        findCachedViewById(R.id.report_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoanDetailsDialog.onReportClicked(LoanDetailsDialog.this);
            }
        });
        ((Toolbar) findCachedViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                // Items are matched by their string form against exact titles. The titles in
                // borrower_menu must therefore read "Call", "Delete" and "Remind", or a tap does
                // nothing.
                if (Intrinsics.areEqual(menuItem.toString(), "Call")) {
                    LoanDetailsDialog.onCallClicked(LoanDetailsDialog.this);
                } else if (Intrinsics.areEqual(menuItem.toString(), "Delete")) {
                    // Reads the latest observed loan. A null pending amount makes checkNotNull
                    // throw.
                    Double pendingAmt = LoanDetailsDialog.getLoanDetails(LoanDetailsDialog.this).getPendingAmt();
                    Intrinsics.checkNotNull(pendingAmt);
                    // Example: a pending amount of 0.01 only shows the toast, while 0.0 opens the
                    // delete confirmation.
                    if (pendingAmt.doubleValue() > 0.0d) {
                        LoanDetailsDialog.showMessage(LoanDetailsDialog.this, "Can't delete. Loan has pending recovery !!");
                    } else {
                        LoanDetailsDialog.onDeleteClicked(LoanDetailsDialog.this);
                    }
                } else if (Intrinsics.areEqual(menuItem.toString(), "Remind")) {
                    LoanDetailsDialog.onRemindClicked(LoanDetailsDialog.this);
                }
                // Returns true for every item, including unmatched ones, so the toolbar treats
                // every tap as handled.
                return true;
            }
        });
        ((MaterialButton) findCachedViewById(R.id.btn_report)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // One AppUtils companion serves the permission check, the directory creation and
                // the permission request.
                AppUtils.Companion helpers = AppUtils.Companion;
                Context context = LoanDetailsDialog.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "this.requireContext()");
                // The report opens only when hasStoragePermission allows it. createReportDir runs
                // before the report starts.
                if (helpers.hasStoragePermission(context)) {
                    Context reportDirContext = LoanDetailsDialog.this.requireContext();
                    Intrinsics.checkNotNullExpressionValue(reportDirContext, "this.requireContext()");
                    helpers.createReportDir(reportDirContext);
                    LoanDetailsDialog.onReportClicked(LoanDetailsDialog.this);
                    return;
                }
                // Without permission it only requests storage access and returns. The user must
                // tap the report button again after granting it.
                androidx.fragment.app.FragmentActivity activity = LoanDetailsDialog.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "this.requireActivity()");
                helpers.requestStoragePermission(activity);
            }
        });
    }

    /**
     * Fills the header text, the id, purpose, status and start date, the six money fields, and the
     * status-dependent icons, end-date label and buttons. The currency code prefixes each money
     * field, and amounts use two decimals.
     */
    private final void bindSummary() {
        TextView summaryText = (TextView) findCachedViewById(R.id.summaryTxt);
        Intrinsics.checkNotNullExpressionValue(summaryText, "summaryTxt");
        StringBuilder summaryBuilder = new StringBuilder();
        // Example: interest 12.0 and tenure 24 give "\tLoan Summary ( @12.0% for 24 Months )",
        // with the numbers printed through StringBuilder's own conversion.
        summaryBuilder.append("\tLoan Summary ( @");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        summaryBuilder.append(this.loanDetails.getLoanInterestPer());
        summaryBuilder.append("% for ");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        summaryBuilder.append(this.loanDetails.getLoanTenureMonth());
        summaryBuilder.append(" Months )");
        summaryText.setText(summaryBuilder.toString());
        TextView loanIdText = (TextView) findCachedViewById(R.id.ld_loan_id);
        Intrinsics.checkNotNullExpressionValue(loanIdText, "ld_loan_id");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        loanIdText.setText(this.loanDetails.getLoanId());
        TextView loanPurposeText = (TextView) findCachedViewById(R.id.ld_loan_purpose);
        Intrinsics.checkNotNullExpressionValue(loanPurposeText, "ld_loan_purpose");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        loanPurposeText.setText(this.loanDetails.getLoanPurpose());
        TextView loanStatusText = (TextView) findCachedViewById(R.id.ld_loan_status);
        Intrinsics.checkNotNullExpressionValue(loanStatusText, "ld_loan_status");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        loanStatusText.setText(this.loanDetails.getLoanStatus());
        TextView loanStartDateText = (TextView) findCachedViewById(R.id.ld_loan_start_dt);
        Intrinsics.checkNotNullExpressionValue(loanStartDateText, "ld_loan_start_dt");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        loanStartDateText.setText(this.loanDetails.getLoanStartDate());
        TextView emiAmountHead = (TextView) findCachedViewById(R.id.emi_amount_head);
        Intrinsics.checkNotNullExpressionValue(emiAmountHead, "emi_amount_head");
        StringBuilder emiHeadBuilder = new StringBuilder();
        emiHeadBuilder.append("EMI (");
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        emiHeadBuilder.append(this.currencyCode);
        // Example: currency "INR" gives the heading "EMI (INR)".
        emiHeadBuilder.append(')');
        emiAmountHead.setText(emiHeadBuilder.toString());
        StringBuilder loanAmountBuilder = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        loanAmountBuilder.append(this.currencyCode);
        // Two spaces separate code and amount in the total-loan field. The other money fields use
        // one space.
        loanAmountBuilder.append("  ");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        // "%.2f" rounds to two decimals in the default locale. Example: 1234.567 becomes
        // "1234.57", or "1234,57" where the comma is the decimal mark. A null value prints as
        // "null".
        String loanAmountFormatted = String.format("%.2f", this.loanDetails.getLoanAmount());
        Intrinsics.checkNotNullExpressionValue(loanAmountFormatted, "java.lang.String.format(format, *args)");
        loanAmountBuilder.append(loanAmountFormatted);
        String loanAmountText = loanAmountBuilder.toString();
        StringBuilder interestBuilder = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        interestBuilder.append(this.currencyCode);
        interestBuilder.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String interestFormatted = String.format("%.2f", this.loanDetails.getLoanInterestAmt());
        Intrinsics.checkNotNullExpressionValue(interestFormatted, "java.lang.String.format(format, *args)");
        interestBuilder.append(interestFormatted);
        String interestText = interestBuilder.toString();
        StringBuilder recoveryBuilder = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        recoveryBuilder.append(this.currencyCode);
        recoveryBuilder.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String recoveryFormatted = String.format("%.2f", this.loanDetails.getRecoveryAmt());
        Intrinsics.checkNotNullExpressionValue(recoveryFormatted, "java.lang.String.format(format, *args)");
        recoveryBuilder.append(recoveryFormatted);
        String recoveryText = recoveryBuilder.toString();
        StringBuilder pendingBuilder = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        pendingBuilder.append(this.currencyCode);
        pendingBuilder.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String pendingFormatted = String.format("%.2f", this.loanDetails.getPendingAmt());
        Intrinsics.checkNotNullExpressionValue(pendingFormatted, "java.lang.String.format(format, *args)");
        pendingBuilder.append(pendingFormatted);
        String pendingText = pendingBuilder.toString();
        StringBuilder recoveredBuilder = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        recoveredBuilder.append(this.currencyCode);
        recoveredBuilder.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String recoveredFormatted = String.format("%.2f", this.loanDetails.getRecoveredAmt());
        Intrinsics.checkNotNullExpressionValue(recoveredFormatted, "java.lang.String.format(format, *args)");
        recoveredBuilder.append(recoveredFormatted);
        String recoveredText = recoveredBuilder.toString();
        StringBuilder badDebtBuilder = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        badDebtBuilder.append(this.currencyCode);
        badDebtBuilder.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String badDebtFormatted = String.format("%.2f", this.loanDetails.getBadDebtAmt());
        Intrinsics.checkNotNullExpressionValue(badDebtFormatted, "java.lang.String.format(format, *args)");
        badDebtBuilder.append(badDebtFormatted);
        String badDebtText = badDebtBuilder.toString();
        TextInputLayout totalLoanLayout = (TextInputLayout) findCachedViewById(R.id.bd_total_loan);
        Intrinsics.checkNotNullExpressionValue(totalLoanLayout, "bd_total_loan");
        // getEditText can return null when the layout has no child edit text, so each field is set
        // only when present.
        EditText totalLoanField = totalLoanLayout.getEditText();
        if (totalLoanField != null) {
            totalLoanField.setText(loanAmountText);
        }
        TextInputLayout totalInterestLayout = (TextInputLayout) findCachedViewById(R.id.bd_total_interest);
        Intrinsics.checkNotNullExpressionValue(totalInterestLayout, "bd_total_interest");
        EditText totalInterestField = totalInterestLayout.getEditText();
        if (totalInterestField != null) {
            totalInterestField.setText(interestText);
        }
        TextInputLayout totalRecoveryLayout = (TextInputLayout) findCachedViewById(R.id.bd_total_recovery);
        Intrinsics.checkNotNullExpressionValue(totalRecoveryLayout, "bd_total_recovery");
        EditText totalRecoveryField = totalRecoveryLayout.getEditText();
        if (totalRecoveryField != null) {
            totalRecoveryField.setText(recoveryText);
        }
        TextInputLayout totalPendingLayout = (TextInputLayout) findCachedViewById(R.id.bd_total_pending);
        Intrinsics.checkNotNullExpressionValue(totalPendingLayout, "bd_total_pending");
        EditText totalPendingField = totalPendingLayout.getEditText();
        if (totalPendingField != null) {
            totalPendingField.setText(pendingText);
        }
        TextInputLayout totalRecoveredLayout = (TextInputLayout) findCachedViewById(R.id.bd_total_recovered);
        Intrinsics.checkNotNullExpressionValue(totalRecoveredLayout, "bd_total_recovered");
        EditText totalRecoveredField = totalRecoveredLayout.getEditText();
        if (totalRecoveredField != null) {
            totalRecoveredField.setText(recoveredText);
        }
        TextInputLayout totalBadDebtLayout = (TextInputLayout) findCachedViewById(R.id.bd_total_badDebt);
        Intrinsics.checkNotNullExpressionValue(totalBadDebtLayout, "bd_total_badDebt");
        EditText totalBadDebtField = totalBadDebtLayout.getEditText();
        if (totalBadDebtField != null) {
            totalBadDebtField.setText(badDebtText);
        }
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        // The status is compared against localized string resources. A status matching none of the
        // four branches leaves icons, labels and buttons as the layout or an earlier emission left
        // them.
        String loanStatus = this.loanDetails.getLoanStatus();
        String paidStatus = getResources().getString(R.string.loan_paid);
        Intrinsics.checkNotNullExpressionValue(paidStatus, "resources.getString(R.string.loan_paid)");
        String unpaidStatus = getResources().getString(R.string.loan_unpaid);
        Intrinsics.checkNotNullExpressionValue(unpaidStatus, "resources.getString(R.string.loan_unpaid)");
        String preClosedStatus = getResources().getString(R.string.loan_preClose);
        Intrinsics.checkNotNullExpressionValue(preClosedStatus, "resources.getString(R.string.loan_preClose)");
        String badDebtStatus = getResources().getString(R.string.loan_badDebt);
        Intrinsics.checkNotNullExpressionValue(badDebtStatus, "resources.getString(R.string.loan_badDebt)");
        // Paid: shows the paid icon, labels the end date with the paid-on text, hides pre-close
        // and disables collect.
        if (Intrinsics.areEqual(loanStatus, paidStatus)) {
            ImageView paidIcon = (ImageView) findCachedViewById(R.id.ld_paid);
            Intrinsics.checkNotNullExpressionValue(paidIcon, "ld_paid");
            paidIcon.setVisibility(View.VISIBLE);
            ImageView unpaidIcon = (ImageView) findCachedViewById(R.id.ld_unpaid);
            Intrinsics.checkNotNullExpressionValue(unpaidIcon, "ld_unpaid");
            unpaidIcon.setVisibility(View.GONE);
            TextView endDateLabel = (TextView) findCachedViewById(R.id.ld_txt_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(endDateLabel, "ld_txt_loan_end_dt");
            endDateLabel.setText(getResources().getString(R.string.loan_paidOn));
            TextView endDateText = (TextView) findCachedViewById(R.id.ld_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(endDateText, "ld_loan_end_dt");
            if (this.loanDetails == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            endDateText.setText(this.loanDetails.getLoanEndDate());
            Button preCloseButton = (MaterialButton) findCachedViewById(R.id.btn_pre_close);
            Intrinsics.checkNotNullExpressionValue(preCloseButton, "btn_pre_close");
            preCloseButton.setVisibility(View.GONE);
            Button collectButton = (MaterialButton) findCachedViewById(R.id.btn_collect_emi);
            Intrinsics.checkNotNullExpressionValue(collectButton, "btn_collect_emi");
            collectButton.setEnabled(false);
        } else if (Intrinsics.areEqual(loanStatus, preClosedStatus)) {
            ImageView paidIcon = (ImageView) findCachedViewById(R.id.ld_paid);
            Intrinsics.checkNotNullExpressionValue(paidIcon, "ld_paid");
            paidIcon.setVisibility(View.VISIBLE);
            ImageView unpaidIcon = (ImageView) findCachedViewById(R.id.ld_unpaid);
            Intrinsics.checkNotNullExpressionValue(unpaidIcon, "ld_unpaid");
            unpaidIcon.setVisibility(View.GONE);
            TextView endDateLabel = (TextView) findCachedViewById(R.id.ld_txt_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(endDateLabel, "ld_txt_loan_end_dt");
            endDateLabel.setText(getResources().getString(R.string.loan_preCloseOn));
            TextView endDateText = (TextView) findCachedViewById(R.id.ld_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(endDateText, "ld_loan_end_dt");
            if (this.loanDetails == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            endDateText.setText(this.loanDetails.getLoanEndDate());
            Button preCloseButton = (MaterialButton) findCachedViewById(R.id.btn_pre_close);
            Intrinsics.checkNotNullExpressionValue(preCloseButton, "btn_pre_close");
            preCloseButton.setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(loanStatus, badDebtStatus)) {
            ImageView paidIcon = (ImageView) findCachedViewById(R.id.ld_paid);
            Intrinsics.checkNotNullExpressionValue(paidIcon, "ld_paid");
            paidIcon.setVisibility(View.GONE);
            ImageView unpaidIcon = (ImageView) findCachedViewById(R.id.ld_unpaid);
            Intrinsics.checkNotNullExpressionValue(unpaidIcon, "ld_unpaid");
            unpaidIcon.setVisibility(View.VISIBLE);
            TextView endDateText = (TextView) findCachedViewById(R.id.ld_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(endDateText, "ld_loan_end_dt");
            if (this.loanDetails == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            endDateText.setText(this.loanDetails.getLoanEndDate());
            TextView endDateLabel = (TextView) findCachedViewById(R.id.ld_txt_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(endDateLabel, "ld_txt_loan_end_dt");
            endDateLabel.setText(getResources().getString(R.string.loan_badDebtOn));
            Button preCloseButton = (MaterialButton) findCachedViewById(R.id.btn_pre_close);
            Intrinsics.checkNotNullExpressionValue(preCloseButton, "btn_pre_close");
            preCloseButton.setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(loanStatus, unpaidStatus)) {
            ImageView paidIcon = (ImageView) findCachedViewById(R.id.ld_paid);
            Intrinsics.checkNotNullExpressionValue(paidIcon, "ld_paid");
            paidIcon.setVisibility(View.GONE);
            ImageView unpaidIcon = (ImageView) findCachedViewById(R.id.ld_unpaid);
            Intrinsics.checkNotNullExpressionValue(unpaidIcon, "ld_unpaid");
            unpaidIcon.setVisibility(View.VISIBLE);
            TextView endDateText = (TextView) findCachedViewById(R.id.ld_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(endDateText, "ld_loan_end_dt");
            if (this.loanDetails == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            endDateText.setText(this.loanDetails.getEmiEndDate());
            Button preCloseButton = (MaterialButton) findCachedViewById(R.id.btn_pre_close);
            Intrinsics.checkNotNullExpressionValue(preCloseButton, "btn_pre_close");
            preCloseButton.setVisibility(View.VISIBLE);
            TextView endDateLabel = (TextView) findCachedViewById(R.id.ld_txt_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(endDateLabel, "ld_txt_loan_end_dt");
            endDateLabel.setText(getResources().getString(R.string.loan_unpaidTill));
        }
    }

    /**
     * Wraps emiDetails in a new EmiListAdapter whose row callback toggles selection. It must run
     * after emiDetails is set, or the guard below throws.
     */
    private final void setupEmiAdapter() {
        if (this.emiDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emiDetailsArr");
            throw null;
        }
        // A local Kotlin-style function object, so EmiListAdapter can call it as Function1 and
        // receive Unit back.
        final class EmiClickHandler extends Lambda<kotlin.Unit> implements Function1<EmiDetails, kotlin.Unit> {
            EmiClickHandler() {
                super(1);
            }

            @Override
            public kotlin.Unit invoke(EmiDetails emiDetails) {
                // Delegates to onEmiClicked and returns Unit, as Function1 requires.
                onEmiClicked(emiDetails);
                return kotlin.Unit.INSTANCE;
            }

            public final void onEmiClicked(EmiDetails emiDetails) {
                Intrinsics.checkNotNullParameter(emiDetails, "it");
                // Taps change the selection only while the current loan's status equals exactly
                // "Unpaid". For any other status a tap does nothing.
                if (Intrinsics.areEqual(LoanDetailsDialog.getLoanDetails(LoanDetailsDialog.this).getLoanStatus(), "Unpaid")) {
                    LoanDetailsDialog.onEmiToggled(LoanDetailsDialog.this, emiDetails);
                }
            }
        }
        EmiClickHandler onEmiClick = new EmiClickHandler();
        // The adapter receives the same list object the observer sorted, so its rows follow that
        // order.
        this.adapter = new EmiListAdapter(this.emiDetails, onEmiClick);
        if (this.recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        if (this.adapter != null) {
            this.recyclerView.setAdapter(this.adapter);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    /**
     * Adds the EMI if absent, removes it if present, then enables collect only while something is
     * selected. Example: tap A gives [A] and enables it; tap B gives [A, B]; tap A gives [B]; tap
     * B gives [] and disables it.
     */
    private final void toggleEmiSelection(EmiDetails emiDetails) {
        if (this.selectedEmis.contains(emiDetails)) {
            this.selectedEmis.remove(emiDetails);
        } else {
            this.selectedEmis.add(emiDetails);
        }
        MaterialButton materialButton = (MaterialButton) findCachedViewById(R.id.btn_collect_emi);
        Intrinsics.checkNotNullExpressionValue(materialButton, "btn_collect_emi");
        materialButton.setEnabled(!this.selectedEmis.isEmpty());
    }

    private final void showCollectEmiSheet() {
        // Sorts the selection in place by id, so the sheet gets EMIs in id order whatever the tap
        // order was. Example: tapping 5 then 3 sends [3, 5].
        kotlin.collections.CollectionsKt.sortWith(this.selectedEmis, new EmiIdComparator<>());
        TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
        Bundle bundle = new Bundle();
        // The list itself is put into the bundle. Tag "Collect EMI" identifies this sheet on the
        // activity's fragment manager.
        bundle.putParcelableArrayList("EMI_LIST", this.selectedEmis);
        // The normal collection type tells the sheet this is an ordinary EMI collection, as
        // opposed to the pre-close type used below.
        bundle.putString("COL_TYPE", getResources().getString(R.string.loan_colType_normal));
        transactionAddFragment.setArguments(bundle);
        if (this.fragmentManager != null) {
            transactionAddFragment.show(this.fragmentManager, "Collect EMI");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("manager");
            throw null;
        }
    }

    private final void showPreCloseSheet() {
        // Built from the full EMI list, independent of what the user has selected.
        ArrayList unpaidEmis = new ArrayList();
        if (this.emiDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emiDetailsArr");
            throw null;
        }
        for (EmiDetails emi : this.emiDetails) {
            // Only EMIs whose isPaid is exactly false are included. An EMI with a null paid flag
            // is left out.
            if (Intrinsics.areEqual(emi.isPaid(), Boolean.FALSE)) {
                unpaidEmis.add(emi);
            }
        }
        // The list inherits the observer's order. This sort reorders it by id alone, with null ids
        // first.
        kotlin.collections.CollectionsKt.sortWith(unpaidEmis, new EmiIdOrderComparator<>());
        TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EMI_LIST", unpaidEmis);
        bundle.putString("COL_TYPE", getResources().getString(R.string.loan_colType_pre));
        transactionAddFragment.setArguments(bundle);
        if (this.fragmentManager != null) {
            transactionAddFragment.show(this.fragmentManager, "PreClose");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("manager");
            throw null;
        }
    }

    /**
     * Starts LoanDetailsReport with the full EMI list under "EMI", the loan under "Loan", the
     * currency under "cCode" and the purpose under "Purpose". Each nested guard throws if its
     * field was never set.
     */
    private final void openLoanReport() {
        Intent intent = new Intent(getActivity(), LoanDetailsReport.class);
        if (this.emiDetails != null) {
            intent.putParcelableArrayListExtra("EMI", this.emiDetails);
            if (this.loanDetails != null) {
                intent.putExtra("Loan", this.loanDetails);
                if (this.currencyCode != null) {
                    intent.putExtra("cCode", this.currencyCode);
                    if (this.loanDetails != null) {
                        intent.putExtra("Purpose", this.loanDetails.getLoanPurpose());
                        startActivity(intent);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("curCode");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("emiDetailsArr");
        throw null;
    }

    /**
     * Asks the ViewModel to remove the current loan, shows a toast with the loan id and the
     * borrower's first name, then closes this dialog.
     */
    private final void deleteLoan() {
        if (this.loanViewModel != null) {
            if (this.loanDetails != null) {
                // The toast and the following step run right after removeLoan returns. They do not
                // wait for any confirmation of the deletion.
                this.loanViewModel.removeLoan(this.loanDetails);
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("Loan ");
                if (this.loanDetails != null) {
                    messageBuilder.append(this.loanDetails.getLoanId());
                    messageBuilder.append(" of ");
                    AppUtils.Companion helpers = AppUtils.Companion;
                    if (this.loanDetails != null) {
                        String borrowerName = this.loanDetails.getBorrowerName();
                        // A null borrower name throws here, after removeLoan has already been
                        // called.
                        Intrinsics.checkNotNull(borrowerName);
                        messageBuilder.append(helpers.getFirstName(borrowerName));
                        messageBuilder.append(" deleted !");
                        showToast(messageBuilder.toString());
                        // Closes this details dialog. The confirmation dialog is dismissed
                        // separately by its Yes handler.
                        dismiss();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("borrowerViewModel");
        throw null;
    }

    /**
     * Builds a non-cancelable yes/no dialog showing the loan id and borrower name. Yes deletes,
     * and either button closes it.
     */
    private final void showDeleteConfirmation() {
        LayoutInflater inflater = getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(inflater, "this.layoutInflater");
        // Inflated with a null parent because the AlertDialog builder attaches the view itself.
        View dialogView = inflater.inflate(R.layout.popup_yes_no, null);
        Intrinsics.checkNotNullExpressionValue(dialogView, "inflater.inflate(R.layout.popup_yes_no,null)");
        TextView msgText = (TextView) dialogView.findViewById(R.id.msg);
        Intrinsics.checkNotNullExpressionValue(msgText, "msgText");
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("All the information will be deleted for:\nLoan: ");
        if (this.loanDetails != null) {
            messageBuilder.append(this.loanDetails.getLoanId());
            messageBuilder.append("\n of Borrower: ");
            if (this.loanDetails != null) {
                messageBuilder.append(this.loanDetails.getBorrowerName());
                msgText.setText(messageBuilder.toString());
                View yesButton = dialogView.findViewById(R.id.btn_yes);
                Intrinsics.checkNotNullExpressionValue(yesButton, "dialogView.findViewById(R.id.btn_yes)");
                ((Button) yesButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Deletion runs first, and the confirmation is dismissed afterwards
                        // through the stored alertDialog.
                        LoanDetailsDialog.onDeleteConfirmed(LoanDetailsDialog.this);
                        LoanDetailsDialog.getAlertDialog(LoanDetailsDialog.this).dismiss();
                    }
                });
                View noButton = dialogView.findViewById(R.id.btn_no);
                Intrinsics.checkNotNullExpressionValue(noButton, "dialogView.findViewById(R.id.btn_no)");
                ((Button) noButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        LoanDetailsDialog.getAlertDialog(LoanDetailsDialog.this).dismiss();
                    }
                });
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
                // The listener fires on close but does nothing.
                dialogBuilder.setOnDismissListener(NoOpDismissListener.INSTANCE);
                dialogBuilder.setView(dialogView);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
                Intrinsics.checkNotNullExpressionValue(dialog, "dialogBuilder.create()");
                // Stored in the field so the Yes and No handlers, created above, can reach it once
                // it exists.
                this.alertDialog = dialog;
                if (this.alertDialog != null) {
                    // Back presses and outside touches do not close it; only Yes or No do.
                    this.alertDialog.setCancelable(false);
                    if (this.alertDialog != null) {
                        this.alertDialog.show();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed. A null phone gives the URI "tel:null".
     */
    private final void dialBorrower() {
        Intent intent = new Intent("android.intent.action.DIAL");
        StringBuilder telUriBuilder = new StringBuilder();
        telUriBuilder.append("tel:");
        if (this.loanDetails != null) {
            telUriBuilder.append(this.loanDetails.getBorrowerPhone());
            intent.setData(Uri.parse(telUriBuilder.toString()));
            startActivity(intent);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
        throw null;
    }

    /**
     * The navigation icon dismisses this dialog. The title and menu come from the argument loan,
     * because this runs only in onViewCreated and later emissions do not update the title.
     */
    private final void setupToolbar() {
        ((Toolbar) findCachedViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoanDetailsDialog.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar) findCachedViewById(R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        if (this.loanDetails != null) {
            toolbar.setTitle(this.loanDetails.getBorrowerName());
            ((Toolbar) findCachedViewById(R.id.toolbar)).inflateMenu(R.menu.borrower_menu);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
        throw null;
    }

    /**
     * Sends a payment reminder with the borrower's name and the pending amount.
     */
    private final void sendReminder() {
        AppUtils.Companion helpers = AppUtils.Companion;
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "this.requireContext()");
        if (this.loanDetails != null) {
            String borrowerName = this.loanDetails.getBorrowerName();
            // A null borrower name throws before any reminder is sent.
            Intrinsics.checkNotNull(borrowerName);
            if (this.loanDetails != null) {
                // The amount goes through String.valueOf, unformatted. Example: 250.0 is sent as
                // "250.0", unlike the "%.2f" text in the summary, and a null amount becomes
                // "null".
                helpers.sendPaymentReminder(context, borrowerName, String.valueOf(this.loanDetails.getPendingAmt()));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
    }

    private final void showToast(String message) {
        // Short toast on the fragment's current context.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static entry point that lets the observer rebind the summary.
     */
    public static final void updateSummary(LoanDetailsDialog dialog) {
        dialog.bindSummary();
    }

    /**
     * Lets the listener classes show a toast through the private showToast.
     */
    public static final void showMessage(LoanDetailsDialog dialog, String message) {
        dialog.showToast(message);
    }

    /**
     * Reached from the adapter's row callback when the loan is unpaid.
     */
    public static final void onEmiToggled(LoanDetailsDialog dialog, EmiDetails emiDetails) {
        dialog.toggleEmiSelection(emiDetails);
    }

    public static final void onCallClicked(LoanDetailsDialog dialog) {
        dialog.dialBorrower();
    }

    /**
     * Reached from the collect button.
     */
    public static final void onCollectClicked(LoanDetailsDialog dialog) {
        dialog.showCollectEmiSheet();
    }

    /**
     * Reached from the Delete menu item, and only when the pending amount is not above zero.
     */
    public static final void onDeleteClicked(LoanDetailsDialog dialog) {
        dialog.showDeleteConfirmation();
    }

    /**
     * Reached from the confirmation's Yes button.
     */
    public static final void onDeleteConfirmed(LoanDetailsDialog dialog) {
        dialog.deleteLoan();
    }

    /**
     * Throws unless showDeleteConfirmation has already built the dialog.
     */
    public static final androidx.appcompat.app.AlertDialog getAlertDialog(LoanDetailsDialog dialog) {
        if (dialog.alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
            throw null;
        }
        return dialog.alertDialog;
    }

    /**
     * Returns the live list, not a copy, so the observer's sort rearranges the field's contents.
     */
    public static final ArrayList getEmiDetails(LoanDetailsDialog dialog) {
        if (dialog.emiDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emiDetailsArr");
            throw null;
        }
        return dialog.emiDetails;
    }

    /**
     * Throws if read before onCreateView has stored the argument loan.
     */
    public static final LoanDetails getLoanDetails(LoanDetailsDialog dialog) {
        if (dialog.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        return dialog.loanDetails;
    }

    /**
     * Rebuilds the adapter from the current emiDetails.
     */
    public static final void updateEmiList(LoanDetailsDialog dialog) {
        dialog.setupEmiAdapter();
    }

    public static final void onReportClicked(LoanDetailsDialog dialog) {
        dialog.openLoanReport();
    }

    /**
     * Reached from the pre-close button, which bindSummary shows only for unpaid loans.
     */
    public static final void onPreCloseClicked(LoanDetailsDialog dialog) {
        dialog.showPreCloseSheet();
    }

    public static final void onRemindClicked(LoanDetailsDialog dialog) {
        dialog.sendReminder();
    }

    /**
     * Stores the reference it is given, so later sorts act on that same list.
     */
    public static final void setEmiDetails(LoanDetailsDialog dialog, ArrayList emiDetails) {
        dialog.emiDetails = emiDetails;
    }

    public static final void setLoanDetails(LoanDetailsDialog dialog, LoanDetails loanDetails) {
        dialog.loanDetails = loanDetails;
    }

    /**
     * The observer calls this with a new empty list to reset the selection.
     */
    public static final void setSelectedEmis(LoanDetailsDialog dialog, ArrayList selectedEmis) {
        dialog.selectedEmis = selectedEmis;
    }
}
