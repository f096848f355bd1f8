/*
 * Builds Firestore paths for the signed-in user's data and writes or queries borrower and loan
 * documents under them. The constructor reads the current user's id once and fixes the Borrowers
 * and Loans collections under users/{id}. Each method turns an id into a document with
 * String.valueOf and returns the Firestore Task or Query without waiting, so callers attach their
 * own listeners. The save methods replace whole documents, while the update methods change only
 * the fields they name.
 */
package com.aldatix.wasoolipro.remote;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.data.models.TransactionDetails;
import com.aldatix.wasoolipro.utils.AppUtils;

import java.util.ArrayList;

public final class FirestoreRepository {

    private final DocumentReference userDoc;
    private final CollectionReference borrowersRef;
    private final CollectionReference loansRef;
    private final String userId;

    private final FirebaseFirestore db;

    public FirestoreRepository() {
        db = FirebaseFirestore.getInstance();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Null when nobody is signed in; String.valueOf then turns it into the text "null", so
        // every path goes under users/null.
        userId = (currentUser != null ? currentUser.getUid() : null);
        userDoc = db.collection("users").document(String.valueOf(userId));
        borrowersRef = userDoc.collection("Borrowers");
        loansRef = userDoc.collection("Loans");
        CollectionReference emiColRef = userDoc.collection("Emi");
        CollectionReference trnColRef = userDoc.collection("Transactions");
    }

    public final CollectionReference getBorrowersRef() {
        return borrowersRef;
    }

    public final CollectionReference getLoansRef() {
        return loansRef;
    }

    /**
     * A null id becomes a document named "null" rather than an error.
     */
    public final DocumentReference getBorrowerDoc(String brId) {
        return borrowersRef.document(String.valueOf(brId));
    }

    public final DocumentReference getLoanDoc(String loanId) {
        return loansRef.document(String.valueOf(loanId));
    }

    /**
     * set writes the whole object, replacing any document with that borrower id and creating it if
     * absent.
     */
    public final Task<Void> saveBorrower(BorrowerDetails borrowerDetails) {
        return borrowersRef.document(String.valueOf(borrowerDetails.getBorrowerID())).set(borrowerDetails);
    }

    /**
     * Loans are keyed by loanId, so saving a loan whose id already exists replaces that loan.
     */
    public final Task<Void> saveLoan(LoanDetails loanDetails) {
        DocumentReference docRef = loansRef.document(String.valueOf(loanDetails.getLoanId()));
        return docRef.set(loanDetails);
    }

    /**
     * Deletes only the borrower document; loans that name this borrower stay in the Loans
     * collection.
     */
    public final Task<Void> deleteBorrower(BorrowerDetails borrowerDetails) {
        return borrowersRef.document(String.valueOf(borrowerDetails.getBorrowerID())).delete();
    }

    public final Task<Void> deleteLoan(LoanDetails loanDetails) {
        DocumentReference docRef = loansRef.document(String.valueOf(loanDetails.getLoanId()));
        return docRef.delete();
    }

