// Stand-in for Firebase Crashlytics. There is no crash reporting service here: log messages,
// custom keys and recorded exceptions go to the app's log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    // A null exception is ignored
    public void recordException(Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }
}
