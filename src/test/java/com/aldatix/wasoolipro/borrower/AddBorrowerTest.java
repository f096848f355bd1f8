/*
 * Drives the add-borrower dialog of the Borrowers tab under Robolectric and checks what reaches
 * the store. The first test fills every field, including a photo and a KYC image answered through
 * the picker, and expects the saved record, a borrower count of 1 and a snackbar that leads to Add
 * Loan. The second presses save after each field in turn, reads each validation message and ends
 * on a phone number that is already taken.
 */
package com.aldatix.wasoolipro.borrower;

import static com.aldatix.wasoolipro.TestApp.idle;
import static com.aldatix.wasoolipro.borrower.BorrowerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddBorrowerTest {

    /**
     * Reads the error set on the EditText inside a TextInputLayout; String.valueOf turns a missing
     * error into the text "null", so the assertion fails with a readable mismatch rather than a
     * NullPointerException.
     */
    private static String error(View root, int id) {
        return String.valueOf(((TextInputLayout) root.findViewById(id)).getEditText().getError());
    }

    @Test
    public void addsBorrowerWithPhotoAndKycFromEmptyList() {
        lender();
        MainActivity activity = borrowersTab();
        FragmentManager fm = activity.getSupportFragmentManager();
        activity.findViewById(R.id.addBorrowerSheet).performClick();
        // The add button opens a popup menu; the newest shadowed popup is fetched and its listener
        // is handed the own-entry item directly, as a tap on it would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.add_borrower_own));
        idle();
        View root = fm.findFragmentByTag("BorrowerAdd").requireView();
        type(root, R.id.txt_br_name, "Amit Rao");
        type(root, R.id.txt_br_phone, "9000000001");
        root.findViewById(R.id.brImage).performClick();
        // Each image tap starts a content picker, which pickImage checks and answers with a
        // bundled drawable.
        pickImage(activity, "ic_user_profile");
        root.findViewById(R.id.chkbox_is_kyc).performClick();
        root.findViewById(R.id.img_kyc_doc).performClick();
        pickImage(activity, "wasooli_new_logo");
        type(root, R.id.txt_kyc_docType, "Passport");
        type(root, R.id.txt_kyc_docId, "P123");
        root.findViewById(R.id.btn_save).performClick();
        idle();

        BorrowerDetails saved = read("Borrowers/9000000001", BorrowerDetails.class);
        assertEquals("Amit Rao", saved.getBorrowerName());
        assertTrue(saved.getBorrowerKycReq());
        assertEquals("Passport", saved.getBorrowerKycDocType());
        assertEquals("P123", saved.getBorrowerKycDocID());
        // Both stored image URLs end in a folder name followed by the borrower id, which is the
        // phone number, e.g. .../BorrowerImage/9000000001.
        assertTrue(saved.getBorrowerImage().endsWith("/BorrowerImage/9000000001"));
        assertTrue(saved.getBorrowerKycDocImg().endsWith("/KycDocument/9000000001"));
        assertEquals(Integer.valueOf(1), read("", UserDetails.class).getBorrowerCount());
        assertNull(fm.findFragmentByTag("BorrowerAdd"));
        snackbarAction(activity);
        Bundle addLoan = args(activity, "Add Loan");
        assertEquals("9000000001", ((BorrowerDetails) addLoan.getParcelable("BORROWER")).getBorrowerID());
        assertEquals("\u20B9", addLoan.getString("cCode"));
    }

    @Test
    public void checksFieldsInOrderAndRefusesDuplicate() {
        lender();
        borrower("Amit Rao", "9000000001", 0.0);
        MainActivity activity = borrowersTab();
        menu(activity, R.id.add_borrower_own);
        AddBorrowerDialog dialog = (AddBorrowerDialog) activity.getSupportFragmentManager().findFragmentByTag("BorrowerAdd");
        View root = dialog.requireView();
        View save = root.findViewById(R.id.btn_save);
        save.performClick();
        // With every field blank only the name is flagged; each later check is reached only once
        // the fields before it are filled.
        assertEquals("Borrower Name required", error(root, R.id.txt_br_name));
        type(root, R.id.txt_br_name, "Amit Kumar");
        save.performClick();
        assertEquals("Contact number required", error(root, R.id.txt_br_phone));
        type(root, R.id.txt_br_phone, "9000000001");
        root.findViewById(R.id.chkbox_is_kyc).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.txt_kyc_docType).getVisibility());
        save.performClick();
        // The KYC image and document type are reported by toast rather than as field errors, and
        // the image is checked before the type.
        assertEquals("Select KYC document Image", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.img_kyc_doc).performClick();
        pickImage(activity, "wasooli_new_logo");
        save.performClick();
        assertEquals("Select KYC document type", ShadowToast.getTextOfLatestToast());
        type(root, R.id.txt_kyc_docType, "Passport");
        save.performClick();
        // The document-id error is read from the layout itself rather than from its inner
        // EditText, where the error() helper looks.
        assertEquals("Document Id Required", ((TextInputLayout) root.findViewById(R.id.txt_kyc_docId)).getError().toString());
        type(root, R.id.txt_kyc_docId, "P123");
        save.performClick();
        // The duplicate check waits on a store lookup, so the toast is read only after idle().
        idle();
        assertEquals("Borrower 9000000001 already exists !!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Amit Rao", read("Borrowers/9000000001", BorrowerDetails.class).getBorrowerName());
        // The refused add writes nothing: the first borrower's name is kept and the count still
        // reads 0.
        assertEquals(Integer.valueOf(0), read("", UserDetails.class).getBorrowerCount());
        // A refused save leaves the dialog open.
        assertTrue(dialog.isAdded());
    }
}