    /**
     * update fails if the borrower document does not exist, and leaves all other fields as they
     * are.
     */
    public final Task<Void> updateRemainingAmounts(String brId, Double remAmt, Double recAmt, Double bdAmt) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("remainingAmt", remAmt, "recoveredAmt", recAmt, "badDebtAmt", bdAmt);
    }

    public final Task<Void> updateLoanAmountDetails(String brId, Double loanAmt, Double intAmt, Double recAmt, Double remAmt) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("loanAmt", loanAmt, "interestAmt", intAmt, "recoveryAmt", recAmt, "remainingAmt", remAmt);
    }

    /**
     * The three amounts change in one write to a single document, so readers never see them half
     * changed.
     */
    public final Task<Void> updateLoanAmounts(String lnId, Double penAmt, Double recAmt, Double bdAmt) {
        DocumentReference docRef = loansRef.document(String.valueOf(lnId));
        return docRef.update("pendingAmt", penAmt, "recoveredAmt", recAmt, "badDebtAmt", bdAmt);
    }

    /**
     * nextPayDate and payAmount go to nextEmiDate and nextEmiAmount.
     */
    public final Task<Void> updateLoanStatusAndEmi(String lnId, String nextPayDate, Double payAmount, String loanStatus) {
        DocumentReference docRef = loansRef.document(String.valueOf(lnId));
        // loanEndDate is overwritten on every call, whatever loanStatus is passed, with the day of
        // the call.
        String endDate = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());
        return docRef.update("nextEmiDate", nextPayDate, "nextEmiAmount", payAmount, "loanStatus", loanStatus, "loanEndDate", endDate);
    }

    /**
     * Replaces the whole emiList array with the given list rather than merging, so callers pass
     * the full list with their changes in it.
     */
    public final Task<Void> updateLoanEmiList(ArrayList<EmiDetails> emiDetailsArr, String lnDocId) {
        DocumentReference lnDocRef = loansRef.document(String.valueOf(lnDocId));
        return lnDocRef.update("emiList", emiDetailsArr);
    }

    /**
     * Same whole-array replacement, for transList.
     */
    public final Task<Void> updateLoanTransactions(ArrayList<TransactionDetails> transList, String lnDocId) {
        DocumentReference lnDocRef = loansRef.document(String.valueOf(lnDocId));
        return lnDocRef.update("transList", transList);
    }

    /**
     * Loan documents keep their own borrowerName, borrowerPhone and borrowerImage; the borrower
     * methods below do not touch them, so each loan needs these calls too.
     */
    public final Task<Void> updateLoanBorrowerName(String lnDocId, String brName) {
        DocumentReference lnDocRef = loansRef.document(String.valueOf(lnDocId));
        return lnDocRef.update("borrowerName", brName);
    }

    public final Task<Void> updateLoanBorrowerPhone(String lnDocId, String brPhone) {
        DocumentReference lnDocRef = loansRef.document(String.valueOf(lnDocId));
        return lnDocRef.update("borrowerPhone", brPhone);
    }

    public final Task<Void> updateLoanBorrowerImage(String lnDocId, String brImage) {
        DocumentReference lnDocRef = loansRef.document(String.valueOf(lnDocId));
        return lnDocRef.update("borrowerImage", brImage);
    }

    public final Task<Void> updateBorrowerName(String brId, String brName) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerName", brName);
    }

    /**
     * The phone is stored as borrowerContactNo on the borrower, but as borrowerPhone on loans.
     */
    public final Task<Void> updateBorrowerContact(String brId, String brPhone) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerContactNo", brPhone);
    }

    public final Task<Void> updateBorrowerAddress(String brId, String brAddress) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerAddress", brAddress);
    }

    public final Task<Void> updateBorrowerPinCode(String brId, String brPinCode) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerPinCode", brPinCode);
    }

    public final Task<Void> updateBorrowerEmail(String brId, String brEmail) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerEmailId", brEmail);
    }

    public final Task<Void> updateBorrowerImage(String brId, String brImage) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerImage", brImage);
    }

    /**
     * Sets the five KYC fields in one write; clearBorrowerKyc undoes them and also clears the
     * image.
     */
    public final Task<Void> updateBorrowerKyc(String brId, String kycDocType, String kycDocId, Boolean kycReq, String kycStatus, String kycDate) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        // kycDocType is stored as borrowerKycDocType. The picture itself goes to borrowerKycDocImg
        // through updateBorrowerKycDocImage.
        return docRef.update("borrowerKycReq", kycReq, "borrowerKycStatus", kycStatus, "borrowerKycDocType", kycDocType, "borrowerKycDocID", kycDocId, "borrowerKycDate", kycDate);
    }

    public final Task<Void> updateBorrowerKycDocId(String brId, String kycDocId) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerKycDocID", kycDocId);
    }

    public final Task<Void> updateBorrowerKycDocType(String brId, String kycDocType) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerKycDocType", kycDocType);
    }

    public final Task<Void> updateBorrowerKycDocImage(String brId, String docImage) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerKycDocImg", docImage);
    }

    /**
     * Stores null values rather than removing the fields, and sets the status to "Inactive" with
     * the request flag false.
     */
    public final Task<Void> clearBorrowerKyc(String brId) {
        DocumentReference docRef = borrowersRef.document(String.valueOf(brId));
        return docRef.update("borrowerKycReq", Boolean.valueOf(false), "borrowerKycStatus", "Inactive", "borrowerKycDocType", null, "borrowerKycDocID", null, "borrowerKycDate", null, "borrowerKycDocImg", null);
    }

    /**
     * Equality on borrowerId with ordering on loanStatus needs a composite Firestore index.
     * Descending string order puts "Unpaid" ahead of statuses starting with a capital A to T.
     */
    public final Query queryLoansByBorrower(String brId) {
        return loansRef.whereEqualTo("borrowerId", brId).orderBy("loanStatus", Query.Direction.DESCENDING);
    }

    public final Query queryUnpaidLoansByBorrower(String brId) {
        // Matches the literal "Unpaid", while the loan list recognises unpaid loans by the
        // R.string.loan_unpaid text, so both must agree for a loan to count as unpaid in both
        // places.
        return loansRef.whereEqualTo("borrowerId", brId).whereEqualTo("loanStatus", "Unpaid").orderBy("loanId");
    }

    /**
     * All of this user's unpaid loans across borrowers, sorted by the borrowerName stored on each
     * loan.
     */
    public final Query queryUnpaidLoans() {
        return loansRef.whereEqualTo("loanStatus", "Unpaid").orderBy("borrowerName");
    }
}
