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
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Full-screen dialog showing one loan, its EMIs and its actions. It keeps loanDetails and
 * emiDetails in step with the live record from LoanViewModel, and it resets the EMI selection on
 * every update.
 */
public final class LoanDetailsDialog extends androidx.fragment.app.DialogFragment   {
    private LoanViewModel borrowerViewModel;
    private LoanDetails loanDetails;
    /**
     * Replaced on every update from the view model, so a reference held elsewhere goes stale after
     * a refresh.
     */
    private ArrayList<EmiDetails> emiDetails;/*this array stores all the emis and is taken from loanDetails*/
    /**
     * Membership uses contains/remove, so it depends on EmiDetails equality. Each data update
     * swaps in a new empty list.
     */
    private ArrayList<EmiDetails> selectedEmis = new ArrayList<>();/*this is to store only the items which are checked*/
    /**
     * Set only when the delete confirmation is shown. The yes/no buttons read it back to dismiss
     * the dialog.
     */
    private androidx.appcompat.app.AlertDialog alertDialog;
    /**
     * Never null once set: a missing "cCode" argument becomes the text "null" through
     * String.valueOf.
     */
    private String currencyCode;
    public RecyclerView recyclerView;
    private EmiListAdapter adapter;
    private FragmentManager fragmentManager;
    private View rootView;
    /**
     * Keyed by view id. It holds views from one view hierarchy only; see clearFindViewByIdCache.
     */
    private HashMap viewCache;

