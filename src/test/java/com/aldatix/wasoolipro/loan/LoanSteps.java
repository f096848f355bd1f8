/*
 * Drives the lender's main screen under Robolectric so loan tests can reach the add-loan form
 * through the same taps a user makes. start() must run first: it signs in, grants storage and
 * builds MainActivity, whose fragment manager every later step shows its dialogs on. addBorrower()
 * saves a borrower with PHONE, openBorrower() opens the borrower keyed by that same PHONE, and
 * addLoanForm() taps through to the "Add Loan" dialog; borrowerWithLoan() chains all of these. The
 * small helpers read and write fields inside TextInputLayouts and read the signed-in user's
 * Firestore document.
 */
package com.aldatix.wasoolipro.loan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.borrower.AddBorrowerDialog;
import com.aldatix.wasoolipro.borrower.BorrowerDetailsFragment;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Steps the loan tests share: a lender on the main screen, a borrower added through its dialog. */
final class LoanSteps {
    static final String PHONE = "9876543210";
    static final String CURRENCY = "₹";

    static MainActivity start() {
        // Picasso's provider is registered before the activity is built, so Picasso is initialised
        // by the time the screen loads images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.aldatix.wasoolipro.com.squareup.picasso");
        TestApp.signInWithProfile();
        // Granted before setup() so the permission already holds while MainActivity is created and
        // resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        return activity;
    }

    /** Saves a borrower through the add-borrower dialog, which then offers to add a loan. */
    static void addBorrower(MainActivity activity) {
        AddBorrowerDialog dialog = new AddBorrowerDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("BRLIST", new ArrayList<BorrowerDetails>());
        args.putString("CN", "IN");
        dialog.setArguments(args);
        dialog.show(fm(activity), "BorrowerAdd");
        TestApp.idle();
        // show() commits its transaction asynchronously, so requireView() is only safe after the
        // idle above has let the dialog attach.
        type(dialog.requireView(), R.id.txt_br_name, "Ravi Kumar");
        type(dialog.requireView(), R.id.txt_br_phone, PHONE);
        dialog.requireView().findViewById(R.id.btn_save).performClick();
        TestApp.idle();
    }

    /** Opens the borrower as the borrower list does. */
    static BorrowerDetailsFragment openBorrower(MainActivity activity) {
        BorrowerDetailsFragment details = new BorrowerDetailsFragment();
        Bundle args = new Bundle();
        // BR_ID is PHONE, the number addBorrower() types, so this only finds a borrower after
        // addBorrower() has saved one.
        args.putString("BR_ID", PHONE);
        args.putString("cCode", CURRENCY);
        details.setArguments(args);
        details.show(fm(activity), "BorrowerDetails");
        TestApp.idle();
        return details;
    }

    static AddLoanDialog addLoanDialog(MainActivity activity) {
        // Returns null when no fragment carries that tag, for example before the add-loan button
        // has been tapped.
        return (AddLoanDialog) fm(activity).findFragmentByTag("Add Loan");
    }

    /** Taps the borrower screen's add-loan button; returns the add-loan form. */
    static View addLoanForm(MainActivity activity, BorrowerDetailsFragment details) {
        details.requireView().findViewById(R.id.btnAddLoan).performClick();
        TestApp.idle();
        return addLoanDialog(activity).requireView();
    }

    /** Fills amount, rate and tenure (which picks "Monthly") and taps Calculate. */
    static void calculate(View form, String amount, String rate, String tenure) {
        type(form, R.id.txt_loan_amt, amount);
        type(form, R.id.txt_interest_rate, rate);
        type(form, R.id.txt_tenure, tenure);
        form.findViewById(R.id.btn_calculate).performClick();
        TestApp.idle();
    }

    /** A borrower with one saved loan of 1000 at 12% for 12 months, from the borrower's screen. */
    static BorrowerDetailsFragment borrowerWithLoan(MainActivity activity) {
        addBorrower(activity);
        BorrowerDetailsFragment details = openBorrower(activity);
        View form = addLoanForm(activity, details);
        // Amount 1000, rate 12 and tenure 12 give the loan that borrowerWithLoan() documents.
        calculate(form, "1000", "12", "12");
        form.findViewById(R.id.btn_save).performClick();
        TestApp.idle();
        return details;
    }

    static EditText field(View root, int layoutId) {
        // layoutId must name the TextInputLayout, not its inner EditText; any other view type
        // throws ClassCastException here.
        return ((TextInputLayout) root.findViewById(layoutId)).getEditText();
    }

    static void type(View root, int layoutId, String text) {
        field(root, layoutId).setText(text);
    }

    static String text(View root, int layoutId) {
        return field(root, layoutId).getText().toString();
    }

    static String label(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent nextStarted(MainActivity activity) {
        // Robolectric hands out each started intent once, so repeated calls walk through them in
        // order and return null when none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static DocumentReference user() {
        // Needs a signed-in user, as start() arranges; with none, getCurrentUser() is null and
        // this throws.
        return FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    static <T> T read(DocumentReference ref, Class<T> type) {
        Task<DocumentSnapshot> task = ref.get();
        // Firestore's get() completes asynchronously, and Task.getResult() throws while the task
        // is still pending, so the idle has to come first.
        TestApp.idle();
        // toObject() gives null when the document does not exist.
        return task.getResult().toObject(type);
    }

    static FragmentManager fm(MainActivity activity) {
        return activity.getSupportFragmentManager();
    }

    private LoanSteps() {
    }
}
