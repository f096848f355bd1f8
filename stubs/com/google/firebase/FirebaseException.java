// Stand-in for Firebase's base exception type, which the Auth, Firestore and Storage errors extend.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String detailMessage) {
        super(detailMessage);
    }
}
