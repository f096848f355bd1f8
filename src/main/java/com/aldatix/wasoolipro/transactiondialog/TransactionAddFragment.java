/*
 * Full-screen dialog that records a collection against one or more EMIs of a single loan. The EMI
 * list and collection type come from the fragment arguments in onCreateView. onViewCreated then
 * observes the borrower, the loan and the user through the view model; those callbacks fill the
 * running totals, and each user update refills the EMI fields. Saving from the button or the
 * toolbar menu validates the form, after which recordTransaction marks the EMIs, recalculates the
 * totals, pushes every update and the new transaction through the view model, and dismisses.
 * Saving assumes the loan observer has already set loanDetails and loanEmiList.
 */
package com.aldatix.wasoolipro.transactiondialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.data.models.TransactionDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * Dialog fragment to record transaction details, like transaction mode,
 * transaction date etc
 */
public final class TransactionAddFragment extends DialogFragment {
    /**
     * Set from the borrower observer and copied into the transaction.
     */
    private String borrowerImage;
    /**
     * Starts empty and is replaced by the user's currency symbol, which prefixes the EMI label.
     */
    private String currencySymbol = "";

    private LoanViewModel borrowerViewModel;

    /**
     * Value of the COL_TYPE argument. It is compared with normalColType and preColType to choose
     * the title, the visible fields and the loan status. A value that matches neither leaves the
     * status as unpaid and sets no EMI flags.
     */
    private String colType;
    private View rootView;
    /**
     * EMIs selected for this collection, taken from the EMI_LIST argument. populateEmiFields reads
     * element 0, so the list is expected to hold at least one entry.
     */
    private ArrayList<EmiDetails> selEmiList;
    /**
     * Full EMI list of the loan, from the loan observer. Entries whose id matches a selected EMI
     * are replaced in recordTransaction.
     */
    private ArrayList<EmiDetails> loanEmiList;

    /**
     * User-wide totals, loaded from user details. recordTransaction increases them and passes them
     * to updateEmiPaid.
     */
    private double userRecoveredInt;
    private double userRecoveredAmt;
    private double userBadDebtAmt;
    /**
     * Borrower totals (remaining, recovered, bad debt), seeded from the borrower observer and
     * rounded to two decimals.
     */
    private double remainingAmt;
    /**
     * Loan totals (pending, recovered), seeded from the loan observer.
     */
    private double pendingAmt;
    private double recoveredAmt;
    private double loanRecoveredAmt;
    private double badDebtAmt;
    /**
     * Sum of the selected EMIs, rounded to two decimals. The amount watcher derives bad debt from
     * this figure.
     */
    private double emiAmount;

    private LoanDetails loanDetails;
    /**
     * One instance per dialog, filled and appended to the loan's transaction list on save.
     */
    private final TransactionDetails transaction = new TransactionDetails();

    /**
     * Resource strings loaded in onCreateView and compared with colType.
     */
    private String preColType;
    private String normalColType;
    /**
     * Created lazily by findCachedView and emptied in onDestroyView.
     */
    private HashMap<Integer, View> findViewCache;

    /**
     * Joins the EMI ids with commas and sums their totals. For example, EMIs 3 and 4 at 250.0 each
     * give "3,4" and "500.00". The loan id label comes from the first entry only.
     */
    private void populateEmiFields() {
        double totalEmi = 0.0;
        String emiIds = null;
        for (EmiDetails emi : selEmiList) {
            if (emiIds == null) {
                emiIds = String.valueOf(emi.getEmiId());
            } else {
                emiIds = emiIds + "," + emi.getEmiId();
            }
            totalEmi += emi.getTotalEmi();
        }

        TextView loanIdView = (TextView) findCachedView(R.id.ts_loan_id);
        loanIdView.setText("Loan: " + selEmiList.get(0).getLoanId());
        TextView emiAmountView = (TextView) findCachedView(R.id.ts_emi_amount);
        // Shows the first EMI's own total, not the combined sum.
        emiAmountView.setText("EMI: " + currencySymbol + ' ' + String.valueOf(selEmiList.get(0).getTotalEmi()));

        EditText emiIdText = ((TextInputLayout) findCachedView(R.id.emi_id)).getEditText();
        if (emiIdText != null) {
            emiIdText.setText(emiIds);
        }

        EditText emiAmtText = ((TextInputLayout) findCachedView(R.id.txt_emi_amt)).getEditText();
        if (emiAmtText != null) {
            emiAmtText.setText(String.format(Locale.US, "%.2f", totalEmi));
        }

        // Parsed from the same two-decimal string the field shows, so the watcher's base matches
        // the displayed amount.
        this.emiAmount = Double.parseDouble(String.format(Locale.US, "%.2f", totalEmi));
        this.addAmountWatcher();
    }

