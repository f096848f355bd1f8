/*
 * Tests the Borrowers tab list and the ways of adding borrowers from it. Borrowers are seeded
 * through BorrowerSteps, then the list is checked for name order, pending amounts and search, and
 * borrowers are added by picking contacts, with the picker's result fed back through Robolectric's
 * activity shadow. Further tests cover re-adding a deleted borrower, the number of list emissions
 * per change, the trial limit that blocks both add routes until a premium subscription state is
 * written, and the long-press sheet with its report, call, remind and add-loan buttons.
 */
package com.aldatix.wasoolipro.borrower;

import static com.aldatix.wasoolipro.TestApp.idle;
import static com.aldatix.wasoolipro.borrower.BorrowerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.reports.BorrowerReport;
import com.aldatix.wasoolipro.subscription.PremiumPlansSheet;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.deepakkumardk.kontactpickerlib.KontactPicker;
import com.deepakkumardk.kontactpickerlib.model.MyContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BorrowerListTest {

    /** Picks "From Contacts" in the tab's menu and answers the contact picker with these. */
    private static void addFromContacts(MainActivity activity, MyContacts... contacts) {
        // The contacts item starts a picker for a result; the captured intent has to be
        // ACTION_PICK.
        menu(activity, R.id.add_borrower_contact);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picker's answer is an ArrayList of MyContacts under KontactPicker's
        // selected-contacts extra.
        Intent result = new Intent().putExtra(KontactPicker.EXTRA_SELECTED_CONTACTS, new ArrayList<>(Arrays.asList(contacts)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void listsSortedSearchesAndOpensDetails() {
        lender();
        borrower("Zara Khan", "9000000002", 500.0);
        borrower("Amit Rao", "9000000001", 0.0);
        MainActivity activity = borrowersTab();
        RecyclerView list = list(activity);
        // Zara was saved first, yet Amit is row 0: the list is ordered by name.
        assertEquals("Amit Rao", text(row(list, 0), R.id.borrowerName));
        // Zara's remaining 500.0 shows as "₹ 500.00".
        assertEquals("₹ 500.00", text(row(list, 1), R.id.pendingAmt));
        // Any balance due shows, however small
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.pendingAmt).getVisibility());
        // The row updates from the store write alone, without reopening the tab.
        update("Borrowers/9000000001", "remainingAmt", 0.5);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pendingAmt).getVisibility());

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.main_search).getActionView();
        // The lower-case query "zar" still matches "Zara Khan", leaving one row; an empty query
        // brings both back.
        search.setQuery("zar", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Zara Khan", text(row(list, 0), R.id.borrowerName));
        search.setQuery("", false);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // Once the search is cleared, row 1 is Zara again, and tapping it opens her details.
        row(list, 1).performClick();
        idle();
        assertEquals("Zara Khan", text(activity.getSupportFragmentManager().findFragmentByTag("BorrowerDetails").requireView(), R.id.bdBorrowerName));
    }

    @Test
    public void addsPickedContactsAndRefusesDuplicates() {
        lender();
        borrower("Amit Rao", "9000000001", 0.0);
        MainActivity activity = borrowersTab();
        // Ravi's number is new, but Amit R's is already held by Amit Rao, so only Ravi is written.
        addFromContacts(activity, new MyContacts("Ravi Das", "9000000002"), new MyContacts("Amit R", "9000000001"));
        BorrowerDetails ravi = read("Borrowers/9000000002", BorrowerDetails.class);
        assertEquals("Ravi Das", ravi.getBorrowerName());
        // The country code matches the IN that lender() stores on the profile.
        assertEquals("IN", ravi.getBorrowerCountryCode());
        assertEquals("Amit Rao", read("Borrowers/9000000001", BorrowerDetails.class).getBorrowerName());
        // The duplicate toast names the picked contact, not the stored borrower.
        assertEquals("Borrower Amit R already exists !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(2), read("", UserDetails.class).getBorrowerCount());

        addFromContacts(activity, new MyContacts("Sita Devi", "9000000003"));
        // After a successful add from contacts, the snackbar action opens Add Loan for the
        // borrower just added, Sita.
        snackbarAction(activity);
        Bundle addLoan = args(activity, "Add Loan");
        assertEquals("9000000003", ((BorrowerDetails) addLoan.getParcelable("BORROWER")).getBorrowerID());
        assertEquals("₹", addLoan.getString("cCode"));
    }

    @Test
    public void deletedBorrowerCanBeAddedAgain() {
        lender();
        BorrowerDetails amit = borrower("Amit Rao", "9000000001", 0.0);
        MainActivity activity = borrowersTab();
        // Removes Amit, with an empty loan list, straight through the view model and outside any
        // screen.
        new LoanViewModel().removeBorrower(amit, new ArrayList<>());
        idle();
        addFromContacts(activity, new MyContacts("Amit Rao", "9000000001"));
        // The same id can be written again after it has been deleted.
        assertEquals("Amit Rao", read("Borrowers/9000000001", BorrowerDetails.class).getBorrowerName());
    }

    @Test
    public void listIsHeardOnceHoweverOftenItIsAskedFor() {
        lender();
        MainActivity activity = borrowersTab();
        LoanViewModel model = new ViewModelProvider(activity).get(LoanViewModel.class);
        int[] emissions = {0};
        model.getBorrowers().observeForever(borrowers -> emissions[0]++);
        // Asking the same model for its borrowers a second time must not add a second stream of
        // updates.
        model.getBorrowers();
        idle();
        // Emissions from the first load are discarded, so only the single write below is counted.
        emissions[0] = 0;
        borrower("Amit Rao", "9000000001", 0.0);
        // One new borrower gives exactly one emission to the observer.
        assertEquals(1, emissions[0]);
    }

    @Test
    public void trialQuotaStopsAddsAndOffersPlans() {
        lender();
        // Five borrowers exist before the tab opens, filling the trial limit that the next steps
        // run into.
        for (int i = 1; i <= 5; i++) {
            borrower("Borrower " + i, "900000000" + i, 0.0);
        }
        MainActivity activity = borrowersTab();
        FragmentManager fm = activity.getSupportFragmentManager();
        // A count of 5 still passes, so the sixth is added and the contacts after it are dropped.
        addFromContacts(activity, new MyContacts("Six", "9000000006"), new MyContacts("Seven", "9000000007"));
        assertNotNull(read("Borrowers/9000000006", BorrowerDetails.class));
        assertNull(read("Borrowers/9000000007", BorrowerDetails.class));

        // With six borrowers neither add route does anything: no add dialog is shown and no picker
        // is started.
        menu(activity, R.id.add_borrower_own);
        menu(activity, R.id.add_borrower_contact);
        assertNull(fm.findFragmentByTag("BorrowerAdd"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The snackbar shown on refusal opens the premium plans sheet, tagged BillingBS.
        snackbarAction(activity);
        assertTrue(fm.findFragmentByTag("BillingBS") instanceof PremiumPlansSheet);

        // Writing a premium subscription state to the profile lifts the limit, so the add dialog
        // opens again.
        update("", "subsState", "wasooli_premium");
        menu(activity, R.id.add_borrower_own);
        assertTrue(fm.findFragmentByTag("BorrowerAdd") instanceof AddBorrowerDialog);
    }

    /** Long-presses the first row and clicks this button of the sheet that opens. */
    private static void sheetAction(MainActivity activity, int button) {
        // A long press on the first row opens the bottom sheet for that borrower, which is
        // identified by the name it shows.
        row(list(activity), 0).performLongClick();
        idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("BottomSheetMenu").requireView();
        assertEquals("Amit Rao", text(sheet, R.id.action_br_name));
        sheet.findViewById(button).performClick();
        idle();
    }

    @Test
    public void sheetReportsCallsRemindsAndAddsLoan() {
        lender();
        loan(borrower("Amit Rao", "9000000001", 550.0), "L1", "Unpaid");
        MainActivity activity = borrowersTab();

        sheetAction(activity, R.id.fab_report);
        // The report intent targets BorrowerReport with the rupee code and Amit's single loan.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(BorrowerReport.class.getName(), report.getComponent().getClassName());
        assertEquals("₹", report.getStringExtra("cCode"));
        assertEquals(1, report.getParcelableArrayListExtra("LNLIST").size());

        sheetAction(activity, R.id.fab_call);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Call opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());
        sheetAction(activity, R.id.fab_remind);
        // Remind shares its text through a chooser; sharedText unwraps the text of the intent
        // inside it.
        assertTrue(sharedText(activity).startsWith("Dear Amit Rao, Reminder to pay remaining $ 550.0"));

        sheetAction(activity, R.id.fab_add_loan);
        // Add loan from the sheet passes the borrower and the currency code in the new fragment's
        // arguments.
        Bundle addLoan = args(activity, "Add Loan");
        assertEquals("9000000001", ((BorrowerDetails) addLoan.getParcelable("BORROWER")).getBorrowerID());
        assertEquals("₹", addLoan.getString("cCode"));
    }
}
