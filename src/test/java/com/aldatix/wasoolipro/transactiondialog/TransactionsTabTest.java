/*
 * Exercises the main screen's Transactions tab over two loans, each with a Loan transaction some
 * days ago and a Recovery today, written through FirestoreRepository.saveLoan. Tests pick date
 * ranges through the toolbar filter and the Material range picker, type into the toolbar search,
 * and read the shown rows back as transaction ids from the tab's RecyclerView. They check
 * ordering, inclusive ends, the empty-state text, case-insensitive search and the detail dialog a
 * row opens. They also check that rows wait for the lender's document and its currency. Each test
 * signs in, writes the loans and opens the tab, in that order.
 */
package com.aldatix.wasoolipro.transactiondialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.adapter.TransactionAdapter;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.data.models.TransactionDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.remote.FirestoreRepository;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The main screen's Transactions tab on loans whose transactions are stored as the app writes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TransactionsTabTest {
    /**
     * Set by openTab. The helpers read views from the tab, and the toolbar and fragment manager
     * from the activity.
     */
    private MainActivity activity;
    private TransactionsFragment tab;

    @Before
    public void setUp() {
        // Registers Picasso's provider before any test builds MainActivity.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.aldatix.wasoolipro.com.squareup.picasso");
    }

    @Test
    public void listsFiltersSearchesAndOpensTransaction() {
        TestApp.signInWithProfile();
        writeLoans();
        openTab();

        // Today is the default range.
        assertEquals(day(0), field(R.id.trans_start_dt));
        assertEquals(day(0), field(R.id.trans_end_dt));
        // Only the two Recovery rows dated today fall in the default range.
        assertEquals(Arrays.asList("T2", "T4"), rows());

        pickRange(10, 0);
        assertEquals(day(10), field(R.id.trans_start_dt));
        // Ten days ago to today takes all four rows, oldest first: T1 (10 days), T3 (3 days), then
        // today's T2 and T4 in the order they were written.
        assertEquals(Arrays.asList("T1", "T3", "T2", "T4"), rows());
        // Loan rows are labelled in red and Recovery rows in a different colour. The amount cell
        // shows the currency symbol and two decimals.
        assertEquals("Loan", rowText(0, R.id.txtPending));
        assertEquals(Color.parseColor("#ea4d4d"), ((TextView) row(0).findViewById(R.id.txtPending)).getCurrentTextColor());
        assertEquals("Recovery", rowText(2, R.id.txtPending));
        assertEquals(Color.parseColor("#C3237C2C"), ((TextView) row(2).findViewById(R.id.txtPending)).getCurrentTextColor());
        assertEquals("₹ 250.00", rowText(2, R.id.pendingAmt));

        // Search narrows the ranged list to Ravi Kumar's T3 and T4. Row 1 is then T4, whose dialog
        // shows its id, borrower and amount.
        search("ravi");
        assertEquals(Arrays.asList("T3", "T4"), rows());

        row(1).performClick();
        TestApp.idle();
        // The detail dialog is registered under the tag BorrowerDetails.
        View details = ((TransactionDetailsDialog) activity.getSupportFragmentManager().findFragmentByTag("BorrowerDetails")).requireView();
        assertEquals("T4", ((TextView) details.findViewById(R.id.trans_id)).getText().toString());
        assertEquals("Ravi Kumar", ((TextView) details.findViewById(R.id.trans_borrower_name)).getText().toString());
        assertEquals("400.0", ((TextView) details.findViewById(R.id.trans_amount)).getText().toString());
    }

    @Test
    public void rangeKeepsBothEndsAndSortsByDate() {
        TestApp.signInWithProfile();
        writeLoans();
        openTab();

        // Oldest first across loans; same-day rows keep their order.
        pickRange(3, 0);
        assertEquals(Arrays.asList("T3", "T2", "T4"), rows());
        // The search hint counts the rows in range.
        assertEquals("Search Transaction (3)", text(R.id.txt_trans_search, true));
        pickRange(10, 3);
        // A range ending three days ago still includes T3 on that day and T1 at its start, so both
        // ends are inclusive.
        assertEquals(Arrays.asList("T1", "T3"), rows());
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.empty_trans).getVisibility());

        pickRange(9, 4);
        // Nine to four days ago holds no transaction, so the empty message names both ends.
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, tab.requireView().findViewById(R.id.empty_trans).getVisibility());
        assertEquals("No Transactions found between\n" + day(9) + " and " + day(4), text(R.id.empty_trans, false));
        // A one-day range words the message with "for" and a single date.
        pickRange(5, 5);
        assertEquals("No Transactions found for\n" + day(5), text(R.id.empty_trans, false));
    }

    @Test
    public void searchMatchesNameOrTypeInAnyCase() {
        TestApp.signInWithProfile();
        writeLoans();
        openTab();
        pickRange(10, 0);

        // Search matches the transaction type as well as the name, ignoring case. An empty query
        // brings back all four rows.
        search("LOAN");
        assertEquals(Arrays.asList("T1", "T3"), rows());
        search("asha");
        assertEquals(Arrays.asList("T1", "T2"), rows());
        search("");
        assertEquals(Arrays.asList("T1", "T3", "T2", "T4"), rows());
    }

    @Test
    public void listWaitsForTheLendersCurrency() {
        // Loans arrive before the lender's own document exists.
        String uid = TestApp.signIn();
        writeLoans();
        openTab();
        // With no currency yet, the list stays empty even though today's recoveries exist.
        assertEquals(0, rows().size());

        UserDetails user = new UserDetails();
        user.setUserId(uid);
        user.setName("Lender");
        user.setCurrencySymbol("₹");
        // Writing the lender's document with ₹ fills in the default range, and the currency
        // appears in the amount.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user);
        TestApp.idle();
        assertEquals(Arrays.asList("T2", "T4"), rows());
        assertEquals("₹ 250.00", rowText(0, R.id.pendingAmt));
    }

    /** Loans given ten and three days ago, each with a collection today, saved as the repository saves a loan. */
    private static void writeLoans() {
        FirestoreRepository repository = new FirestoreRepository();
        // T2 and T4 are dated today, T1 ten days ago and T3 three days ago.
        repository.saveLoan(loan("L1", "Asha Rao", transaction("T1", 10, "Loan", 1000.0), transaction("T2", 0, "Recovery", 250.0)));
        repository.saveLoan(loan("L2", "Ravi Kumar", transaction("T3", 3, "Loan", 2000.0), transaction("T4", 0, "Recovery", 400.0)));
        TestApp.idle();
    }

    /**
     * Copies the loan id and borrower name onto each transaction before adding it, so every stored
     * transaction carries its loan and borrower. This relies on getTransList returning a mutable
     * list.
     */
    private static LoanDetails loan(String id, String borrower, TransactionDetails... transactions) {
        LoanDetails loan = new LoanDetails();
        loan.setLoanId(id);
        loan.setBorrowerName(borrower);
        for (TransactionDetails transaction : transactions) {
            transaction.setLoanId(id);
            transaction.setBorrowerNm(borrower);
            loan.getTransList().add(transaction);
        }
        return loan;
    }

    private static TransactionDetails transaction(String id, int daysAgo, String type, double amount) {
        TransactionDetails transaction = new TransactionDetails();
        transaction.setTransId(id);
        transaction.setTransDt(day(daysAgo));
        transaction.setTransType(type);
        transaction.setTransAmt(amount);
        return transaction;
    }

    /**
     * The current time moved back by the given number of days. Calendar handles month and year
     * boundaries.
     */
    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    /** A date as the app stores and shows it. */
    private static String day(int days) {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(daysAgo(days));
    }

    private void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        ((ViewGroup) activity.findViewById(R.id.bottomNavigation)).getChildAt(3).performClick();
        TestApp.idle();
        // Keeps the last TransactionsFragment found after the click. If there is none, tab keeps
        // its earlier value and the later helpers fail.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TransactionsFragment) {
                tab = (TransactionsFragment) fragment;
            }
        }
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Opens the range picker from the menu, types both ends in its text input and confirms. */
    private void pickRange(int fromDaysAgo, int toDaysAgo) {
        // Runs the toolbar's filter_date action as if it were tapped, which shows the range
        // picker. The loop keeps the last MaterialDatePicker, and a null picker fails on
        // requireView.
        menu().performIdentifierAction(R.id.filter_date, 0);
        TestApp.idle();
        MaterialDatePicker<?> picker = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialDatePicker) {
                picker = (MaterialDatePicker<?>) fragment;
            }
        }
        View view = picker.requireView();
        // Switches the picker to text input so the dates can be typed.
        view.findViewById(R.id.mtrl_picker_header_toggle).performClick();
        TestApp.idle();
        // The picker's text input reads the locale's short date (en-US here).
        SimpleDateFormat input = new SimpleDateFormat("M/d/yyyy", Locale.getDefault());
        ((TextInputLayout) view.findViewById(R.id.mtrl_picker_text_input_range_start)).getEditText()
                .setText(input.format(daysAgo(fromDaysAgo)));
        ((TextInputLayout) view.findViewById(R.id.mtrl_picker_text_input_range_end)).getEditText()
                .setText(input.format(daysAgo(toDaysAgo)));
        // Idles after typing so the fields have taken the text before confirming.
        TestApp.idle();
        view.findViewById(R.id.confirm_button).performClick();
        TestApp.idle();
    }

    /** Types in the toolbar's search box; the adapter filters on its own thread, then on the main one. */
    private void search(String query) {
        ((SearchView) menu().findItem(R.id.main_search).getActionView()).setQuery(query, false);
        // Background loopers run first so the filter's result is posted. The main looper then
        // delivers it to the adapter.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        TestApp.idle();
    }

    /**
     * Reads the transaction id from each laid-out row's view holder. The assertion requires every
     * adapter item to have a view, which the tall h1200dp screen set on the class leaves room for.
     */
    private List<String> rows() {
        RecyclerView list = tab.requireView().findViewById(R.id.recovery_recycler);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.add(((TransactionAdapter.TransactionViewHolder) list.getChildViewHolder(list.getChildAt(i))).getTransaction().getTransId());
        }
        assertEquals(list.getAdapter().getItemCount(), ids.size());
        return ids;
    }

    private View row(int position) {
        // Child views are in layout order, so position counts shown rows from the top.
        return ((RecyclerView) tab.requireView().findViewById(R.id.recovery_recycler)).getChildAt(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private String field(int id) {
        return ((TextInputLayout) tab.requireView().findViewById(id)).getEditText().getText().toString();
    }

    /**
     * With hint true this returns the view's hint, as used for the search field's count, instead
     * of its text.
     */
    private String text(int id, boolean hint) {
        TextView view = tab.requireView().findViewById(id);
        return (hint ? view.getHint() : view.getText()).toString();
    }
}
