package com.aldatix.wasoolipro.borrower;

import static com.aldatix.wasoolipro.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/** Steps the borrower tests share: a signed-in lender, the Borrowers tab, views and the store. */
final class BorrowerSteps {
    static String uid;

    /** A signed-in lender on the trial, whose profile holds a country, as a first sign-in writes. */
    static void lender() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.aldatix.wasoolipro.com.squareup.picasso");
        uid = TestApp.signInWithProfile().getUserId();
        update("", "countryNmCode", "IN");
    }

    private static DocumentReference doc(String path) {
        return FirebaseFirestore.getInstance().document("users/" + uid + (path.isEmpty() ? "" : "/" + path));
    }

    static void update(String path, String field, Object value, Object... more) {
        doc(path).update(field, value, more);
        idle();
    }

    /** The stored document users/{uid}/path as the given type; null when there is none. */
    static <T> T read(String path, Class<T> type) {
        Object[] value = new Object[1];
        doc(path).get().addOnSuccessListener(snapshot -> value[0] = snapshot.toObject(type));
        idle();
        return type.cast(value[0]);
    }

    /** Saves a borrower through the view model, as the add dialogs do. */
    static BorrowerDetails borrower(String name, String phone, double remaining) {
        BorrowerDetails borrower = new BorrowerDetails();
        borrower.setBorrowerName(name);
        borrower.setBorrowerContactNo(phone);
        borrower.setBorrowerID(phone);
        borrower.setCreatedOn(AppUtils.Companion.getCurrentTimestamp());
        borrower.setRemainingAmt(remaining);
        new LoanViewModel().addBorrower(borrower);
        idle();
        return borrower;
    }

    /** Saves a loan of the borrower with EMIs 1 (paid) and 2 (unpaid) through the view model. */
    static void loan(BorrowerDetails borrower, String loanId, String status) {
        LoanDetails loan = new LoanDetails();
        loan.setLoanId(loanId);
        loan.setBorrowerId(borrower.getBorrowerID());
        loan.setBorrowerName(borrower.getBorrowerName());
        loan.setBorrowerPhone(borrower.getBorrowerContactNo());
        loan.setLoanStatus(status);
        for (int i = 1; i <= 2; i++) {
            EmiDetails emi = new EmiDetails();
            emi.setEmiId(i);
            emi.setLoanId(loanId);
            emi.setBorrowerId(borrower.getBorrowerID());
            emi.setDueDate("01-Jan-2030");
            emi.setPaid(i == 1);
            loan.getEmiList().add(emi);
        }
        new LoanViewModel().addLoan(loan);
        idle();
    }

    /** Starts the main screen and opens its Borrowers tab through the bottom navigation. */
    static MainActivity borrowersTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewGroup) activity.findViewById(R.id.bottomNavigation)).getChildAt(1).performClick();
        idle();
        return activity;
    }

    static RecyclerView list(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BorrowerListFragment)
                .map(f -> ((BorrowerListFragment) f).recyclerView).findFirst().get();
    }

    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Clicks a menu item of the activity's action bar by id. */
    static void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Clicks the menu item with this title in the toolbar of a dialog's view. */
    static void menu(View root, String title) {
        MenuBuilder menu = (MenuBuilder) ((Toolbar) root.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performItemAction(menu.getItem(i), 0);
            }
        }
        idle();
    }

    static void snackbarAction(MainActivity activity) {
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    static Bundle args(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireArguments();
    }

    static String sharedText(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextInputLayout) root.findViewById(id)).getEditText().setText(text);
    }

    static String field(View root, int id) {
        return ((TextInputLayout) root.findViewById(id)).getEditText().getText().toString();
    }

    /** Answers the last image picker with an app image (a file: Uri needs java.io opened to Robolectric). */
    static void pickImage(MainActivity activity, String drawable) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri image = Uri.parse("android.resource://" + activity.getPackageName() + "/drawable/" + drawable);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        idle();
    }
}
