/*
 * Robolectric tests of the loan calculator, which is opened from the dashboard toolbar. Fields are
 * filled directly through LenderData.field, calculate and then preview are clicked, and the
 * started intent and the result fields are checked. One test covers validation, the results, the
 * preview extras and clearing the form. The other runs a table of payback and compounding cases,
 * then a one-time payment. One test switches the default locale to German, so it is put back after
 * each test.
 */
package com.aldatix.wasoolipro.loan;

import static com.aldatix.wasoolipro.dashboard.LenderData.field;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.dashboard.LenderData;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.reports.LoanPreviewReport;
import com.aldatix.wasoolipro.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoanCalculatorFragmentTest {

    private static final Locale LOCALE = Locale.getDefault();

    /**
     * Locale.setDefault is process-wide, so the locale saved at class load is restored after every
     * test.
     */
    @After
    public void localeBack() {
        Locale.setDefault(LOCALE);
    }

    /**
     * Payback and compounding are set as plain text, so each must be written exactly as one of the
     * dropdown's labels.
     */
    private static void fill(View form, String amount, String tenure, String rate, String payback, String compound) {
        field(form, R.id.txt_loan_amt).setText(amount);
        field(form, R.id.txt_tenure).setText(tenure);
        field(form, R.id.txt_interest_rate).setText(rate);
        field(form, R.id.txt_payback).setText(payback);
        field(form, R.id.txt_compound).setText(compound);
    }

    /**
     * Runs the toolbar's calculator item as a menu action, then idles so the fragment transaction
     * completes before the calculator is found by its tag.
     */
    private static View openFromMenu(MainActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_calc, 0);
        TestApp.idle();
        return activity.getSupportFragmentManager().findFragmentByTag("LoanCalculator").getView();
    }

    /**
     * Returns the preview intent, or null if the preview started no activity.
     */
    private static Intent calculateAndPreview(MainActivity activity, View form) {
        form.findViewById(R.id.btn_calculate).performClick();
        form.findViewById(R.id.btn_preview).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void calculatorFromTheDashboardMenuComputesPreviewsAndResets() {
        // A locale that writes a decimal comma changes nothing
        Locale.setDefault(Locale.GERMANY);
        String uid = TestApp.signInWithProfile().getUserId();
        // The lender is given nonzero borrower and loan counts before the dashboard starts.
        LenderData.user(uid).update("borrowerCount", 1, "loanCount", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = LenderData.start();
        View form = openFromMenu(activity);

        // Calculating with an empty form stops at the amount check.
        form.findViewById(R.id.btn_calculate).performClick();
        assertEquals("Enter loan amount", field(form, R.id.txt_loan_amt).getError());
        // 1200 at 12% APY, monthly: the monthly rate is 1.12^(1/12) − 1 ≈ 0.9489%, so the EMI is
        // 1200 × r / (1 − 1/1.12) = 106.27. The 12 payments total 1275.29, of which 75.29 is
        // interest.
        fill(form, "1200", "12", "12", "Monthly", "Annually (APY)");
        // A borrower name typed here travels into the preview's Loan extra.
        field(form, R.id.txt_br_name).setText("Ravi Kumar");
        Intent preview = calculateAndPreview(activity, form);
        assertEquals("106.27", field(form, R.id.txt_emi_details).getText().toString());
        assertEquals("1275.29", field(form, R.id.txt_total_payment).getText().toString());
        assertEquals("75.29", field(form, R.id.txt_total_interest).getText().toString());
        assertEquals("12", field(form, R.id.txt_emi_count).getText().toString());

        assertEquals(LoanPreviewReport.class.getName(), preview.getComponent().getClassName());
        assertEquals("₹", preview.getStringExtra("cCode"));
        ArrayList<EmiDetails> emis = preview.getParcelableArrayListExtra("EMI");
        assertEquals(12, emis.size());
        LoanDetails loan = preview.getParcelableExtra("Loan");
        assertEquals("Ravi Kumar", loan.getBorrowerName());
        assertEquals(1200.0, loan.getLoanAmount(), 0);

        // Clear empties the fields, puts compounding back to Monthly (APR) and hides the results.
        form.findViewById(R.id.btn_clear).performClick();
        assertEquals("", field(form, R.id.txt_loan_amt).getText().toString());
        assertEquals("Monthly (APR)", field(form, R.id.txt_compound).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.txt_emi_details).getVisibility());
    }

    @Test
    public void emiAndScheduleDatesFollowPaybackAndCompounding() {
        TestApp.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = LenderData.start();
        View form = openFromMenu(activity);
        // payback, tenure, rate, compounding, EMI, payments, second due date
        String[][] cases = {
                {"Daily", "6", "12", "Monthly (APR)", "6.77", "183", "16-Jan-2030"},
                {"Weekly", "6", "12", "Daily", "47.61", "26", "22-Jan-2030"},
                {"Half Monthly", "6", "12", "Annually (APY)", "103.10", "12", "30-Jan-2030"},
                {"Monthly", "12", "12", "Monthly (APR)", "106.62", "12", "15-Feb-2030"},
                {"Quarterly", "6", "12", "Annually (APY)", "625.99", "2", "15-Apr-2030"},
                {"Half Yearly", "12", "12", "Monthly (APR)", "655.92", "2", "15-Jul-2030"},
                {"Yearly", "24", "12", "Annually (APY)", "710.04", "2", "15-Jan-2031"},
                {"Monthly", "12", "0", "Monthly (APR)", "100.00", "12", "15-Feb-2030"}};
        // Every case lends 1200 from 15-Jan-2030, so the second due date shows one payback step: a
        // day, a week, 15 days for half monthly, then one, three, six and twelve months.
        for (String[] c : cases) {
            fill(form, "1200", c[1], c[2], c[0], c[3]);
            // The start date is set after fill, because fill does not touch it.
            field(form, R.id.txt_emi_start_date).setText("15-Jan-2030");
            ArrayList<EmiDetails> emis = calculateAndPreview(activity, form).getParcelableArrayListExtra("EMI");
            // The case's payback names the assertion; the zero-rate monthly case expects 1200 / 12
            // = 100.00.
            assertEquals(c[0], c[4], field(form, R.id.txt_emi_details).getText().toString());
            // Payment counts follow the tenure: 6 months daily from 15-Jan-2030 is 183 days,
            // weekly is 26 and half monthly is 12.
            assertEquals(c[0], c[5], String.valueOf(emis.size()));
            assertEquals(c[0], "15-Jan-2030", emis.get(0).getDueDate());
            assertEquals(c[0], c[6], emis.get(1).getDueDate());
            // The balance after the last row must be exactly zero.
            assertEquals(c[0], 0.0, emis.get(emis.size() - 1).getEndBal(), 0);
        }
        // One Time: a single payment of the amount with half a year's interest, compounded
        fill(form, "1200", "6", "12", "One Time", "Annually (APY)");
        ArrayList<EmiDetails> once = calculateAndPreview(activity, form).getParcelableArrayListExtra("EMI");
        // 1200 × 1.12^0.5 = 1269.96, which is half a year of 12% APY paid in one go.
        assertEquals("1269.96", field(form, R.id.txt_emi_details).getText().toString());
        assertEquals(1, once.size());
    }
}
