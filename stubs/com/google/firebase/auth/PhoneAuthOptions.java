// Stand-in for Firebase's phone verification request: the number, the auto-retrieval timeout and
// the callbacks that PhoneAuthProvider.verifyPhoneNumber reports to.
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public final class PhoneAuthOptions {
    final String phoneNumber;
    final long timeoutMillis;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(PhoneAuthOptions.Builder builder) {
        this.phoneNumber = builder.phoneNumber;
        this.timeoutMillis = builder.timeoutMillis;
        this.callbacks = builder.callbacks;
    }

    public static PhoneAuthOptions.Builder newBuilder(FirebaseAuth auth) {
        return new PhoneAuthOptions.Builder();
    }

    public static final class Builder {
        private String phoneNumber;
        private long timeoutMillis;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

        Builder() {
        }

        public PhoneAuthOptions.Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public PhoneAuthOptions.Builder setTimeout(Long timeout, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        // The activity hosts the backend's reCAPTCHA and SMS retriever; neither exists here.
        public PhoneAuthOptions.Builder setActivity(Activity activity) {
            return this;
        }

        public PhoneAuthOptions.Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        // Every request here sends the test code again, so a resend needs nothing from the token.
        public PhoneAuthOptions.Builder setForceResendingToken(PhoneAuthProvider.ForceResendingToken token) {
            return this;
        }

        public PhoneAuthOptions build() {
            return new PhoneAuthOptions(this);
        }
    }
}
