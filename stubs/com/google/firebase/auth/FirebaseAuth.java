// Stand-in for the Firebase Auth client: phone sign-in against the local test numbers (see
// PhoneAuthProvider). The signed-in user is kept in process memory, so every getInstance() sees
// it until signOut. Signing in needs a code sent by verifyPhoneNumber; there is no other way in.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Succeeds only when the credential's code is the code of the number its verification id was
     * sent to; otherwise fails with FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String phoneNumber = PhoneAuthProvider.verifiedPhoneNumber(credential);
            if (phoneNumber == null) {
                source.setException(new FirebaseAuthInvalidCredentialsException(
                        "The verification code is invalid for this verification id"));
                return;
            }
            FirebaseUser user = new FirebaseUser(phoneNumber);
            currentUser = user;
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }
}
