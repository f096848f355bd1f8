/*
 * Exercises the sheets that record a transaction on a loan. It covers collecting a dashboard EMI,
 * collecting EMIs one by one from the borrower screen until the loan is paid, and pre-closing from
 * the loan details dialog for the full amount or a shortfall. Each test seeds Firestore through
 * LenderData, starts MainActivity, opens a sheet by its fragment tag, fills fields and saves with
 * a transaction mode. It then reads the loan, borrower and user documents back to check how the
 * amounts moved between them. The default locale is captured once and restored after each test.
 */
package com.aldatix.wasoolipro.transactiondialog;

import static com.aldatix.wasoolipro.dashboard.LenderData.emi;
import static com.aldatix.wasoolipro.dashboard.LenderData.field;
import static com.aldatix.wasoolipro.dashboard.LenderData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.borrower.BorrowerDetailsFragment;
import com.aldatix.wasoolipro.dashboard.DashboardFragment;
import com.aldatix.wasoolipro.dashboard.LenderData;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.data.models.TransactionDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.loan.LoanDetailsDialog;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TransactionAddFragmentTest {

    /**
     * Default locale when the class loads. localeBack restores it after each test so the GERMANY
     * setting cannot leak into other tests.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void localeBack() {
        Locale.setDefault(LOCALE);
    }

    /**
     * Sets the transaction mode, taps Save and idles so the save's pending work has run before the
     * caller checks.
     */
    private static void save(View sheet, String mode) {
        field(sheet, R.id.txt_trans_mode).setText(mode);
        sheet.findViewById(R.id.btn_save).performClick();
        TestApp.idle();
    }

    @Test
    public void collectingATappedDashboardEmiWritesLoanBorrowerAndUserAmounts() {
        // A locale that writes a decimal comma changes nothing
        Locale.setDefault(Locale.GERMANY);
        String uid = TestApp.signInWithProfile().getUserId();
        // The 300.0 drops to 200.0 below once one 100.0 EMI is collected.
        LenderData.borrower(uid, "B1", "Ravi Kumar", 300.0);
        LenderData.loan(uid, "L1", "B1", "Unpaid", 300.0,
                emi(1, 1, 100.0, 12.5, false), emi(2, 5, 100.0, 10.0, false), emi(3, 30, 100.0, 7.5, false));
        // Seeded lender totals of 50.0 recovered and 5.0 interest, so the collection shows up as
        // an addition.
        LenderData.user(uid).update("borrowerCount", 1, "loanCount", 1, "recoveredAmt", 50.0, "recoveredInt", 5.0);
        MainActivity activity = LenderData.start();
        RecyclerView dues = LenderData.find(activity, DashboardFragment.class).getView().findViewById(R.id.dashboard_recycler);
        LenderData.layout(dues);
        // The first dashboard row is EMI 1. Its amount shows as 100.00 with a dot even under the
        // German locale.
        dues.getChildAt(0).performClick();
        TestApp.idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("Collect EMI").getView();
        assertEquals("100.00", field(sheet, R.id.txt_emi_amt).getText().toString());

        // An empty mode is refused with an error on the mode field and the sheet stays open. Cash
        // then saves and dismisses it.
        save(sheet, "");
        assertEquals("Provide transaction mode", ((TextInputLayout) sheet.findViewById(R.id.txt_trans_mode)).getError());
        save(sheet, "Cash");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Collect EMI"));

        LoanDetails loan = read("users/" + uid + "/Loans/L1", LoanDetails.class);
        assertTrue(loan.getEmiList().get(0).isPaid());
        assertEquals("Cash", loan.getEmiList().get(0).getCollectionMode());
        assertFalse(loan.getEmiList().get(1).isPaid());
        assertEquals("Unpaid", loan.getLoanStatus());
        // 300.0 pending less the 100.0 EMI leaves 200.0, and the loan stays Unpaid with two EMIs
        // open.
        assertEquals("200.0 100.0 0.0", loan.getPendingAmt() + " " + loan.getRecoveredAmt() + " " + loan.getBadDebtAmt());
        TransactionDetails trans = loan.getTransList().get(0);
        // The recovery transaction records EMI 1 and its 100.0.
        assertEquals("Recovery 1 100.0", trans.getTransType() + " " + trans.getEmiIdList() + " " + trans.getTransAmt());
        BorrowerDetails borrower = read("users/" + uid + "/Borrowers/B1", BorrowerDetails.class);
        assertEquals("200.0 100.0", borrower.getRemainingAmt() + " " + borrower.getRecoveredAmt());
        UserDetails user = read("users/" + uid, UserDetails.class);
        // User totals add to the seeded ones: 50.0 + 100.0 = 150.0 recovered, and 5.0 + 12.5 =
        // 17.5 interest from EMI 1. With no bad debt, profit equals that interest.
        assertEquals("150.0 17.5 17.5", user.getRecoveredAmt() + " " + user.getRecoveredInt() + " " + user.getProfitAmt());
        // The collected EMI leaves the dashboard, with one row remaining.
        assertEquals(1, dues.getAdapter().getItemCount());
    }

    @Test
    public void borrowerScreenCollectsTheNextEmiAndTheLastOneClosesTheLoanAsPaid() {
        String uid = TestApp.signInWithProfile().getUserId();
        // A borrower with nothing outstanding; the loan is added through the UI below.
        LenderData.borrower(uid, "B1", "Ravi Kumar", 0.0);
        LenderData.user(uid).update("borrowerCount", 1);
        MainActivity activity = LenderData.start();
        FragmentManager manager = activity.getSupportFragmentManager();
        BorrowerDetailsFragment details = new BorrowerDetailsFragment();
        Bundle args = new Bundle();
        // The fragment is given the borrower id under BR_ID and the currency symbol under cCode.
        args.putString("BR_ID", "B1");
        args.putString("cCode", "₹");
        details.setArguments(args);
        details.show(manager, "BorrowerDetails");
        TestApp.idle();
        details.getView().findViewById(R.id.btnAddLoan).performClick();
        TestApp.idle();
        View addLoan = manager.findFragmentByTag("Add Loan").getView();
        // 1000 over two EMIs at 0 interest makes each EMI 500.00. Calculate is tapped before Save.
        field(addLoan, R.id.txt_loan_amt).setText("1000");
        field(addLoan, R.id.txt_tenure).setText("2");
        field(addLoan, R.id.txt_interest_rate).setText("0");
        addLoan.findViewById(R.id.btn_calculate).performClick();
        addLoan.findViewById(R.id.btn_save).performClick();
        TestApp.idle();

        // Each tap of Add Transaction opens the sheet on the next unpaid EMI, 1 and then 2, each
        // at 500.00.
        for (String emiId : new String[]{"1", "2"}) {
            details.getView().findViewById(R.id.btnAddTransaction).performClick();
            TestApp.idle();
            View sheet = manager.findFragmentByTag("AddTransaction").getView();
            assertEquals(emiId, field(sheet, R.id.emi_id).getText().toString());
            assertEquals("500.00", field(sheet, R.id.txt_emi_amt).getText().toString());
            save(sheet, "UPI");
        }
        LoanDetails loan = LenderData.loans(uid).get(0);
        // The second collection closes the loan: Paid, ended today, nothing pending, and three
        // transactions on record.
        assertEquals("Paid", loan.getLoanStatus());
        assertEquals(LenderData.day(0), loan.getLoanEndDate());
        assertEquals(0.0, loan.getPendingAmt(), 0);
        assertEquals(3, loan.getTransList().size());
        details.getView().findViewById(R.id.btnAddTransaction).performClick();
        TestApp.idle();
        // Once the loan is paid, Add Transaction opens no sheet.
        assertNull(manager.findFragmentByTag("AddTransaction"));
    }

    /**
     * Opens LoanDetailsDialog on the loan as read from the store at this moment, taps Pre Close,
     * and returns the PreClose sheet's view. The dialog stays open under the tag DetailsFragment.
     */
    private static View preClose(FragmentManager manager, String uid, String loanId) {
        LoanDetailsDialog details = new LoanDetailsDialog();
        Bundle args = new Bundle();
        args.putParcelable("LOAN", read("users/" + uid + "/Loans/" + loanId, LoanDetails.class));
        args.putString("cCode", "₹");
        details.setArguments(args);
        details.show(manager, "DetailsFragment");
        TestApp.idle();
        details.getView().findViewById(R.id.btn_pre_close).performClick();
        TestApp.idle();
        return manager.findFragmentByTag("PreClose").getView();
    }

    @Test
    public void loanDetailsCollectsSelectedEmisOrPreClosesWithBadDebtForAShortfall() {
        String uid = TestApp.signInWithProfile().getUserId();
        LenderData.borrower(uid, "B1", "Ravi Kumar", 400.4);
        for (String id : new String[]{"L1", "L2"}) {
            // Both loans have 200.3 pending, EMI 1 already paid, and EMIs 2 and 3 open at 100.0
            // with 10.0 interest each.
            LenderData.loan(uid, id, "B1", "Unpaid", 200.3,
                    emi(1, -30, 100.0, 10.0, true), emi(2, 0, 100.0, 10.0, false), emi(3, 30, 100.0, 10.0, false));
        }
        // A lender's totals may be missing
        LenderData.user(uid).update("borrowerCount", 1, "loanCount", 2, "recoveredInt", null);
        MainActivity activity = LenderData.start();
        FragmentManager manager = activity.getSupportFragmentManager();

        // L1's pre-close sheet opens first. The EMI collection below runs from the same details
        // dialog and is dismissed without saving.
        View sheet = preClose(manager, uid, "L1");
        RecyclerView emis = manager.findFragmentByTag("DetailsFragment").getView().findViewById(R.id.brLoanEmiDetRecycler);
        LenderData.layout(emis);
        emis.getChildAt(1).performClick();
        emis.getChildAt(0).performClick();
        manager.findFragmentByTag("DetailsFragment").getView().findViewById(R.id.btn_collect_emi).performClick();
        TestApp.idle();
        DialogFragment collect = (DialogFragment) manager.findFragmentByTag("Collect EMI");
        // Two rows selected in the details list, clicked in reverse order, appear in the Collect
        // EMI sheet as 2,3.
        assertEquals("2,3", field(collect.getView(), R.id.emi_id).getText().toString());
        collect.dismiss();

        // The pre-close amount starts at the two open EMIs, 2 × 100.00, rather than the 200.3
        // pending, and it stays editable.
        assertEquals("200.00", field(sheet, R.id.txt_emi_amt).getText().toString());
        assertTrue(field(sheet, R.id.txt_emi_amt).isEnabled());
        field(sheet, R.id.txt_emi_amt).setText("250");
        // Bad debt tracks the amount: 200.00 − 250 = −50.00, which save refuses with a toast.
        assertEquals("-50.00", field(sheet, R.id.txt_bad_debt_amt).getText().toString());
        save(sheet, "Cash");
        assertEquals("Negative BadDebt", ShadowToast.getTextOfLatestToast());
        // An amount without a digit is none yet, and is not saved
        field(sheet, R.id.txt_emi_amt).setText(".");
        // A lone "." counts as zero, so bad debt shows the full 200.00.
        assertEquals("200.00", field(sheet, R.id.txt_bad_debt_amt).getText().toString());
        field(sheet, R.id.txt_emi_amt).setText("");
        // An empty amount is refused with an error on the amount field.
        save(sheet, "Cash");
        assertEquals("Provide amount", ((TextInputLayout) sheet.findViewById(R.id.txt_emi_amt)).getError());
        field(sheet, R.id.txt_emi_amt).setText("200");
        // Paying the full 200 pre-closes L1: EMI 3 is marked paid and nothing is pending.
        save(sheet, "Cash");
        LoanDetails loan = read("users/" + uid + "/Loans/L1", LoanDetails.class);
        assertEquals("PreClosed", loan.getLoanStatus());
        assertTrue(loan.getEmiList().get(2).isPaid());
        assertEquals(0.0, loan.getPendingAmt(), 0);

        sheet = preClose(manager, uid, "L2");
        // Paying 120 against 200 leaves 80 as bad debt. L2 becomes BadDebt, and EMI 2 is marked
        // bad debt rather than paid.
        field(sheet, R.id.txt_emi_amt).setText("120");
        save(sheet, "Cash");
        loan = read("users/" + uid + "/Loans/L2", LoanDetails.class);
        assertEquals("BadDebt", loan.getLoanStatus());
        assertTrue(loan.getEmiList().get(1).isBadDebt());
        assertFalse(loan.getEmiList().get(1).isPaid());
        assertEquals("0.0 120.0 80.0", loan.getPendingAmt() + " " + loan.getRecoveredAmt() + " " + loan.getBadDebtAmt());
        BorrowerDetails borrower = read("users/" + uid + "/Borrowers/B1", BorrowerDetails.class);
        // Borrower totals combine both loans: 200 + 120 = 320 recovered and 80 bad debt. Remaining
        // ends at 0.0 even though it was seeded at 400.4 against 200.3 pending per loan.
        assertEquals("0.0 320.0 80.0", borrower.getRemainingAmt() + " " + borrower.getRecoveredAmt() + " " + borrower.getBadDebtAmt());
        UserDetails user = read("users/" + uid, UserDetails.class);
        // The missing recoveredInt does not stop the update. Recovered and bad debt match the
        // borrower's totals, and profit comes out negative at −40.0.
        assertEquals("320.0 80.0 -40.0", user.getRecoveredAmt() + " " + user.getBadDebtAmt() + " " + user.getProfitAmt());
    }
}
