// Stand-in for Firebase phone-number verification. No SMS can be sent here, so codes exist only
// for the test numbers listed in test-phone-numbers.properties next to this class (number = code),
// like the backend's test phone numbers. A code is only ever checked against the verification id
// that verifyPhoneNumber handed out for that number.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

public class PhoneAuthProvider {
    private static final Pattern E164 = Pattern.compile("\\+[0-9]{8,15}");
    private static Properties testNumbers;
    // Number each verification id was sent to
    private static final Map<String, String> verifications = new HashMap<>();

    /**
     * A listed number gets onCodeSent, then onCodeAutoRetrievalTimeOut once the timeout has passed.
     * A malformed number, and a well-formed one with no code listed, get onVerificationFailed with
     * FirebaseAuthInvalidCredentialsException.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String phone = options.phoneNumber;
        PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (phone == null || !E164.matcher(phone).matches()) {
            mainHandler.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect: " + phone)));
            return;
        }
        if (testCode(phone) == null) {
            mainHandler.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "No verification code can be sent to " + phone)));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        synchronized (verifications) {
            verifications.put(verificationId, phone);
        }
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        mainHandler.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), options.timeoutMillis);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    // The number the credential's verification id was sent to, or null unless its code is that
    // number's code
    static String verifiedPhoneNumber(PhoneAuthCredential credential) {
        String phone;
        synchronized (verifications) {
            phone = verifications.get(credential.verificationId);
        }
        if (phone == null || !testCode(phone).equals(credential.smsCode)) {
            return null;
        }
        return phone;
    }

    private static synchronized String testCode(String phone) {
        if (testNumbers == null) {
            Properties numbers = new Properties();
            try (InputStream in = PhoneAuthProvider.class.getResourceAsStream("test-phone-numbers.properties")) {
                if (in == null) {
                    throw new IOException("test-phone-numbers.properties not found");
                }
                numbers.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read test-phone-numbers.properties", e);
            }
            testNumbers = numbers;
        }
        return testNumbers.getProperty(phone);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
