// Stand-in for Firebase Auth's sign-in result: the user who signed in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
