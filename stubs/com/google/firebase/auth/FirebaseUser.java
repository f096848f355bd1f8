// Stand-in for a signed-in Firebase user: a phone-number account whose uid is derived from the
// number ("uid" followed by its digits), so the same number always gets the same uid.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String phoneNumber) {
        this.uid = "uid" + phoneNumber.substring(1);
    }

    public String getUid() {
        return uid;
    }
}
