/*
 * Robolectric tests of the loan details dialog and of the loan and EMI list adapters. The dialog
 * tests open the first loan on the borrower screen set up by LoanSteps.borrowerWithLoan. They tick
 * EMI rows, press buttons and toolbar items, and check the transaction sheets, intents, toasts and
 * Firestore documents that follow. Changes to the loan are written straight to the store, and the
 * open dialog must redraw from them. The adapter test binds one row holder by hand to check that a
 * reused row is reset.
 */
package com.aldatix.wasoolipro.loan;

import static com.aldatix.wasoolipro.loan.LoanSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.ResourceIds;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.adapter.EmiListAdapter;
import com.aldatix.wasoolipro.adapter.LoanListAdapter;
import com.aldatix.wasoolipro.borrower.BorrowerDetailsFragment;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.reports.LoanDetailsReport;
import com.aldatix.wasoolipro.transactiondialog.TransactionAddFragment;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.google.firebase.firestore.DocumentReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LoanDetailsDialogTest {

    @Test
    public void loanDetailsFromBorrowerScreen() {
        MainActivity activity = start();
        LoanDetailsDialog dialog = openLoan(activity, borrowerWithLoan(activity));
        View root = dialog.requireView();
        // The summary shows the loan's rate and tenure, and the pending total is principal plus
        // interest, 1066.19.
        assertEquals("\tLoan Summary ( @12.0% for 12 Months )", label(root, R.id.summaryTxt));
        assertEquals("₹ 1066.19", text(root, R.id.bd_total_pending));
        View collect = root.findViewById(R.id.btn_collect_emi);
        // Collect stays disabled until an EMI is ticked.
        assertFalse(collect.isEnabled());

        RecyclerView emis = root.findViewById(R.id.brLoanEmiDetRecycler);
        assertEquals(12, emis.getAdapter().getItemCount());
        // A tap toggles a row's tick. Positions 2, 0 and 1 are ticked, then a second tap unticks
        // 1, leaving EMIs 1 and 3.
        row(emis, 2).performClick();
        row(emis, 0).performClick();
        row(emis, 1).performClick();
        row(emis, 1).performClick();
        assertTrue(collect.isEnabled());
        assertTrue(((CheckBox) row(emis, 0).findViewById(ResourceIds.isPaidCheckBox)).isChecked());
        collect.performClick();
        TestApp.idle();
        // The collect sheet gets the ticked EMIs in id order, under collection type Normal.
        assertEquals("[1, 3]", ids(activity, "Collect EMI"));
        assertEquals("Normal", sheet(activity, "Collect EMI").getString("COL_TYPE"));

        // The select-all box reports its result with a toast.
        root.findViewById(R.id.is_paid_all_chkbox).performClick();
        assertEquals("All Selected", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.btn_report).performClick();
        Intent report = nextStarted(activity);
        assertEquals(LoanDetailsReport.class.getName(), report.getComponent().getClassName());
        assertEquals(CURRENCY, report.getStringExtra("cCode"));

        // Call dials the borrower's phone number.
        menu(root, "Call");
        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL + " tel:" + PHONE, call.getAction() + " " + call.getDataString());
        menu(root, "Remind");
        // Remind starts a chooser; the reminder text sits in the intent it wraps under
        // EXTRA_INTENT.
        String reminder = ((Intent) nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(reminder, reminder.startsWith("Dear Ravi Kumar, Reminder to pay remaining $ 1066.19"));
        // A loan that still has an amount to recover cannot be deleted.
        menu(root, "Delete");
        assertEquals("Can't delete. Loan has pending recovery !!", ShadowToast.getTextOfLatestToast());
    }

    /** Summary and selection for each status; paid and bad-debt EMIs locked; delete once settled. */
    @Test
    public void summaryForEachStatusThenDelete() {
        MainActivity activity = start();
        LoanDetailsDialog dialog = openLoan(activity, borrowerWithLoan(activity));
        View root = dialog.requireView();
        // The loan document is found through the loan id the dialog shows.
        DocumentReference loanDoc = user().collection("Loans").document(label(root, R.id.ld_loan_id));
        LoanDetails loan = read(loanDoc, LoanDetails.class);
        // EMI 1 is marked paid and EMI 2 bad debt on a local copy. The copy is written back only
        // after a tick is placed, so the update can be seen clearing it.
        loan.getEmiList().get(0).setPaid(true);
        loan.getEmiList().get(1).setBadDebt(true);
        RecyclerView emis = root.findViewById(R.id.brLoanEmiDetRecycler);
        row(emis, 0).performClick();
        assertTrue(root.findViewById(R.id.btn_collect_emi).isEnabled());
        loanDoc.update("emiList", loan.getEmiList());
        TestApp.idle();
        // The change clears the ticks, and with them the collect button
        assertFalse(root.findViewById(R.id.btn_collect_emi).isEnabled());
        // After the update the paid EMI 1 is at the last position and the bad-debt EMI 2 at the
        // first. Both rows are disabled, and so is the paid row's checkbox.
        View paid = row(emis, 11);
        assertEquals("1 Paid", label(paid, ResourceIds.emiIdView) + " " + label(paid, ResourceIds.emiStatusView));
        assertFalse(paid.isEnabled() || paid.findViewById(ResourceIds.isPaidCheckBox).isEnabled());
        assertEquals("BadDebt", label(row(emis, 0), ResourceIds.emiStatusView));
        assertFalse(row(emis, 0).isEnabled());
        assertTrue(row(emis, 1).isEnabled());
        // Pre-close is pressed while the loan is still Unpaid.
        root.findViewById(R.id.btn_pre_close).performClick();
        TestApp.idle();
        // Pre-close takes the EMIs not yet paid, the bad-debt one included, in id order.
        assertEquals("[2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", ids(activity, "PreClose"));
        assertEquals("PreClose", sheet(activity, "PreClose").getString("COL_TYPE"));

        // status, icon shown, end-date label, end date written, end date shown, pre-close shown,
        // collect enabled by a tap on an open EMI
        Object[][] statuses = {
                {"Paid", R.id.ld_paid, "Paid On", "05-Jan-2026", "05-Jan-2026", View.GONE, false},
                {"PreClosed", R.id.ld_paid, "PreClosed On", "06-Jan-2026", "06-Jan-2026", View.GONE, false},
                {"BadDebt", R.id.ld_unpaid, "BadDebt On", "07-Jan-2026", "07-Jan-2026", View.GONE, false},
                {"Unpaid", R.id.ld_unpaid, "Unpaid Till", "08-Jan-2026", loan.getEmiEndDate(), View.VISIBLE, true},
        };
        // Each pass writes a status and an end date, then checks that the dialog redraws. Only
        // Unpaid keeps pre-close and lets a tap enable collect, and it shows the loan's EMI end
        // date instead of the written loanEndDate.
        for (Object[] s : statuses) {
            loanDoc.update("loanStatus", s[0], "loanEndDate", s[3]);
            TestApp.idle();
            String status = (String) s[0];
            assertEquals(status, label(root, R.id.ld_loan_status));
            assertEquals(status, View.VISIBLE, root.findViewById((int) s[1]).getVisibility());
            assertEquals(status, s[2], label(root, R.id.ld_txt_loan_end_dt));
            assertEquals(status, s[4], label(root, R.id.ld_loan_end_dt));
            assertEquals(status, (int) s[5], root.findViewById(R.id.btn_pre_close).getVisibility());
            // Row 1 holds an open EMI, so the loan status alone decides whether collect turns on.
            row(emis, 1).performClick();
            assertEquals(status, s[6], root.findViewById(R.id.btn_collect_emi).isEnabled());
        }

        // With status Paid and nothing pending, the loan may now be deleted.
        loanDoc.update("loanStatus", "Paid", "pendingAmt", 0.0);
        TestApp.idle();
        menu(root, "Delete");
        // Answering No in the confirmation dialog leaves the document in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertNotNull(read(loanDoc, LoanDetails.class));
        menu(root, "Delete");
        // The confirmation message names the loan id.
        assertTrue(label(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.msg).contains(loan.getLoanId()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TestApp.idle();
        // After Yes the document is gone, a toast names the loan and the borrower's first name,
        // and the dialog has closed.
        assertNull(read(loanDoc, LoanDetails.class));
        assertEquals("Loan " + loan.getLoanId() + " of Ravi deleted !", ShadowToast.getTextOfLatestToast());
        assertNull(fm(activity).findFragmentByTag("DetailsFragment"));
    }

    /** A recycled loan or EMI row shows its new unpaid item as it is, not as the row it last held. */
    @Test
    public void loanListRowRecycledForUnpaidLoan() {
        MainActivity activity = start();
        ArrayList<LoanDetails> loans = new ArrayList<>();
        // Three loans with the same pending amount and one blank EMI each, differing only in
        // status.
        for (String status : new String[]{"Unpaid", "Paid", "BadDebt"}) {
            LoanDetails loan = new LoanDetails();
            loan.setLoanStatus(status);
            loan.setPendingAmt(250.0);
            loan.getEmiList().add(new EmiDetails());
            loans.add(loan);
        }
        // The adapter is driven by hand with a single holder, reused the way a RecyclerView reuses
        // a row.
        LoanListAdapter adapter = new LoanListAdapter(loans, CURRENCY, loan -> Unit.INSTANCE);
        LoanListAdapter.LoanViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        View row = holder.itemView;
        TextView amount = row.findViewById(R.id.n_next_emi_amt);
        // The colour before any bind is taken as the unpaid look to compare against.
        int unpaidColour = amount.getCurrentTextColor();
        // The holder is bound to the Paid loan, then the BadDebt loan, and each time back to the
        // Unpaid one, which must lose whatever the other status set.
        for (int recycled = 1; recycled <= 2; recycled++) {
            adapter.onBindViewHolder(holder, recycled);
            adapter.onBindViewHolder(holder, 0);
            assertEquals("Pending ₹ 250.0", label(row, R.id.n_pending_head) + " " + label(row, R.id.n_pending_amount));
            // The next-EMI amount shows the blank EMI's total of 0.0.
            assertEquals("₹ 0.0", amount.getText().toString());
            assertEquals(unpaidColour, amount.getCurrentTextColor());
        }

        // A ticked unpaid EMI row, recycled for another unpaid EMI, comes back unticked
        ArrayList<EmiDetails> emis = new ArrayList<>();
        emis.add(new EmiDetails());
        emis.add(new EmiDetails());
        EmiListAdapter emiAdapter = new EmiListAdapter(emis, emi -> Unit.INSTANCE);
        EmiListAdapter.EmiViewHolder emiHolder = emiAdapter.onCreateViewHolder(new FrameLayout(activity), 0);
        View emiRow = ((RecyclerView.ViewHolder) emiHolder).itemView;
        emiAdapter.onBindViewHolder(emiHolder, 0);
        // Tapping the bound row ticks its checkbox.
        emiRow.performClick();
        CheckBox tick = emiRow.findViewById(ResourceIds.isPaidCheckBox);
        assertTrue(tick.isChecked());
        // Binding the same holder to the second, never-ticked EMI must clear the tick.
        emiAdapter.onBindViewHolder(emiHolder, 1);
        assertFalse(tick.isChecked());
    }

    /**
     * Taps the first loan on the borrower screen and returns the dialog opened under the tag
     * DetailsFragment, or null if none opened.
     */
    private static LoanDetailsDialog openLoan(MainActivity activity, BorrowerDetailsFragment details) {
        row(details.recyclerView, 0).performClick();
        TestApp.idle();
        return (LoanDetailsDialog) fm(activity).findFragmentByTag("DetailsFragment");
    }

    /**
     * A 20000-pixel-tall layout gives every row of these short lists a view holder; a position
     * never laid out has no holder, and itemView would then throw.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The arguments TransactionAddFragment was opened with. */
    private static Bundle sheet(MainActivity activity, String tag) {
        // A missing sheet makes the cast fail or the call throw, rather than returning null.
        return ((TransactionAddFragment) fm(activity).findFragmentByTag(tag)).requireArguments();
    }

    /**
     * Lists the EmiIds of the sheet's EMI_LIST in the order the sheet received them, as a string
     * such as [1, 3].
     */
    private static String ids(MainActivity activity, String tag) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Object emi : sheet(activity, tag).getParcelableArrayList("EMI_LIST")) ids.add(((EmiDetails) emi).getEmiId());
        return ids.toString();
    }

    /**
     * Runs every toolbar item whose title matches exactly, then idles so any store work it starts
     * completes.
     */
    private static void menu(View root, String title) {
        MenuBuilder menu = (MenuBuilder) ((Toolbar) root.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) menu.performItemAction(item, 0);
        }
        TestApp.idle();
    }
}
