/*
 * Wraps writes to the signed-in user's Firestore document, users/<uid>, which is resolved once at
 * construction from FirebaseAuth's current user. Each update method writes one fixed group of
 * fields through DocumentReference.update and returns the Task. Callers attach their own success
 * or failure listeners, because nothing here waits on the result. Fields passed together in one
 * call are written in a single update.
 */
package com.aldatix.wasoolipro.remote;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

public final class UserRepository {

    private final FirebaseFirestore db;
    private final String userId;
    /**
     * This reference is fixed for the repository's lifetime. A later sign-in or sign-out does not
     * change which document is written.
     */
    private final DocumentReference userDoc ;

    public UserRepository(){
        db =  FirebaseFirestore.getInstance();

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        userId = user!=null?user.getUid():null;
        // String.valueOf keeps document() from receiving null. With no signed-in user, the id
        // becomes the text null and the path becomes users/null.
        userDoc = db.collection("users").document(String.valueOf(userId));
    }

    public final DocumentReference getUserDoc() {
        return userDoc;
    }
    public final Task<Void> updateLastSeen(String lastSeen){
        return userDoc.update("lastSeen",lastSeen);
    }
    public final Task<Void> markFirstViewCalled() {
        return userDoc.update("firstViewCalled",true);
    }
    /**
     * Field names and values alternate in update's varargs, so the three currency fields change
     * together in one write.
     */
    public final Task<Void> updateCurrency(String curName, String curCode, String curSymbol){
        return userDoc.update("currencyName",curName
                ,"currencyCode",curCode
                ,"currencySymbol",curSymbol );
    }
    public final Task<Void> updateBorrowerCount(Integer borrowerCount){
        return userDoc.update("borrowerCount",borrowerCount);
    }
    public final Task<Void> updateLoanStats(Integer loanCount,Double loanAmt,Double interestAmt,Double recoveryAmt){
        // The interest amount is stored under the key intAmt, not interestAmt.
        return userDoc.update("loanCount",loanCount,"loanAmt",loanAmt,"intAmt",interestAmt,"recoveryAmt",recoveryAmt);
    }
    public final Task<Void> updateSubscription(String state,String purchaseToken,String purchaseJson){
        return userDoc.update("subsState",state,"purchaseToken",purchaseToken,"purchaseJson",purchaseJson);
    }
    public final Task<Void> setTrialSubscription(){
        return userDoc.update("subsState","Trial");
    }
    public final Task<Void> updateProfile(String userName,String emailId,String address,String pinCode,String lastUpdated){
        return userDoc.update("name",userName
                ,"emailId",emailId
                ,"address",address
                ,"pinCode",pinCode
                ,"lastUpdated",lastUpdated);
    }
    public final Task<Void> updateImagePath(String userImage){
        return userDoc.update("imagePath",userImage);
    }
    public final Task<Void> updateRecoveryStats(Double recoveredAmt,Double recoveredInt,Double profitAmt,Double badDebtAmt){
        return userDoc
                .update("recoveredAmt",recoveredAmt
                ,"recoveredInt",recoveredInt
                ,"profitAmt",profitAmt
                ,"badDebtAmt",badDebtAmt);
    }
}