    /**
     * Reads the form, picks the loan status from colType and bad debt, and updates the selected
     * EMIs. It then recomputes borrower, loan and user totals, builds the transaction, sends all
     * updates to the view model, and dismisses.
     */
    private void recordTransaction() {
        String borrowerId = loanDetails.getBorrowerId();
        String borrowerName = loanDetails.getBorrowerName();
        String loanId = loanDetails.getLoanId();

        EditText emiAmtText = ((TextInputLayout) findCachedView(R.id.txt_emi_amt)).getEditText();
        double emiAmt = Double.parseDouble(String.valueOf(emiAmtText != null ? emiAmtText.getText() : null));
        EditText badDebtText = ((TextInputLayout) findCachedView(R.id.txt_bad_debt_amt)).getEditText();
        double badDebtAmt = Double.parseDouble(String.valueOf(badDebtText != null ? badDebtText.getText() : null));
        EditText emiIdText = ((TextInputLayout) findCachedView(R.id.emi_id)).getEditText();
        String emiIds = String.valueOf(emiIdText != null ? emiIdText.getText() : null);
        EditText transModeText = ((TextInputLayout) findCachedView(R.id.txt_trans_mode)).getEditText();
        String transMode = String.valueOf(transModeText != null ? transModeText.getText() : null);
        EditText commentText = ((TextInputLayout) findCachedView(R.id.txt_trans_comments)).getEditText();
        String transComment = String.valueOf(commentText != null ? commentText.getText() : null);

        // Default status, which is kept when colType matches neither known type.
        String loanStatus = getResources().getString(R.string.loan_unpaid);
        // Normal collection marks every EMI paid and leaves the loan unpaid. Pre-closure with any
        // bad debt flags the EMIs as bad debt; with none it marks them paid and pre-closes the
        // loan.
        if (Objects.equals(colType, normalColType)) {
            loanStatus = getResources().getString(R.string.loan_unpaid);
            for (int i = 0; i < selEmiList.size(); i++) {
                selEmiList.get(i).setPaid(Boolean.TRUE);
            }
        } else if (Objects.equals(colType, preColType) && badDebtAmt > 0.0) {
            loanStatus = getResources().getString(R.string.loan_badDebt);
            for (int i = 0; i < selEmiList.size(); i++) {
                selEmiList.get(i).setBadDebt(Boolean.TRUE);
            }
        } else if (Objects.equals(colType, preColType) && badDebtAmt == 0.0) {
            loanStatus = getResources().getString(R.string.loan_preClose);
            for (int i = 0; i < selEmiList.size(); i++) {
                selEmiList.get(i).setPaid(Boolean.TRUE);
            }
        }

        double recoveredInterest = 0.0;
        for (int i = 0; i < selEmiList.size(); i++) {
            selEmiList.get(i).setCollectionMode(transMode);
            // The date field is read on each pass, so every selected EMI gets the same collection
            // date.
            EditText dateText = ((TextInputLayout) findCachedView(R.id.txt_trans_date)).getEditText();
            selEmiList.get(i).setCollectionDate(String.valueOf(dateText != null ? dateText.getText() : null));
            // A blank comment leaves any earlier collection comment on the EMI untouched.
            if (!StringsKt.isBlank(transComment)) {
                selEmiList.get(i).setCollectionComment(transComment);
            }
            // Interest of the selected EMIs, summed for the user's recovered-interest total.
            recoveredInterest += selEmiList.get(i).getInterestAmt();
        }

        // All running totals are rounded to two decimals before being stored
        double paidAmt = emiAmt + badDebtAmt;
        // Both the collected amount and the bad debt reduce the remaining balance. Example:
        // 1000.00 - (300 + 0) = 700.00. Any result at or below 0.5, including a negative one,
        // becomes 0.0, so 0.30 is stored as zero.
        this.remainingAmt = Double.parseDouble(String.format(Locale.US, "%.2f", this.remainingAmt - paidAmt));
        if (this.remainingAmt <= 0.5) {
            this.remainingAmt = 0.0;
        }
        // Recovered totals grow by the collected amount only; bad debt is tracked in its own
        // total.
        this.recoveredAmt = Double.parseDouble(String.format(Locale.US, "%.2f", this.recoveredAmt + emiAmt));
        this.badDebtAmt = Double.parseDouble(String.format(Locale.US, "%.2f", this.badDebtAmt + badDebtAmt));
        // The loan's pending balance is reduced and clamped in the same way as the borrower's
        // remaining balance.
        this.pendingAmt = Double.parseDouble(String.format(Locale.US, "%.2f", this.pendingAmt - paidAmt));
        if (this.pendingAmt <= 0.5) {
            this.pendingAmt = 0.0;
        }
        this.loanRecoveredAmt = Double.parseDouble(String.format(Locale.US, "%.2f", this.loanRecoveredAmt + emiAmt));

        AppUtils.Companion helpers = AppUtils.Companion;
        // Id made of the formatted current timestamp, an underscore, and the current time in whole
        // seconds since the epoch.
        String transId = helpers.convertDateFormat(helpers.getCurrentTimestamp()) + "_"
                + String.valueOf(System.currentTimeMillis() / 1000);
        this.transaction.setTransId(transId);
        this.transaction.setBorrowerNm(borrowerName);
        this.transaction.setBorrowerId(borrowerId);
        this.transaction.setBorrowerImage(this.borrowerImage);
        this.transaction.setLoanId(loanId);
        this.transaction.setTransAmt(Double.parseDouble(String.format(Locale.US, "%.2f", emiAmt)));
        this.transaction.setBadDebtAmt(Double.parseDouble(String.format(Locale.US, "%.2f", badDebtAmt)));
        // The transaction date is the current time, while the date picked in the form goes onto
        // the EMIs.
        this.transaction.setTransDt(helpers.convertDateFormat(helpers.getCurrentTimestamp()));
        this.transaction.setEmiIdList(emiIds);
        this.transaction.setTransMode(transMode);
        this.transaction.setComment(transComment);
        this.transaction.setTransType(getResources().getString(R.string.trans_recovery));

        this.userRecoveredAmt = Double.parseDouble(String.format(Locale.US, "%.2f", this.userRecoveredAmt + emiAmt));
        this.userRecoveredInt = Double.parseDouble(String.format(Locale.US, "%.2f", this.userRecoveredInt + recoveredInterest));
        this.userBadDebtAmt = Double.parseDouble(String.format(Locale.US, "%.2f", this.userBadDebtAmt + badDebtAmt));
        // Net interest is recovered interest minus bad debt. Example: 120.00 - 50.00 = 70.00.
        double netInterest = Double.parseDouble(String.format(Locale.US, "%.2f", this.userRecoveredInt - this.userBadDebtAmt));
        borrowerViewModel.updateEmiPaid(this.userRecoveredAmt, this.userRecoveredInt, netInterest, this.userBadDebtAmt);

        // Put the updated EMIs back into the loan's EMI list
        for (EmiDetails emi : selEmiList) {
            // EMIs are matched by id, and every matching index is replaced. A selected EMI with no
            // match is not added to the list.
            for (int i = 0; i < loanEmiList.size(); i++) {
                if (Objects.equals(loanEmiList.get(i).getEmiId(), emi.getEmiId())) {
                    loanEmiList.set(i, emi);
                }
            }
        }

        borrowerViewModel.updateLoanEmis(loanEmiList, loanStatus);
        // The loan receives only this collection's bad debt, while the borrower below receives the
        // running total this.badDebtAmt.
        borrowerViewModel.updateLoanPendingAmount(loanId, this.pendingAmt, this.loanRecoveredAmt,
                Double.parseDouble(String.format(Locale.US, "%.2f", badDebtAmt)));
        borrowerViewModel.updateBorrowerPendingAmount(borrowerId, this.remainingAmt, this.recoveredAmt, this.badDebtAmt);
        // The loan's own transaction list is extended in place and then passed back for storage.
        ArrayList<TransactionDetails> transList = loanDetails.getTransList();
        transList.add(this.transaction);
        borrowerViewModel.updateLoanTransactions(transList, loanId);
        // Dismisses once every update call has been made.
        this.dismiss();
    }

