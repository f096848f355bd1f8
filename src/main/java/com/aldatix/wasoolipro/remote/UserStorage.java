/*
 * Builds Firebase Storage references under a folder named by the signed-in user's uid, which is
 * read once at construction. There is one subfolder each for profile images, borrower images and
 * KYC documents. Only references are returned, and uploading or downloading is left to the caller.
 */
package com.aldatix.wasoolipro.remote;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.ktx.StorageKt;

public final class UserStorage {

    private final FirebaseStorage storage = StorageKt.getStorage(Firebase.INSTANCE);
    private final String userId ;

    public UserStorage(){
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        userId = user!=null?user.getUid():null;
    }

    public final StorageReference profileImageRef(String fileName){
        // String concatenation turns a null userId into the text null, so the path then starts
        // with null/.
        return storage.getReference().child(userId+"/ProfileImage/"+fileName);
    }
    public final StorageReference borrowerImageRef(String fileName){
        return storage.getReference().child(userId+"/BorrowerImage/"+fileName);
    }
    public final StorageReference kycDocumentRef(String fileName){
        return storage.getReference().child(userId+"/KycDocument/"+fileName);
    }
}
