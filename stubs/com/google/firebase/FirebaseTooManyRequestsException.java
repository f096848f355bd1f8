// Stand-in for Firebase's quota error. The local backend has no quota, so nothing raises it; the
// login screen still tells it apart from other verification failures.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String detailMessage) {
        super(detailMessage);
    }
}