    /**
     * Builds a default single-date picker and shows it. Cancel does nothing, and confirm writes
     * the formatted date into dateField.
     */
    private void openDatePicker(EditText dateField) {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        MaterialDatePicker<Long> picker = builder.build();
        picker.show(requireActivity().getSupportFragmentManager(), picker.toString());
        picker.addOnNegativeButtonClickListener(NoOpClickListener.INSTANCE);
        picker.addOnPositiveButtonClickListener(new DateSelectionListener<>(dateField, picker));
    }

    /**
     * The save button and the toolbar menu run the same validate-then-record path, and toolbar
     * navigation closes the dialog without saving. Tapping the date field hides the keyboard first
     * and then opens the picker.
     */
    private void setupListeners() {
        ((MaterialButton) findCachedView(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (isInputValid()) {
                    recordTransaction();
                }
            }
        });
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        EditText dateText = ((TextInputLayout) findCachedView(R.id.txt_trans_date)).getEditText();
        if (dateText != null) {
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    CommonUtils.hideKeyboard(getContext(), rootView);
                    TextInputLayout dateLayout = (TextInputLayout) findCachedView(R.id.txt_trans_date);
                    EditText editText = Objects.requireNonNull(dateLayout.getEditText());
                    openDatePicker(editText);
                }
            });
        }

        ((Toolbar) findCachedView(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                if (isInputValid()) {
                    recordTransaction();
                }
                // Reports the click as handled for any menu item.
                return true;
            }
        });
    }

    /**
     * Example: with emiAmount 500.00, typing 350 sets bad debt to 150.00. Typing 600 gives
     * -100.00, which isInputValid rejects, and typing "." resets the field to 500.00.
     */
    private void addAmountWatcher() {
        EditText emiAmtText = ((TextInputLayout) findCachedView(R.id.txt_emi_amt)).getEditText();
        if (emiAmtText != null) {
            // Keeps the bad debt field at the EMI total minus the amount entered
            emiAmtText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty amount, or one with no digit yet such as ".", is treated as
                    // nothing collected.
                    if (s == null || !s.toString().matches(".*\\d.*")) {
                        EditText badDebtText = ((TextInputLayout) findCachedView(R.id.txt_bad_debt_amt)).getEditText();
                        if (badDebtText != null) {
                            badDebtText.setText(String.format(Locale.US, "%.2f", emiAmount));
                        }
                    } else {
                        EditText badDebtText = ((TextInputLayout) findCachedView(R.id.txt_bad_debt_amt)).getEditText();
                        if (badDebtText != null) {
                            badDebtText.setText(String.format(Locale.US, "%.2f", emiAmount - Double.parseDouble(s.toString())));
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    /**
     * Normal collection shows the EMI id field. Pre-closure hides it, makes the amount editable
     * and shows the bad debt field. Any other colType leaves the layout's defaults in place. In
     * every case the date defaults to the current timestamp and the save menu is added.
     */
    private void setupFieldVisibility() {
        if (Objects.equals(colType, normalColType)) {
            Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.loan_col_normal_title));
            TextInputLayout emiIdLayout = (TextInputLayout) findCachedView(R.id.emi_id);
            emiIdLayout.setVisibility(View.VISIBLE);
        } else if (Objects.equals(colType, preColType)) {
            Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.loan_col_pre_title));
            TextInputLayout layout = (TextInputLayout) findCachedView(R.id.emi_id);
            layout.setVisibility(View.GONE);
            layout = (TextInputLayout) findCachedView(R.id.txt_emi_amt);
            layout.setEnabled(true);
            layout = (TextInputLayout) findCachedView(R.id.txt_bad_debt_amt);
            layout.setVisibility(View.VISIBLE);
        }

        EditText dateText = ((TextInputLayout) findCachedView(R.id.txt_trans_date)).getEditText();
        if (dateText != null) {
            AppUtils.Companion helpers = AppUtils.Companion;
            dateText.setText(helpers.convertDateFormat(helpers.getCurrentTimestamp()));
        }

        ((Toolbar) findCachedView(R.id.toolbar)).inflateMenu(R.menu.save_menu);
    }

    /**
     * Rejects a negative bad debt, which means the typed amount exceeds the EMI total, an amount
     * with no digit in it, and an empty transaction mode.
     */
    private boolean isInputValid() {
        // Checks run in order and stop at the first failure, so each attempt reports one problem:
        // a negative bad debt as a toast, the other two as errors on their layouts.
        EditText badDebtText = ((TextInputLayout) findCachedView(R.id.txt_bad_debt_amt)).getEditText();
        double badDebtAmt = Double.parseDouble(String.valueOf(badDebtText != null ? badDebtText.getText() : null));
        EditText emiAmtText = ((TextInputLayout) findCachedView(R.id.txt_emi_amt)).getEditText();
        String emiAmt = String.valueOf(emiAmtText != null ? emiAmtText.getText() : null);
        EditText transModeText = ((TextInputLayout) findCachedView(R.id.txt_trans_mode)).getEditText();
        String transMode = String.valueOf(transModeText != null ? transModeText.getText() : null);
        if (badDebtAmt < 0) {
            this.showError("Negative BadDebt");
            return false;
        } else if (!emiAmt.matches(".*\\d.*")) {
            ((TextInputLayout) findCachedView(R.id.txt_emi_amt)).setError("Provide amount");
            return false;
        } else if (transMode.length() == 0) {
            TextInputLayout transModeLayout = (TextInputLayout) findCachedView(R.id.txt_trans_mode);
            transModeLayout.setError("Provide transaction mode");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the message as a short toast using the fragment's context.
     */
    public final void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The window only exists once the dialog has been created, which is why this is
                // set here.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lookups use the first selected EMI's ids, so all selected EMIs are taken to belong
        // to one borrower and one loan. With an empty list, neither lookup runs and loanDetails
        // stays unset.
        if (!selEmiList.isEmpty()) {
            borrowerViewModel.getBorrower(String.valueOf(selEmiList.get(0).getBorrowerId()))
                    .observe(getViewLifecycleOwner(), new Observer<BorrowerDetails>() {
                        @Override
                        public final void onChanged(BorrowerDetails borrowerDetails) {
                            if (borrowerDetails != null) {
                                // Each emission overwrites the local borrower totals with the
                                // stored values, rounded to two decimals.
                                remainingAmt = Double.parseDouble(String.format(Locale.US, "%.2f", borrowerDetails.getRemainingAmt()));
                                recoveredAmt = Double.parseDouble(String.format(Locale.US, "%.2f", borrowerDetails.getRecoveredAmt()));
                                badDebtAmt = Double.parseDouble(String.format(Locale.US, "%.2f", borrowerDetails.getBadDebtAmt()));
                                borrowerImage = borrowerDetails.getBorrowerImage();
                            }
                        }
                    });
            borrowerViewModel.getLoan(String.valueOf(selEmiList.get(0).getLoanId()))
                    .observe(getViewLifecycleOwner(), new Observer<LoanDetails>() {
                        @Override
                        public final void onChanged(LoanDetails details) {
                            if (details != null) {
                                // Kept for recordTransaction, which reads the borrower, loan and
                                // transaction list from it.
                                loanDetails = details;
                                pendingAmt = Double.parseDouble(String.format(Locale.US, "%.2f", details.getPendingAmt()));
                                loanRecoveredAmt = Double.parseDouble(String.format(Locale.US, "%.2f", details.getRecoveredAmt()));
                                loanEmiList = details.getEmiList();
                            }
                        }
                    });
        }

        borrowerViewModel.getUserDetails().observe(getViewLifecycleOwner(), new Observer<UserDetails>() {
            @Override
            public final void onChanged(UserDetails userDetails) {
                if (userDetails != null) {
                    // Totals are taken over only when the user has at least one borrower and at
                    // least one loan.
                    if (userDetails.getBorrowerCount() > 0) {
                        // Take over the user's totals when any of them differs from the local copy
                        if (userDetails.getLoanCount() > 0
                                && (userDetails.getRecoveredAmt() == null || userRecoveredAmt != userDetails.getRecoveredAmt()
                                || userDetails.getRecoveredInt() == null || userRecoveredInt != userDetails.getRecoveredInt()
                                || userDetails.getBadDebtAmt() == null || userBadDebtAmt != userDetails.getBadDebtAmt())) {
                            // A missing total counts as nothing yet
                            userRecoveredAmt = userDetails.getRecoveredAmt() != null ? userDetails.getRecoveredAmt() : 0.0;
                            userRecoveredInt = userDetails.getRecoveredInt() != null ? userDetails.getRecoveredInt() : 0.0;
                            userBadDebtAmt = userDetails.getBadDebtAmt() != null ? userDetails.getBadDebtAmt() : 0.0;
                        }
                    }
                }

                // The symbol is updated before populateEmiFields runs, so the EMI label uses the
                // latest one.
                if (userDetails != null && !Objects.equals(currencySymbol, userDetails.getCurrencySymbol())) {
                    currencySymbol = Objects.requireNonNull(userDetails.getCurrencySymbol());
                }

                // Runs on every emission, including a null one, and rebuilds the EMI fields from
                // the current values.
                populateEmiFields();
            }
        });
        this.setupFieldVisibility();
        this.setupListeners();
    }

    /**
     * Drops cached views so a later view does not reuse views from a destroyed one.
     */
    public void clearViewCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    /**
     * Returns null while the fragment has no view. Otherwise it looks up each id once and caches
     * the result; a null lookup is stored, but because get then returns null, the view is searched
     * for again on the next call.
     */
    public View findCachedView(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap<>();
        }

        View view = this.findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the full-screen dialog theme.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept for hiding the keyboard when the date field is tapped.
        this.rootView = inflater.inflate(R.layout.df_transaction_add, container);
        Bundle arguments = this.getArguments();
        ArrayList<EmiDetails> emiList;
        if (arguments != null) {
            emiList = arguments.getParcelableArrayList("EMI_LIST");
        } else {
            emiList = null;
        }
        // The EMI_LIST argument is mandatory; missing arguments or a missing list throw here.
        this.selEmiList = Objects.requireNonNull(emiList);

        arguments = this.getArguments();
        // colType is null without arguments, and then it matches neither collection type.
        this.colType = arguments != null ? arguments.getString("COL_TYPE") : null;
        this.normalColType = this.getResources().getString(R.string.loan_colType_normal);
        this.preColType = this.getResources().getString(R.string.loan_colType_pre);
        // Scoped to this fragment, so the view model lives as long as the dialog fragment does.
        this.borrowerViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is gone, so cached references to its views are released.
        this.clearViewCache();
    }
}
