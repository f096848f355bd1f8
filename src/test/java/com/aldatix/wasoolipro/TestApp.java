/*
 * Test helpers that reset the Firestore data, sign the fixed number in through Firebase phone
 * auth, and can store a profile for it. idle drains the main looper, so the asynchronous callbacks
 * these steps depend on have run before each next step.
 */
package com.aldatix.wasoolipro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldatix.wasoolipro.data.models.UserDetails;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.StoreReset;

import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: an empty store, a signed-in lender, and running the main looper. */
public final class TestApp {
    public static final String PHONE = "+919999999991";
    public static final String CODE = "123456";

    /** Empties the store and signs the test number in through the Auth stand-in; returns the uid. */
    public static String signIn() {
        StoreReset.clear();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        // A one-slot array lets the anonymous callback hand the verification id back to this
        // method.
        String[] verificationId = new String[1];
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth).setPhoneNumber(PHONE)
                .setTimeout(1L, TimeUnit.SECONDS)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                }).build());
        // onCodeSent must have run during this idle, or the credential is built with a null id.
        idle();
        auth.signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], CODE));
        idle();
        // Assumes the sign-in finished during the idle; if it did not, getCurrentUser is null and
        // this throws.
        return auth.getCurrentUser().getUid();
    }

    /** Signs in and writes the lender's users/{uid} document as a first sign-in does. */
    public static UserDetails signInWithProfile() {
        String uid = signIn();
        UserDetails user = new UserDetails();
        user.setUserId(uid);
        user.setName("Lender");
        // Stored without the country code, unlike PHONE, which carries +91.
        user.setMobileNumber("9999999991");
        user.setCurrencySymbol("₹");
        user.setCurrencyName("Indian Rupee");
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user);
        idle();
        return user;
    }

    public static void idle() {
        // Five passes, so tasks posted by the tasks run in one pass are drained too.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
