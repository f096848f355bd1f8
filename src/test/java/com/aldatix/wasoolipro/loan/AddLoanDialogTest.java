/*
 * Robolectric tests of the add-loan dialog, driven through the LoanSteps helpers: a borrower is
 * added, the loan form is opened, calculate fills it and runs it, and then the results, the
 * preview intent and the Firestore documents written on save are checked. One test follows a full
 * save and the totals it updates on the loan, the borrower and the lender. Another adds a loan on
 * top of seeded totals until the next one is refused. The third walks the field checks, the
 * payback choices a tenure offers, and a table of schedules.
 */
package com.aldatix.wasoolipro.loan;

import static com.aldatix.wasoolipro.loan.LoanSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.borrower.BorrowerDetailsFragment;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.reports.LoanPreviewReport;
import com.aldatix.wasoolipro.subscription.PremiumPlansSheet;
import com.aldatix.wasoolipro.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddLoanDialogTest {

    /**
     * Captured once when the class loads, before any test changes it.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void localeBack() {
        // Locale.setDefault is JVM-wide, so without this the German locale would leak into later
        // tests.
        Locale.setDefault(LOCALE);
    }

    @Test
    public void addsLoanFromBorrowerScreen() {
        MainActivity activity = start();
        addBorrower(activity);
        BorrowerDetailsFragment details = openBorrower(activity);
        View form = addLoanForm(activity, details);
        // The save and preview buttons stay hidden until a calculation has run.
        assertEquals(View.GONE, form.findViewById(R.id.btn_loan_cluster).getVisibility());

        // 1000 at 12% for 12 months, monthly: the monthly rate is 1%, so the EMI is 1000 × 0.01 ×
        // 1.01^12 / (1.01^12 − 1) = 88.85. The 12 payments total 1066.19, so interest is 66.19;
        // the last row takes up the one-cent rounding.
        calculate(form, "1000", "12", "12");
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_loan_cluster).getVisibility());
        assertEquals("88.85", text(form, R.id.txt_emi_details));
        assertEquals("66.19", text(form, R.id.txt_total_interest));

        form.findViewById(R.id.btn_preview).performClick();
        // The preview intent carries the 12-row schedule, the loan and the currency code as
        // extras.
        Intent preview = nextStarted(activity);
        assertEquals(LoanPreviewReport.class.getName(), preview.getComponent().getClassName());
        assertEquals(12, preview.<EmiDetails>getParcelableArrayListExtra("EMI").size());
        assertEquals(CURRENCY, preview.getStringExtra("cCode"));

        form.findViewById(R.id.btn_save).performClick();
        TestApp.idle();
        assertNull(addLoanDialog(activity));
        // The saved document is looked up by the id in the preview's Loan extra, so the save must
        // keep that same loan id.
        LoanDetails loan = read(user().collection("Loans").document(
                ((LoanDetails) preview.getParcelableExtra("Loan")).getLoanId()), LoanDetails.class);
        assertEquals("Unpaid", loan.getLoanStatus());
        assertEquals(12, loan.getEmiList().size());
        // The first transaction is the loan itself, for the principal.
        assertEquals("Loan", loan.getTransList().get(0).getTransType());
        assertEquals(1000.0, loan.getTransList().get(0).getTransAmt(), 0);
        // Borrower documents are keyed by the phone number used when the borrower was added.
        BorrowerDetails borrower = read(user().collection("Borrowers").document(PHONE), BorrowerDetails.class);
        assertEquals(1000.0, borrower.getLoanAmt(), 0);
        // The borrower's remaining amount is principal plus interest: 1000 + 66.19 = 1066.19.
        assertEquals(1066.19, borrower.getRemainingAmt(), 0);
        UserDetails lender = read(user(), UserDetails.class);
        assertEquals(1, (int) lender.getLoanCount());
        assertEquals(1066.19, lender.getRecoveryAmt(), 0);
        // The borrower screen's loan list and pending total pick up the new loan without being
        // reopened.
        assertEquals(1, details.recyclerView.getAdapter().getItemCount());
        assertTrue(text(details.requireView(), R.id.bd_total_pending).endsWith("1066.19"));
    }

    /** The user's totals grow by the saved loan; a Trial lender with 10 loans is refused. */
    @Test
    public void addLoanOfferAddsToTotalsUntilTrialQuota() {
        // A locale that writes a decimal comma changes nothing
        Locale.setDefault(Locale.GERMANY);
        MainActivity activity = start();
        // The seeded totals leave the lender one loan short of ten.
        user().update("loanCount", 9, "loanAmt", 5000.0, "intAmt", 400.0, "recoveryAmt", 5400.0);
        addBorrower(activity);
        // The snackbar shown after the borrower is added has an action that opens the add-loan
        // dialog.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.idle();
        AddLoanDialog dialog = addLoanDialog(activity);
        calculate(dialog.requireView(), "1000", "12", "12");
        dialog.requireView().findViewById(R.id.btn_save).performClick();
        TestApp.idle();
        UserDetails lender = read(user(), UserDetails.class);
        // The totals grow by the saved loan: count 9 + 1 = 10, amount 5000 + 1000 = 6000, recovery
        // 5400 + 1066.19 = 6466.19. The German decimal comma leaves these sums unchanged.
        assertEquals(10, (int) lender.getLoanCount());
        assertEquals(6000.0, lender.getLoanAmt(), 0.001);
        assertEquals(6466.19, lender.getRecoveryAmt(), 0.001);

        // A second loan for the same borrower, opened from the borrower screen, now meets the
        // quota.
        addLoanForm(activity, openBorrower(activity));
        dialog = addLoanDialog(activity);
        calculate(dialog.requireView(), "500", "10", "6");
        dialog.requireView().findViewById(R.id.btn_save).performClick();
        TestApp.idle();
        // The refusal snackbar is looked up in the dialog's own window, not the activity's.
        View window = dialog.requireDialog().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.quota_exausted), label(window, com.google.android.material.R.id.snackbar_text));
        // Nothing was written, so the count is still 10.
        assertEquals(10, (int) read(user(), UserDetails.class).getLoanCount());
        // The snackbar's action opens the premium plans sheet under the tag BillingBS.
        window.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.idle();
        assertTrue(fm(activity).findFragmentByTag("BillingBS") instanceof PremiumPlansSheet);
    }

    /**
     * Each field's check in order (a failed recalculation hides the earlier results), the payback
     * choices and dates a tenure gives, and the schedule for each payback and compounding.
     */
    @Test
    public void inputChecksPaybackChoicesAndSchedule() {
        MainActivity activity = start();
        addBorrower(activity);
        View form = addLoanForm(activity, openBorrower(activity));
        calculate(form, "1000", "12", "12");
        // A good calculation runs first, so the checks below can show that a failed one hides its
        // results.
        assertEquals(View.VISIBLE, form.findViewById(R.id.txt_emi_details).getVisibility());

        // Each call below leaves exactly one field empty or wrong, so the error shown belongs to
        // that field.
        calculate(form, "", "12", "12");
        assertEquals("Enter loan amount", field(form, R.id.txt_loan_amt).getError());
        assertEquals(View.GONE, form.findViewById(R.id.txt_emi_details).getVisibility());
        calculate(form, "1000", "12", "");
        assertEquals("Enter loan duration", field(form, R.id.txt_tenure).getError());
        calculate(form, "1000", "", "12");
        assertEquals("Enter interest rate", field(form, R.id.txt_interest_rate).getError());
        // A rate of 51 is refused as invalid, and the rate field is emptied rather than kept.
        calculate(form, "1000", "51", "12");
        assertEquals("Invalid Interest Rate", field(form, R.id.txt_interest_rate).getError());
        assertEquals("", text(form, R.id.txt_interest_rate));
        assertEquals(View.GONE, form.findViewById(R.id.txt_emi_details).getVisibility());

        // The payback choices shrink as the tenure grows: 7 for 11 months, 6 for 12 with Weekly
        // now first, and 5 for 18 with Yearly fourth.
        assertEquals(7, paybackChoices(form, "11"));
        assertEquals(6, paybackChoices(form, "12"));
        assertEquals("Weekly", payback(form).getAdapter().getItem(0));
        assertEquals(5, paybackChoices(form, "18"));
        assertEquals("Yearly", payback(form).getAdapter().getItem(3));
        // A tenure picks Monthly, first due a week from today; One Time is due after the tenure.
        assertEquals("Monthly", payback(form).getText().toString());
        // The loan date defaults to today.
        assertEquals(date(Calendar.DAY_OF_MONTH, 0), text(form, R.id.txt_loan_date));
        assertEquals(date(Calendar.DAY_OF_MONTH, 7), text(form, R.id.txt_emi_start_date));
        choose(form, R.id.txt_payback, "One Time");
        // With One Time, the single due date is the end of the tenure, 18 months from today.
        assertEquals(date(Calendar.MONTH, 18), text(form, R.id.txt_emi_start_date));
        // A tenure of 241 months offers no payback choices and clears both the tenure and the
        // payback fields.
        assertEquals(0, paybackChoices(form, "241"));
        assertEquals("", text(form, R.id.txt_tenure));
        assertEquals("", payback(form).getText().toString());

        // The schedule's EMI, rows, last row and due dates for each payback and compounding.
        // payback, compounding, rate, tenure, EMI, rows, second due date
        Object[][] cases = {
                {"Daily", "Monthly (APR)", "12", "1", 33.04, 31, "01-Feb-2025"},
                {"Weekly", "Monthly (APR)", "12", "12", 20.43, 52, "07-Feb-2025"},
                {"Half Monthly", "Monthly (APR)", "12", "12", 44.31, 24, "15-Feb-2025"},
                {"Monthly", "Monthly (APR)", "12", "12", 88.85, 12, "28-Feb-2025"},
                {"Quarterly", "Monthly (APR)", "12", "12", 269.22, 4, "30-Apr-2025"},
                {"Half Yearly", "Monthly (APR)", "12", "12", 546.60, 2, "31-Jul-2025"},
                {"Yearly", "Monthly (APR)", "12", "24", 597.01, 2, "31-Jan-2026"},
                {"One Time", "Monthly (APR)", "12", "6", 1061.52, 1, null},
                {"Monthly", "Annually (APY)", "12", "12", 88.56, 12, "28-Feb-2025"},
                {"Monthly", "Daily", "12", "12", 88.88, 12, "28-Feb-2025"},
                {"Monthly", "Monthly (APR)", "0", "12", 83.33, 12, "28-Feb-2025"},
        };
        // The amount is typed once; each case changes only the rate, tenure, payback, compounding
        // and start date.
        type(form, R.id.txt_loan_amt, "1000");
        for (Object[] c : cases) {
            // The label names the case in any failure message.
            String label = c[0] + " " + c[1] + " " + c[2];
            type(form, R.id.txt_interest_rate, (String) c[2]);
            type(form, R.id.txt_tenure, (String) c[3]);
            choose(form, R.id.txt_payback, (String) c[0]);
            choose(form, R.id.txt_compound, (String) c[1]);
            // Every case starts on 31-Jan-2025, the last day of a month, so month-based paybacks
            // show how later dates are clamped: monthly gives 28-Feb, quarterly 30-Apr and half
            // yearly 31-Jul.
            type(form, R.id.txt_emi_start_date, "31-Jan-2025");
            // Calculate must run before preview so that the preview carries this case's schedule.
            form.findViewById(R.id.btn_calculate).performClick();
            form.findViewById(R.id.btn_preview).performClick();
            Intent preview = nextStarted(activity);
            ArrayList<EmiDetails> emis = preview.getParcelableArrayListExtra("EMI");
            EmiDetails last = emis.get(emis.size() - 1);
            // The loan's end date must equal the last row's due date.
            assertEquals(label, last.getDueDate(), ((LoanDetails) preview.getParcelableExtra("Loan")).getEmiEndDate());
            // The EMI is checked to about a cent. In the zero-rate case it is 1000 / 12 = 83.33;
            // for One Time over 6 months it is 1000 × 1.01^6 = 1061.52.
            assertEquals(label, (double) c[4], emis.get(0).getTotalEmi(), 0.011);
            // The row count follows payback and tenure: 12 months weekly gives 52 rows, and one
            // month daily from 31-Jan gives 31.
            assertEquals(label, (int) c[5], emis.size());
            // The last row charges what is left plus its interest.
            assertEquals(label, last.getStartBal() + last.getInterestAmt(), last.getTotalEmi(), 0.011);
            // The balance after the last row must be exactly zero, with no tolerance.
            assertEquals(label, 0.0, last.getEndBal(), 0);
            assertEquals(label, "31-Jan-2025", emis.get(0).getDueDate());
            // One Time has a single row, so there is no second due date to check.
            if (c[6] != null) assertEquals(label, c[6], emis.get(1).getDueDate());
        }
    }

    /**
     * Passing false to setText sets the dropdown's text without filtering, so no suggestion popup
     * opens.
     */
    private static void choose(View form, int layoutId, String item) {
        ((AutoCompleteTextView) field(form, layoutId)).setText(item, false);
    }

    /**
     * Formats today, shifted by amount units of the given Calendar field, in the dd-MMM-yyyy form
     * the form displays.
     */
    private static String date(int field, int amount) {
        Calendar today = Calendar.getInstance();
        today.add(field, amount);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(today.getTime());
    }

    private static AutoCompleteTextView payback(View form) {
        return (AutoCompleteTextView) field(form, R.id.txt_payback);
    }

    /**
     * Typing a tenure rebuilds the payback adapter, so its count is read straight afterwards.
     */
    private static int paybackChoices(View form, String tenure) {
        type(form, R.id.txt_tenure, tenure);
        return payback(form).getAdapter().getCount();
    }
}
