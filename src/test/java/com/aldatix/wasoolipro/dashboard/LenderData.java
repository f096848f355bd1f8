/*
 * Test helpers that write a lender's borrowers and loans straight into Firestore under
 * users/<uid>, read documents back, start MainActivity, and lay views out so tests can inspect
 * their rows. The read helpers and start() end with TestApp.idle, so callers get finished tasks
 * and a settled screen. The write helpers return without idling, so a test must idle or start the
 * activity before it depends on what they wrote.
 */
package com.aldatix.wasoolipro.dashboard;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Steps of the dashboard, collection and calculator tests: a lender's borrowers and loans in the store. */
public final class LenderData {

    // Dates as the app writes them, some days from today
    public static String day(int fromToday) {
        // The shift is applied to today's calendar, so negative values give past days and month or
        // year boundaries roll over.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Builds one EMI due dueInDays from today; loan() fills in its loan and borrower ids later.
     */
    public static EmiDetails emi(int id, int dueInDays, double total, double interest, boolean paid) {
        EmiDetails emi = new EmiDetails();
        emi.setEmiId(id);
        emi.setDueDate(day(dueInDays));
        emi.setTotalEmi(total);
        emi.setInterestAmt(interest);
        emi.setPaid(paid);
        return emi;
    }

    // Borrowers and loans are written as FirestoreRepository.saveBorrower and saveLoan write them
    public static void borrower(String uid, String id, String name, double remaining) {
        BorrowerDetails borrower = new BorrowerDetails();
        borrower.setBorrowerID(id);
        borrower.setBorrowerName(name);
        borrower.setCreatedOn(AppUtils.Companion.getCurrentTimestamp());
        borrower.setRemainingAmt(remaining);
        user(uid).collection("Borrowers").document(id).set(borrower);
    }

    /**
     * Every loan gets the borrower name Ravi Kumar whatever the borrowerId, and the due-EMI test
     * depends on that. Each EMI is tagged with this loan's and borrower's ids before it is added.
     * The document is written with set, so an existing loan with the same id is replaced.
     */
    public static LoanDetails loan(String uid, String id, String borrowerId, String status, double pending, EmiDetails... emis) {
        LoanDetails loan = new LoanDetails();
        loan.setLoanId(id);
        loan.setBorrowerId(borrowerId);
        loan.setBorrowerName("Ravi Kumar");
        loan.setLoanStatus(status);
        loan.setPendingAmt(pending);
        for (EmiDetails emi : emis) {
            emi.setLoanId(id);
            emi.setBorrowerId(borrowerId);
            loan.getEmiList().add(emi);
        }
        user(uid).collection("Loans").document(id).set(loan);
        return loan;
    }

    /**
     * Every lender-scoped document in these tests hangs off this users/<uid> reference.
     */
    public static DocumentReference user(String uid) {
        return FirebaseFirestore.getInstance().collection("users").document(uid);
    }

    public static <T> T read(String path, Class<T> type) {
        // get only starts the read; idling lets the task finish, since getResult on an unfinished
        // task throws. toObject gives null when the document does not exist.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().document(path).get();
        TestApp.idle();
        return task.getResult().toObject(type);
    }

    public static List<LoanDetails> loans(String uid) {
        // The query is read the same way as a single document, with one LoanDetails built per
        // returned document.
        Task<QuerySnapshot> task = user(uid).collection("Loans").get();
        TestApp.idle();
        List<LoanDetails> loans = new ArrayList<>();
        for (QueryDocumentSnapshot document : task.getResult()) {
            loans.add(document.toObject(LoanDetails.class));
        }
        return loans;
    }

    public static MainActivity start() {
        // Picasso's content provider is registered under the app's authority before the activity
        // is built, because Picasso takes its context from that provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.aldatix.wasoolipro.com.squareup.picasso");
        // setup drives the activity through create, start and resume; the idle that follows lets
        // its first store reads and fragment transactions settle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        return activity;
    }

    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Only the activity's own fragment list is searched, not child fragments. The first match
        // wins, and null means no such fragment is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static EditText field(View root, int id) {
        // The id must name a TextInputLayout; the EditText inside it is returned.
        return ((TextInputLayout) root.findViewById(id)).getEditText();
    }

    // Lays a list out on a phone-sized screen so that its rows exist
    public static void layout(View view) {
        // Both specs are EXACTLY, so the view takes this size whatever its layout params say.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