    /**
     * Does nothing. It is registered on the delete confirmation builder.
     */
    static final class NoOpDismissListener implements DialogInterface.OnDismissListener {
        public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
        }
    }

    /**
     * Sort key from an EMI's paid flag. It is applied before EmiIdKey, so EMIs are first grouped
     * by paid status.
     */
    static final class PaidStatusKey extends Lambda<Comparable<?>> implements Function1<EmiDetails, Comparable<?>> {
        public static final PaidStatusKey INSTANCE = new PaidStatusKey();

        PaidStatusKey() {
            super(1);
        }

        @Override
        public final Comparable<?> invoke(EmiDetails it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return it.isPaid();
        }
    }

    /**
     * Secondary sort key that orders EMIs within each paid-status group.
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
     * Orders EMIs by id for the pre-close sheet. Both arguments are cast to EmiDetails, so it must
     * only sort lists of EmiDetails.
     */
    public static final class EmiIdOrderComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t2) {
            EmiDetails emiDetails = (EmiDetails) t;
            EmiDetails emiDetails2 = (EmiDetails) t2;
            return kotlin.comparisons.ComparisonsKt.compareValues(emiDetails.getEmiId(), emiDetails2.getEmiId());
        }
    }

    /**
     * Walks the ContextWrapper chain until it reaches an activity. A view's context may be a
     * themed wrapper rather than the activity itself. Returns null if the chain ends without one.
     */
    private final androidx.appcompat.app.AppCompatActivity findActivity(Context context) {
        if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            return (androidx.appcompat.app.AppCompatActivity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            Intrinsics.checkNotNullExpressionValue(baseContext, "baseContext");
            return findActivity(baseContext);
        }
        return null;
    }

    /**
     * Same ordering as EmiIdOrderComparator, used on the user's selection before collecting.
     */
    public static final class EmiIdComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t2) {
            EmiDetails emiDetails = (EmiDetails) t;
            EmiDetails emiDetails2 = (EmiDetails) t2;
            return kotlin.comparisons.ComparisonsKt.compareValues(emiDetails.getEmiId(), emiDetails2.getEmiId());
        }
    }

    /**
     * Must run whenever the view hierarchy is replaced. Otherwise findCachedViewById keeps
     * returning views from the old one.
     */
    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /* Finds a view of the fragment's current view, caching it by id. */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        // A miss also covers an earlier null result, so ids that were not found are looked up
        // again each time.
        if (view == null) {
            View fragmentView = getView();
            // Nothing is cached while there is no view to search, so a later call retries.
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(0, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // The returned root is stored in rootView. Later lookups in onViewCreated go through this field, not
        // through the view passed in.
        View inflate = layoutInflater.inflate(R.layout.df_loan_details, viewGroup);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…f_loan_details,container)");
        this.rootView = inflate;
        Bundle arguments = getArguments();
        // The "LOAN" argument is required: the next step fails if it is absent or the arguments
        // bundle is null.
        LoanDetails parcelable = arguments == null ? null : (LoanDetails) arguments.getParcelable("LOAN");
        Intrinsics.checkNotNull(parcelable);
        this.loanDetails = parcelable;
        Bundle arguments2 = getArguments();
        // "cCode" is optional here. When it is absent the currency prefix shown everywhere is the
        // literal "null".
        this.currencyCode = String.valueOf(arguments2 == null ? null : arguments2.getString("cCode"));
        ViewModel viewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).…MainSharedVM::class.java)");
        this.borrowerViewModel = (LoanViewModel) viewModel;
        if (this.rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
        Context context = this.rootView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "rootView.context");
        // The sheets opened from this dialog are shown on the manager of the activity found here.
        // If no activity is reachable from the root view's context, the assertion below fails.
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
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT for width and height, so the dialog
                // window fills the screen.
                window.setLayout(-1, -1);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        if (this.rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
        View findViewById = this.rootView.findViewById(R.id.brLoanEmiDetRecycler);
        Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.brLoanEmiDetRecycler)");
        this.recyclerView = (RecyclerView) findViewById;
        if (this.recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        // Vertical (1), not reversed, matching the order the EMI list is sorted into.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        // Toolbar and click listeners are wired before observing, so the buttons exist before the
        // first data update reaches bindSummary.
        setupToolbar();
        setupClickListeners();
        if (this.borrowerViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("borrowerViewModel");
            throw null;
        }
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        // Observes by the id from the initial argument. Each non-null emission replaces both the
        // loan and the EMI list and clears any EMIs the user had ticked.
        this.borrowerViewModel.getLoan(this.loanDetails.getLoanId()).observe(getViewLifecycleOwner(), new Observer<LoanDetails>() {
            @Override
            public final void onChanged(LoanDetails details) {
                if (details != null) {
                    // The loan must be stored before updateSummary, because bindSummary reads the
                    // field, not the emitted value.
                    LoanDetailsDialog.setLoanDetails(LoanDetailsDialog.this, details);
                    LoanDetailsDialog.setEmiDetails(LoanDetailsDialog.this, details.getEmiList());
                    // unpaid EMIs first, then by EMI id
                    kotlin.collections.CollectionsKt.sortWith(LoanDetailsDialog.getEmiDetails(LoanDetailsDialog.this), kotlin.comparisons.ComparisonsKt.compareBy(PaidStatusKey.INSTANCE, EmiIdKey.INSTANCE));
                    // Earlier selections referred to the previous list, so they are dropped rather
                    // than carried over.
                    LoanDetailsDialog.setSelectedEmis(LoanDetailsDialog.this, new ArrayList<>());
                    // With nothing ticked there is nothing to collect
                    ((MaterialButton) LoanDetailsDialog.this.findCachedViewById(R.id.btn_collect_emi)).setEnabled(false);
                    LoanDetailsDialog.updateSummary(LoanDetailsDialog.this);
                    // The adapter is rebuilt from the freshly sorted list on every emission, not
                    // updated in place.
                    LoanDetailsDialog.updateEmiList(LoanDetailsDialog.this);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    private final void setupClickListeners() {
        ((MaterialButton) findCachedViewById(R.id.btn_collect_emi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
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
                CheckBox checkBox = (CheckBox) LoanDetailsDialog.this.findCachedViewById(R.id.is_paid_all_chkbox);
                Intrinsics.checkNotNullExpressionValue(checkBox, "is_paid_all_chkbox");
                // Only shows a message. It neither selects EMIs nor changes selectedEmis.
                if (checkBox.isChecked()) {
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
                // Menu items are matched by their title text. Renaming a title in borrower_menu
                // silently disables its action here.
                if (Intrinsics.areEqual(menuItem.toString(), "Call")) {
                    LoanDetailsDialog.onCallClicked(LoanDetailsDialog.this);
                } else if (Intrinsics.areEqual(menuItem.toString(), "Delete")) {
                    Double pendingAmt = LoanDetailsDialog.getLoanDetails(LoanDetailsDialog.this).getPendingAmt();
                    Intrinsics.checkNotNull(pendingAmt);
                    // Deletion is offered only when the pending amount is zero or below. Any
                    // positive balance, even 0.01, blocks it.
                    if (pendingAmt.doubleValue() > 0.0d) {
                        LoanDetailsDialog.showMessage(LoanDetailsDialog.this, "Can't delete. Loan has pending recovery !!");
                    } else {
                        LoanDetailsDialog.onDeleteClicked(LoanDetailsDialog.this);
                    }
                } else if (Intrinsics.areEqual(menuItem.toString(), "Remind")) {
                    LoanDetailsDialog.onRemindClicked(LoanDetailsDialog.this);
                }
                // Consumes every menu click, including titles that match none of the three
                // branches.
                return true;
            }
        });
        ((MaterialButton) findCachedViewById(R.id.btn_report)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppUtils.Companion helpers = AppUtils.Companion;
                Context context = LoanDetailsDialog.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "this.requireContext()");
                // The report opens only when hasStoragePermission allows it. createReportDir runs
                // before the report starts.
                if (helpers.hasStoragePermission(context)) {
                    Context context2 = LoanDetailsDialog.this.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context2, "this.requireContext()");
                    helpers.createReportDir(context2);
                    LoanDetailsDialog.onReportClicked(LoanDetailsDialog.this);
                    return;
                }
                androidx.fragment.app.FragmentActivity activity = LoanDetailsDialog.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "this.requireActivity()");
                helpers.requestStoragePermission(activity);
            }
        });
    }

    private final void bindSummary() {
        TextView textView = (TextView) findCachedViewById(R.id.summaryTxt);
        Intrinsics.checkNotNullExpressionValue(textView, "summaryTxt");
        StringBuilder sb = new StringBuilder();
        // Example: interest 12.0 and tenure 24 give "\tLoan Summary ( @12.0% for 24 Months )".
        sb.append("\tLoan Summary ( @");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        sb.append(this.loanDetails.getLoanInterestPer());
        sb.append("% for ");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        sb.append(this.loanDetails.getLoanTenureMonth());
        sb.append(" Months )");
        textView.setText(sb.toString());
        TextView textView2 = (TextView) findCachedViewById(R.id.ld_loan_id);
        Intrinsics.checkNotNullExpressionValue(textView2, "ld_loan_id");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        textView2.setText(this.loanDetails.getLoanId());
        TextView textView3 = (TextView) findCachedViewById(R.id.ld_loan_purpose);
        Intrinsics.checkNotNullExpressionValue(textView3, "ld_loan_purpose");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        textView3.setText(this.loanDetails.getLoanPurpose());
        TextView textView4 = (TextView) findCachedViewById(R.id.ld_loan_status);
        Intrinsics.checkNotNullExpressionValue(textView4, "ld_loan_status");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        textView4.setText(this.loanDetails.getLoanStatus());
        TextView textView5 = (TextView) findCachedViewById(R.id.ld_loan_start_dt);
        Intrinsics.checkNotNullExpressionValue(textView5, "ld_loan_start_dt");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        textView5.setText(this.loanDetails.getLoanStartDate());
        TextView textView6 = (TextView) findCachedViewById(R.id.emi_amount_head);
        Intrinsics.checkNotNullExpressionValue(textView6, "emi_amount_head");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("EMI (");
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        sb2.append(this.currencyCode);
        sb2.append(')');
        textView6.setText(sb2.toString());
        StringBuilder sb3 = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        sb3.append(this.currencyCode);
        // The total-loan line uses two spaces after the currency code, while the other amounts use
        // one. For example, with code "USD" it reads "USD  12500.50" against "USD 900.00".
        sb3.append("  ");
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        // "%.2f" rounds to two decimals in the default locale, so 12500.5 shows as "12500.50" and
        // some locales use a comma separator.
        String format = String.format("%.2f", Arrays.copyOf(new Object[]{this.loanDetails.getLoanAmount()}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        sb3.append(format);
        String sb4 = sb3.toString();
        StringBuilder sb5 = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        sb5.append(this.currencyCode);
        sb5.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String format2 = String.format("%.2f", Arrays.copyOf(new Object[]{this.loanDetails.getLoanInterestAmt()}, 1));
        Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
        sb5.append(format2);
        String sb6 = sb5.toString();
        StringBuilder sb7 = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        sb7.append(this.currencyCode);
        sb7.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String format3 = String.format("%.2f", Arrays.copyOf(new Object[]{this.loanDetails.getRecoveryAmt()}, 1));
        Intrinsics.checkNotNullExpressionValue(format3, "java.lang.String.format(format, *args)");
        sb7.append(format3);
        String sb8 = sb7.toString();
        StringBuilder sb9 = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        sb9.append(this.currencyCode);
        sb9.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String format4 = String.format("%.2f", Arrays.copyOf(new Object[]{this.loanDetails.getPendingAmt()}, 1));
        Intrinsics.checkNotNullExpressionValue(format4, "java.lang.String.format(format, *args)");
        sb9.append(format4);
        String sb10 = sb9.toString();
        StringBuilder sb11 = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        sb11.append(this.currencyCode);
        sb11.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String format5 = String.format("%.2f", Arrays.copyOf(new Object[]{this.loanDetails.getRecoveredAmt()}, 1));
        Intrinsics.checkNotNullExpressionValue(format5, "java.lang.String.format(format, *args)");
        sb11.append(format5);
        String sb12 = sb11.toString();
        StringBuilder sb13 = new StringBuilder();
        if (this.currencyCode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curCode");
            throw null;
        }
        sb13.append(this.currencyCode);
        sb13.append(' ');
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String format6 = String.format("%.2f", Arrays.copyOf(new Object[]{this.loanDetails.getBadDebtAmt()}, 1));
        Intrinsics.checkNotNullExpressionValue(format6, "java.lang.String.format(format, *args)");
        sb13.append(format6);
        String sb14 = sb13.toString();
        TextInputLayout textInputLayout = (TextInputLayout) findCachedViewById(R.id.bd_total_loan);
        Intrinsics.checkNotNullExpressionValue(textInputLayout, "bd_total_loan");
        EditText editText = textInputLayout.getEditText();
        if (editText != null) {
            editText.setText(sb4);
        }
        TextInputLayout textInputLayout2 = (TextInputLayout) findCachedViewById(R.id.bd_total_interest);
        Intrinsics.checkNotNullExpressionValue(textInputLayout2, "bd_total_interest");
        EditText editText2 = textInputLayout2.getEditText();
        if (editText2 != null) {
            editText2.setText(sb6);
        }
        TextInputLayout textInputLayout3 = (TextInputLayout) findCachedViewById(R.id.bd_total_recovery);
        Intrinsics.checkNotNullExpressionValue(textInputLayout3, "bd_total_recovery");
        EditText editText3 = textInputLayout3.getEditText();
        if (editText3 != null) {
            editText3.setText(sb8);
        }
        TextInputLayout textInputLayout4 = (TextInputLayout) findCachedViewById(R.id.bd_total_pending);
        Intrinsics.checkNotNullExpressionValue(textInputLayout4, "bd_total_pending");
        EditText editText4 = textInputLayout4.getEditText();
        if (editText4 != null) {
            editText4.setText(sb10);
        }
        TextInputLayout textInputLayout5 = (TextInputLayout) findCachedViewById(R.id.bd_total_recovered);
        Intrinsics.checkNotNullExpressionValue(textInputLayout5, "bd_total_recovered");
        EditText editText5 = textInputLayout5.getEditText();
        if (editText5 != null) {
            editText5.setText(sb12);
        }
        TextInputLayout textInputLayout6 = (TextInputLayout) findCachedViewById(R.id.bd_total_badDebt);
        Intrinsics.checkNotNullExpressionValue(textInputLayout6, "bd_total_badDebt");
        EditText editText6 = textInputLayout6.getEditText();
        if (editText6 != null) {
            editText6.setText(sb14);
        }
        if (this.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        String loanStatus = this.loanDetails.getLoanStatus();
        String string = getResources().getString(R.string.loan_paid);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.loan_paid)");
        String string2 = getResources().getString(R.string.loan_unpaid);
        Intrinsics.checkNotNullExpressionValue(string2, "resources.getString(R.string.loan_unpaid)");
        String string3 = getResources().getString(R.string.loan_preClose);
        Intrinsics.checkNotNullExpressionValue(string3, "resources.getString(R.string.loan_preClose)");
        String string4 = getResources().getString(R.string.loan_badDebt);
        Intrinsics.checkNotNullExpressionValue(string4, "resources.getString(R.string.loan_badDebt)");
        // Statuses are compared with the localized string resources. A status matching none of the
        // four branches leaves the icons, end date and buttons as they were.
        if (Intrinsics.areEqual(loanStatus, string)) {
            ImageView imageView = (ImageView) findCachedViewById(R.id.ld_paid);
            Intrinsics.checkNotNullExpressionValue(imageView, "ld_paid");
            // 0 is View.VISIBLE and 8 is View.GONE throughout this method.
            imageView.setVisibility(0);
            ImageView imageView2 = (ImageView) findCachedViewById(R.id.ld_unpaid);
            Intrinsics.checkNotNullExpressionValue(imageView2, "ld_unpaid");
            imageView2.setVisibility(8);
            TextView textView7 = (TextView) findCachedViewById(R.id.ld_txt_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(textView7, "ld_txt_loan_end_dt");
            textView7.setText(getResources().getString(R.string.loan_paidOn));
            TextView textView8 = (TextView) findCachedViewById(R.id.ld_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(textView8, "ld_loan_end_dt");
            if (this.loanDetails == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            textView8.setText(this.loanDetails.getLoanEndDate());
            Button button = (MaterialButton) findCachedViewById(R.id.btn_pre_close);
            Intrinsics.checkNotNullExpressionValue(button, "btn_pre_close");
            button.setVisibility(8);
            Button button2 = (MaterialButton) findCachedViewById(R.id.btn_collect_emi);
            Intrinsics.checkNotNullExpressionValue(button2, "btn_collect_emi");
            // Only a fully paid loan disables collection here. The pre-closed and bad-debt
            // branches leave the collect button's state unchanged.
            button2.setEnabled(false);
        } else if (Intrinsics.areEqual(loanStatus, string3)) {
            ImageView imageView3 = (ImageView) findCachedViewById(R.id.ld_paid);
            Intrinsics.checkNotNullExpressionValue(imageView3, "ld_paid");
            imageView3.setVisibility(0);
            ImageView imageView4 = (ImageView) findCachedViewById(R.id.ld_unpaid);
            Intrinsics.checkNotNullExpressionValue(imageView4, "ld_unpaid");
            imageView4.setVisibility(8);
            TextView textView9 = (TextView) findCachedViewById(R.id.ld_txt_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(textView9, "ld_txt_loan_end_dt");
            textView9.setText(getResources().getString(R.string.loan_preCloseOn));
            TextView textView10 = (TextView) findCachedViewById(R.id.ld_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(textView10, "ld_loan_end_dt");
            if (this.loanDetails == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            textView10.setText(this.loanDetails.getLoanEndDate());
            Button button3 = (MaterialButton) findCachedViewById(R.id.btn_pre_close);
            Intrinsics.checkNotNullExpressionValue(button3, "btn_pre_close");
            button3.setVisibility(8);
        } else if (Intrinsics.areEqual(loanStatus, string4)) {
            ImageView imageView5 = (ImageView) findCachedViewById(R.id.ld_paid);
            Intrinsics.checkNotNullExpressionValue(imageView5, "ld_paid");
            imageView5.setVisibility(8);
            ImageView imageView6 = (ImageView) findCachedViewById(R.id.ld_unpaid);
            Intrinsics.checkNotNullExpressionValue(imageView6, "ld_unpaid");
            imageView6.setVisibility(0);
            TextView textView11 = (TextView) findCachedViewById(R.id.ld_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(textView11, "ld_loan_end_dt");
            if (this.loanDetails == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            textView11.setText(this.loanDetails.getLoanEndDate());
            TextView textView12 = (TextView) findCachedViewById(R.id.ld_txt_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(textView12, "ld_txt_loan_end_dt");
            textView12.setText(getResources().getString(R.string.loan_badDebtOn));
            Button button4 = (MaterialButton) findCachedViewById(R.id.btn_pre_close);
            Intrinsics.checkNotNullExpressionValue(button4, "btn_pre_close");
            button4.setVisibility(8);
        } else if (Intrinsics.areEqual(loanStatus, string2)) {
            ImageView imageView7 = (ImageView) findCachedViewById(R.id.ld_paid);
            Intrinsics.checkNotNullExpressionValue(imageView7, "ld_paid");
            imageView7.setVisibility(8);
            ImageView imageView8 = (ImageView) findCachedViewById(R.id.ld_unpaid);
            Intrinsics.checkNotNullExpressionValue(imageView8, "ld_unpaid");
            imageView8.setVisibility(0);
            TextView textView13 = (TextView) findCachedViewById(R.id.ld_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(textView13, "ld_loan_end_dt");
            if (this.loanDetails == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
                throw null;
            }
            // Unpaid loans show the scheduled EMI end date, while the other statuses show the loan
            // end date.
            textView13.setText(this.loanDetails.getEmiEndDate());
            Button button5 = (MaterialButton) findCachedViewById(R.id.btn_pre_close);
            Intrinsics.checkNotNullExpressionValue(button5, "btn_pre_close");
            // Pre-close is offered only for unpaid loans. Every other matched status hides it.
            button5.setVisibility(0);
            TextView textView14 = (TextView) findCachedViewById(R.id.ld_txt_loan_end_dt);
            Intrinsics.checkNotNullExpressionValue(textView14, "ld_txt_loan_end_dt");
            textView14.setText(getResources().getString(R.string.loan_unpaidTill));
        }
    }

    private final void setupEmiAdapter() {
        if (this.emiDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emiDetailsArr");
            throw null;
        }
        final class EmiClickHandler extends Lambda<kotlin.Unit> implements Function1<EmiDetails, kotlin.Unit> {
            EmiClickHandler() {
                super(1);
            }

            @Override
            public kotlin.Unit invoke(EmiDetails emiDetails) {
                onEmiClicked(emiDetails);
                return kotlin.Unit.INSTANCE;
            }

            public final void onEmiClicked(EmiDetails emiDetails) {
                Intrinsics.checkNotNullParameter(emiDetails, "it");
                // Selection is allowed only while the status is exactly "Unpaid". This is a
                // literal, unlike the resource strings used in bindSummary, so a localized status
                // text would block selection.
                if (Intrinsics.areEqual(LoanDetailsDialog.getLoanDetails(LoanDetailsDialog.this).getLoanStatus(), "Unpaid")) {
                    LoanDetailsDialog.onEmiToggled(LoanDetailsDialog.this, emiDetails);
                }
            }
        }
        EmiClickHandler onEmiClick = new EmiClickHandler();
        // The adapter receives the same list instance as emiDetails, not a copy made here.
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

    private final void toggleEmiSelection(EmiDetails emiDetails) {
        // Tapping an EMI again removes it, so each EMI is in the selection at most once.
        if (this.selectedEmis.contains(emiDetails)) {
            this.selectedEmis.remove(emiDetails);
        } else {
            this.selectedEmis.add(emiDetails);
        }
        MaterialButton materialButton = (MaterialButton) findCachedViewById(R.id.btn_collect_emi);
        Intrinsics.checkNotNullExpressionValue(materialButton, "btn_collect_emi");
        // Collection is possible only with at least one EMI selected. Deselecting the last one
        // disables the button again.
        materialButton.setEnabled(!this.selectedEmis.isEmpty());
    }

    private final void showCollectEmiSheet() {
        // Sorted in place by EMI id, so the sheet receives EMIs in id order whatever order they
        // were tapped in.
        kotlin.collections.CollectionsKt.sortWith(this.selectedEmis, new EmiIdComparator<>());
        TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
        Bundle bundle = new Bundle();
        // The sheet gets the live selectedEmis list, not a snapshot.
        bundle.putParcelableArrayList("EMI_LIST", this.selectedEmis);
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
        // Pre-closing settles every outstanding EMI, so the list is built from all EMIs rather
        // than from the user's selection.
        ArrayList arrayList = new ArrayList();
        if (this.emiDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emiDetailsArr");
            throw null;
        }
        for (EmiDetails emi : this.emiDetails) {
            // Only EMIs whose paid flag equals Boolean.FALSE are included, so an EMI with a null
            // flag is left out.
            if (Intrinsics.areEqual(emi.isPaid(), Boolean.FALSE)) {
                arrayList.add(emi);
            }
        }
        kotlin.collections.CollectionsKt.sortWith(arrayList, new EmiIdOrderComparator<>());
        TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EMI_LIST", arrayList);
        bundle.putString("COL_TYPE", getResources().getString(R.string.loan_colType_pre));
        transactionAddFragment.setArguments(bundle);
        if (this.fragmentManager != null) {
            transactionAddFragment.show(this.fragmentManager, "PreClose");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("manager");
            throw null;
        }
    }

    private final void openLoanReport() {
        // The report receives the full EMI list in the current sorted order, with the loan, the
        // currency code and the purpose as extras.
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

    private final void deleteLoan() {
        if (this.borrowerViewModel != null) {
            if (this.loanDetails != null) {
                // The toast and the following step run right after removeLoan returns. They do not
                // wait for any confirmation of the deletion.
                this.borrowerViewModel.removeLoan(this.loanDetails);
                StringBuilder sb = new StringBuilder();
                sb.append("Loan ");
                if (this.loanDetails != null) {
                    sb.append(this.loanDetails.getLoanId());
                    sb.append(" of ");
                    AppUtils.Companion helpers = AppUtils.Companion;
                    if (this.loanDetails != null) {
                        String borrowerName = this.loanDetails.getBorrowerName();
                        // The borrower name must be non-null here, unlike in the confirmation
                        // text, which appends it as is.
                        Intrinsics.checkNotNull(borrowerName);
                        sb.append(helpers.getFirstName(borrowerName));
                        sb.append(" deleted !");
                        showToast(sb.toString());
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

    private final void showDeleteConfirmation() {
        LayoutInflater inflater = getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(inflater, "this.layoutInflater");
        // Inflated without a parent, because the alert dialog supplies its own container.
        View inflate = inflater.inflate(R.layout.popup_yes_no, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.popup_yes_no,null)");
        TextView textView = (TextView) inflate.findViewById(R.id.msg);
        Intrinsics.checkNotNullExpressionValue(textView, "msgText");
        StringBuilder sb = new StringBuilder();
        sb.append("All the information will be deleted for:\nLoan: ");
        if (this.loanDetails != null) {
            sb.append(this.loanDetails.getLoanId());
            sb.append("\n of Borrower: ");
            if (this.loanDetails != null) {
                sb.append(this.loanDetails.getBorrowerName());
                textView.setText(sb.toString());
                View findViewById = inflate.findViewById(R.id.btn_yes);
                Intrinsics.checkNotNullExpressionValue(findViewById, "dialogView.findViewById(R.id.btn_yes)");
                ((Button) findViewById).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Deletes first, then dismisses. Both read fields of this dialog, so it
                        // must still hold the loan when the button is pressed.
                        LoanDetailsDialog.onDeleteConfirmed(LoanDetailsDialog.this);
                        LoanDetailsDialog.getAlertDialog(LoanDetailsDialog.this).dismiss();
                    }
                });
                View findViewById2 = inflate.findViewById(R.id.btn_no);
                Intrinsics.checkNotNullExpressionValue(findViewById2, "dialogView.findViewById(R.id.btn_no)");
                ((Button) findViewById2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        LoanDetailsDialog.getAlertDialog(LoanDetailsDialog.this).dismiss();
                    }
                });
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
                dialogBuilder.setOnDismissListener(NoOpDismissListener.INSTANCE);
                dialogBuilder.setView(inflate);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
                Intrinsics.checkNotNullExpressionValue(dialog, "dialogBuilder.create()");
                this.alertDialog = dialog;
                if (this.alertDialog != null) {
                    // Not cancelable, so back or an outside tap cannot close it; only the yes or
                    // no button dismisses it.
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

    private final void dialBorrower() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent("android.intent.action.DIAL");
        StringBuilder sb = new StringBuilder();
        sb.append("tel:");
        if (this.loanDetails != null) {
            sb.append(this.loanDetails.getBorrowerPhone());
            intent.setData(Uri.parse(sb.toString()));
            startActivity(intent);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
        throw null;
    }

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
            // The menu is inflated after the title is set, so the click listener attached in
            // setupClickListeners applies to these items.
            toolbar.setTitle(this.loanDetails.getBorrowerName());
            ((Toolbar) findCachedViewById(R.id.toolbar)).inflateMenu(R.menu.borrower_menu);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
        throw null;
    }

    private final void sendReminder() {
        AppUtils.Companion helpers = AppUtils.Companion;
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "this.requireContext()");
        if (this.loanDetails != null) {
            String borrowerName = this.loanDetails.getBorrowerName();
            Intrinsics.checkNotNull(borrowerName);
            if (this.loanDetails != null) {
                // The pending amount goes out unformatted, unlike the "%.2f" summary. For example,
                // 1500.5 is sent as "1500.5" and 1500 as "1500.0".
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

    private final void showToast(String str) {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(getContext(), str, 0).show();
    }

    public static final void updateSummary(LoanDetailsDialog dialog) {
        dialog.bindSummary();
    }

    public static final void showMessage(LoanDetailsDialog dialog, String message) {
        dialog.showToast(message);
    }

    public static final void onEmiToggled(LoanDetailsDialog dialog, EmiDetails emiDetails) {
        dialog.toggleEmiSelection(emiDetails);
    }

    public static final void onCallClicked(LoanDetailsDialog dialog) {
        dialog.dialBorrower();
    }

    public static final void onCollectClicked(LoanDetailsDialog dialog) {
        dialog.showCollectEmiSheet();
    }

    public static final void onDeleteClicked(LoanDetailsDialog dialog) {
        dialog.showDeleteConfirmation();
    }

    public static final void onDeleteConfirmed(LoanDetailsDialog dialog) {
        dialog.deleteLoan();
    }

    public static final androidx.appcompat.app.AlertDialog getAlertDialog(LoanDetailsDialog dialog) {
        if (dialog.alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
            throw null;
        }
        return dialog.alertDialog;
    }

    /**
     * Fails instead of returning null when called before the first data update has set the list.
     */
    public static final ArrayList getEmiDetails(LoanDetailsDialog dialog) {
        if (dialog.emiDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emiDetailsArr");
            throw null;
        }
        return dialog.emiDetails;
    }

    public static final LoanDetails getLoanDetails(LoanDetailsDialog dialog) {
        if (dialog.loanDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loanDetails");
            throw null;
        }
        return dialog.loanDetails;
    }

    public static final void updateEmiList(LoanDetailsDialog dialog) {
        dialog.setupEmiAdapter();
    }

    public static final void onReportClicked(LoanDetailsDialog dialog) {
        dialog.openLoanReport();
    }

    public static final void onPreCloseClicked(LoanDetailsDialog dialog) {
        dialog.showPreCloseSheet();
    }

    public static final void onRemindClicked(LoanDetailsDialog dialog) {
        dialog.sendReminder();
    }

    /**
     * Stores the caller's list without copying, so sorting it later also reorders the list inside
     * the emitted LoanDetails.
     */
    public static final void setEmiDetails(LoanDetailsDialog dialog, ArrayList emiDetails) {
        dialog.emiDetails = emiDetails;
    }

    public static final void setLoanDetails(LoanDetailsDialog dialog, LoanDetails loanDetails) {
        dialog.loanDetails = loanDetails;
    }

    public static final void setSelectedEmis(LoanDetailsDialog dialog, ArrayList selectedEmis) {
        dialog.selectedEmis = selectedEmis;
    }
}
