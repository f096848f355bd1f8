/*
 * Exercises the borrower details screen that opens when a row of the Borrowers tab is tapped: its
 * totals and KYC markers, its loan list, the toolbar actions (call, remind, delete), the report,
 * collect and add-loan buttons, and the edit and KYC image dialogs opened from the borrower
 * header. openDetails stores the activity and fragment manager in fields, so the assertions after
 * it find fragments by tag through them. Data is seeded with the BorrowerSteps helpers, whose
 * loans carry EMI 1 paid and EMI 2 unpaid.
 */
package com.aldatix.wasoolipro.borrower;

import static com.aldatix.wasoolipro.TestApp.idle;
import static com.aldatix.wasoolipro.borrower.BorrowerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.reports.BorrowerReport;
import com.aldatix.wasoolipro.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BorrowerDetailsTest {
    /**
     * Set by openDetails, or directly by a test that has to stop before idle(); later steps look
     * fragments up through fm.
     */
    private MainActivity activity;
    private FragmentManager fm;

    /** Opens the Borrowers tab and taps the borrower at this list position. */
    private View openDetails(int position) {
        activity = borrowersTab();
        fm = activity.getSupportFragmentManager();
        row(list(activity), position).performClick();
        idle();
        return fm.findFragmentByTag("BorrowerDetails").requireView();
    }

    @Test
    public void showsTotalsLoansAndRunsActions() {
        lender();
        loan(borrower("Amit Rao", "9000000001", 550.0), "L1", "Unpaid");
        View root = openDetails(0);
        // The 550.0 seeded as the remaining amount shows as the rupee sign with two decimals, "₹
        // 550.00".
        assertEquals("₹ 550.00", field(root, R.id.bd_total_pending));
        // A borrower saved without KYC shows the red KYC marker.
        assertEquals(View.VISIBLE, root.findViewById(R.id.bdKycImageRed).getVisibility());

        row(root.findViewById(R.id.brLoanDetRecycler), 0).performClick();
        idle();
        // Tapping a loan row opens DetailsFragment with that loan under "LOAN".
        assertEquals("L1", ((LoanDetails) args(activity, "DetailsFragment").getParcelable("LOAN")).getLoanId());

        menu(root, "Call");
        assertEquals("tel:9000000001", shadowOf(activity).getNextStartedActivity().getDataString());
        menu(root, "Remind");
        assertTrue(sharedText(activity).startsWith("Dear Amit Rao, Reminder to pay remaining $ 550.0"));

        // The storage permission is granted before the report button is pressed; the started
        // intent then targets BorrowerReport with the currency code and the single loan in LNLIST.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.btnReport).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(BorrowerReport.class.getName(), report.getComponent().getClassName());
        assertEquals("₹", report.getStringExtra("cCode"));
        assertEquals(1, report.getParcelableArrayListExtra("LNLIST").size());

        // Collect opens on the next unpaid EMI of the unpaid loan.
        root.findViewById(R.id.btnAddTransaction).performClick();
        idle();
        // loan() marks EMI 1 paid, so the collect sheet opens on EMI 2.
        assertEquals("2", field(fm.findFragmentByTag("AddTransaction").requireView(), R.id.emi_id));
        root.findViewById(R.id.btnAddLoan).performClick();
        idle();
        assertEquals("₹", args(activity, "Add Loan").getString("cCode"));
    }

    @Test
    public void deletesOnlySettledBorrowerWithItsLoansAfterYes() {
        lender();
        loan(borrower("Amit Rao", "9000000001", 550.0), "L1", "Unpaid");
        BorrowerDetails settled = borrower("Zara Khan", "9000000002", 0.0);
        loan(settled, "L2", "Paid");
        loan(settled, "L3", "Paid");

        // Rows follow name order, so row 0 is Amit with 550 pending: the delete is refused by
        // toast and no dialog with a yes button appears.
        menu(openDetails(0), "Delete");
        assertEquals("Can't delete. Borrower has pending loans !!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));

        View root = openDetails(1);
        root.findViewById(R.id.btnAddTransaction).performClick();
        // Both of Zara's loans are Paid, so collect finds nothing, even though each still holds an
        // unpaid EMI 2.
        assertEquals("No pending EMI to collect !!", ShadowToast.getTextOfLatestToast());
        menu(root, "Delete");
        // Answering no leaves the borrower stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        idle();
        assertNotNull(read("Borrowers/9000000002", BorrowerDetails.class));
        menu(root, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idle();
        // The toast names her as "Zara", not "Zara Khan"; she and both her loans are removed,
        // Amit's L1 stays, and the details screen closes.
        assertEquals("Borrower Zara deleted !", ShadowToast.getTextOfLatestToast());
        assertNull(read("Borrowers/9000000002", BorrowerDetails.class));
        assertNull(read("Loans/L2", LoanDetails.class));
        assertNull(read("Loans/L3", LoanDetails.class));
        assertNotNull(read("Loans/L1", LoanDetails.class));
        assertNull(fm.findFragmentByTag("BorrowerDetails"));
    }

    @Test
    public void deleteAndCollectBeforeTheDataArrivesDoNothing() {
        lender();
        borrower("Amit Rao", "9000000001", 0.0);
        activity = borrowersTab();
        fm = activity.getSupportFragmentManager();
        row(list(activity), 0).performClick();
        // Only the fragment transaction is run, not idle(), so the screen is shown before its data
        // arrives; collect then only toasts and delete shows no confirm dialog.
        fm.executePendingTransactions();
        View root = fm.findFragmentByTag("BorrowerDetails").requireView();
        root.findViewById(R.id.btnAddTransaction).performClick();
        menu(root, "Delete");
        assertEquals("No pending EMI to collect !!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
    }

    @Test
    public void editsBorrowerAndCarriesNameAndPhoneToItsLoans() {
        lender();
        loan(borrower("Amit Rao", "9000000001", 550.0), "L1", "Unpaid");
        loan(borrower("Zara Khan", "9000000002", 0.0), "L2", "Unpaid");
        // Tapping the borrower header opens the edit dialog, which is registered under the tag
        // "Add Loan".
        openDetails(0).findViewById(R.id.bdBorrowerLayout).performClick();
        idle();
        View root = fm.findFragmentByTag("Add Loan").requireView();
        type(root, R.id.txt_br_name, "Amit Kumar");
        type(root, R.id.txt_br_phone, "9111111111");
        type(root, R.id.txt_br_pincode, "560001");
        root.findViewById(R.id.btn_save).performClick();
        idle();

        // The record is still read from its original id path, although its phone has changed to
        // 9111111111.
        BorrowerDetails saved = read("Borrowers/9000000001", BorrowerDetails.class);
        assertEquals("Amit Kumar", saved.getBorrowerName());
        assertEquals("9111111111", saved.getBorrowerContactNo());
        assertEquals("560001", saved.getBorrowerPinCode());
        // The new name and phone are copied only onto this borrower's loan L1; Zara's L2 keeps her
        // name.
        LoanDetails loan = read("Loans/L1", LoanDetails.class);
        assertEquals("Amit Kumar", loan.getBorrowerName());
        assertEquals("9111111111", loan.getBorrowerPhone());
        assertEquals("Zara Khan", read("Loans/L2", LoanDetails.class).getBorrowerName());
        // The open details screen shows the new name without being reopened.
        assertEquals("Amit Kumar", text(fm.findFragmentByTag("BorrowerDetails").requireView(), R.id.bdBorrowerName));
    }

    @Test
    public void kycViewerUploadsNewImage() {
        lender();
        borrower("Amit Rao", "9000000001", 0.0);
        // Writes the KYC fields, including an image URL, straight onto the record, so the details
        // screen shows the green marker.
        update("Borrowers/9000000001", "borrowerKycReq", true, "borrowerKycDocType", "Passport",
                "borrowerKycDocID", "P123", "borrowerKycDocImg", "file:///none/kyc.png");
        View details = openDetails(0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.bdKycImageGreen).getVisibility());
        details.findViewById(R.id.bdBorrowerLayout).performClick();
        idle();
        fm.findFragmentByTag("Add Loan").requireView().findViewById(R.id.img_kyc_doc).performClick();
        idle();
        // The image tap opens KycImageViewerDialog; its "Change Image" item starts the picker that
        // is answered next.
        menu(((KycImageViewerDialog) fm.findFragmentByTag("KycImage")).requireView(), "Change Image");
        pickImage(activity, "wasooli_new_logo");
        String url = read("Borrowers/9000000001", BorrowerDetails.class).getBorrowerKycDocImg();
        // The upload replaces the stored URL with a file: URL ending in KycDocument and the
        // borrower id; url doubles as the failure message.
        assertTrue(url, url.startsWith("file:/") && url.endsWith("/KycDocument/9000000001"));
    }
}
